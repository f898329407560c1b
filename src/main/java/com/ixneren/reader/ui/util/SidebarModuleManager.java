/*
 * Keeps the list of sidebar modules, loads it from saved preferences or a bundled asset, refreshes
 * it from the network at most every five minutes, and tells registered SidebarListeners when it
 * changes. Work passes through numbered messages: loadModules sends 513, which runs
 * fetchFromNetwork; a fetched reply is posted as 514, parsed and merged into moduleBean; and 523
 * makes handleUiMessage call notifyListeners. Per-module read flags are stored separately in
 * preferences under their own key, and parsing reconciles each module against them.
 */
package com.ixneren.reader.ui.util;

import android.os.Message;
import android.text.TextUtils;

import com.ixneren.readerapi.beans.SlideFrameModuleBean;
import com.ixneren.readerapi.beans.SlideFrameModuleItem;
import com.ixneren.readerapi.helper.BookAuthChecker;
import com.ixneren.readerapi.network.NovicePackApi;
import com.cysanor.common.network.NetErrorException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:侧边栏模块信息管理类</br>
 */
public class SidebarModuleManager extends ListenerMessageHandler<SidebarModuleManager.SidebarListener> {
    /**
     * Shared instance; destroy clears it, so the next getInstance builds a fresh manager with no
     * data.
     */
    private static SidebarModuleManager instance;
    /**
     * Set while a network request runs so a second 513 does not start another; it is cleared again
     * after the request either way.
     */
    private boolean fetching = false;
    /**
     * Current module data; null until the cache or a reply is parsed, and kept as the same object
     * when later replies are merged into it.
     */
    private SlideFrameModuleBean moduleBean;
    /**
     * Time of the last non-empty network reply in milliseconds; starting at 0 makes the first
     * fetch always pass the five-minute check.
     */
    private long lastFetchTime;

    public static synchronized SidebarModuleManager getInstance() {
        if (instance == null) {
            instance = new SidebarModuleManager();
        }
        return instance;
    }

    private void notifyListeners() {
        synchronized (listeners) {
            List<SlideFrameModuleItem> temps = null;
            // Listeners receive a new list holding the current items, or null when there is no
            // data, so they never hold the list from moduleBean itself.
            if (moduleBean != null && !moduleBean.isEmpty()) {
                temps = new ArrayList<>();
                temps.addAll(moduleBean.getData());
            }
            for (SidebarListener listener : listeners) {
                listener.onModulesChanged(temps);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (moduleBean != null) {
            moduleBean.clear();
            moduleBean = null;
        }
        instance = null;
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        if(msg != null){
            switch (msg.what){
                case 513:
                    fetchFromNetwork();
                    break;
                // Message 514 carries the reply text in obj; arg1 equal to 1 marks a network
                // reply, and only such replies are written to the cache.
                case 514:
                        String json = (String) msg.obj;
                        if (json != null && !TextUtils.isEmpty(json)) {
                            SlideFrameModuleBean tempBean = parseModuleBean(json);
                            if (tempBean != null) {
                                // Merging copies version and items into the existing bean instead
                                // of replacing it, so the object stays the same across later
                                // merges.
                                if (moduleBean == null) {
                                    moduleBean = tempBean;
                                } else {
                                    moduleBean.setVersion(tempBean.getVersion());
                                    moduleBean.setData(tempBean.getData());
                                }
                                sendUiMessage(523);
                                if (msg.arg1 == 1) {
                                    // An empty reply still replaces the shown data but is not
                                    // cached, so the saved copy keeps the last non-empty module
                                    // list.
                                    if (!tempBean.isEmpty()) {
                                        cacheModuleBean(tempBean);
                                    }
                                }
                            }
                        }
                    break;
            }
        }
    }

    private void cacheModuleBean(SlideFrameModuleBean tempBean) {
        if (tempBean != null) {
            if (!tempBean.isEmpty()) {
                // Writes the same keys parseModuleBean reads, such as "sidebarVersion", "list" and
                // "modetips", so loadCachedModuleBean can parse the saved text back.
                JSONObject root = new JSONObject();
                try {
                    root.put("sidebarVersion", tempBean.getVersion());
                    JSONArray list = new JSONArray();
                    for (SlideFrameModuleItem data : tempBean.getData()) {
                        JSONObject item = new JSONObject();
                        item.put("id", data.getId());
                        item.put("modename", data.getModename());
                        item.put("modedesc", data.getModedesc());
                        item.put("modetips", data.getTips());
                        item.put("url", data.getUrl());
                        item.put("imgurl", data.getImgurl());
                        item.put("is_read", data.getIsRead());
                        list.put(item);
                    }
                    root.put("list", list);
                    PrefsStore.putString("sidebar_frame_module_item_data", root.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        if(msg != null){
            switch (msg.what) {
                case 523:
                    notifyListeners();
                    break;
            }
        }
    }

    private SlideFrameModuleBean parseModuleBean(String json) {
        // Returns null for empty input; if a list entry fails to parse, the bean built so far is
        // returned with the items added before it.
        SlideFrameModuleBean tempBean = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                tempBean = new SlideFrameModuleBean();
                // A missing version reads as 0 and is also the version given to each item's read
                // status.
                int version = object.optInt("sidebarVersion", 0);
                tempBean.setVersion(version);
                JSONArray array = object.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        if (data != null) {
                            SlideFrameModuleItem item = new SlideFrameModuleItem();
                            item.setId(data.optInt("id"));
                            item.setUrl(data.optString("url"));
                            item.setImgurl(data.optString("imgurl"));
                            item.setModedesc(data.optString("modedesc"));
                            item.setModename(data.optString("modename"));
                            item.setTips(data.optString("modetips"));
                            item.setIsRead(data.optInt("is_read"));
                            SlideRedDotStatus status = new SlideRedDotStatus();
                            status.setId(item.getId());
                            status.setVersion(version);
                            status.setIsRead(item.getIsRead());
                            // Example: if item 7 arrives with version 3 and is_read 1 while a
                            // saved record for it has version 3 and is_read 0, the item takes 0;
                            // if the saved record has version 2 or none exists, the server record
                            // is saved instead and the item keeps 1.
                            SlideRedDotStatus redDotStatus = findReadStatus(status);
                            if (redDotStatus != null && redDotStatus.getVersion() == version) {
                                item.setIsRead(redDotStatus.getIsRead());
                            } else {
                                saveReadStatus(status);
                            }
                            tempBean.addData(item);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tempBean;
    }

    public void loadModules() {
        // Only queues message 513; the data reaches listeners later through 523.
        sendBackgroundMessage(513);
    }

    /** 同 loadModules */
    public void requestRefresh() {
        loadModules();
    }

    private void fetchFromNetwork() {
        // Listeners are told about data already held right away, before any reload or network
        // wait.
        if (moduleBean != null && !moduleBean.isEmpty()) {
            sendUiMessage(523);
        }
        if (!fetching) {
            if (moduleBean == null) {
                moduleBean = loadCachedModuleBean();
            }
            if (moduleBean != null && !moduleBean.isEmpty()) {
                sendUiMessage(523);
            }
            // Fetches at most once per 300000 ms (1000 * 60 * 5, five minutes), counted from the
            // last non-empty reply; an empty or failed reply leaves lastFetchTime unchanged, so
            // the next call retries.
            if ((System.currentTimeMillis() - lastFetchTime) >= (1000 * 60 * 5)) {
                fetching = true;
                // Sends the version of the data on hand, or 0 when nothing could be loaded.
                int version = moduleBean != null ? moduleBean.getVersion() : 0;
                String data = null;
                try {
                    data = NovicePackApi.fetchSidebarModules(version);
                    if (!TextUtils.isEmpty(data)) {
                        lastFetchTime = System.currentTimeMillis();
                        fetching = false;
                        Message message = Message.obtain();
                        message.what = 514;
                        message.obj = data;
                        message.arg1 = 1;
                        // The reply is not parsed here; message 514 has it parsed and merged in
                        // handleBackgroundMessage.
                        postBackgroundMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NetErrorException e) {
                    e.printStackTrace();
                }
                // A failed or unchanged reply must not block later fetches.
                fetching = false;
            }
        }
    }

    private SlideFrameModuleBean loadCachedModuleBean() {
        String sidebar = PrefsStore.getString("sidebar_frame_module_item_data");
        // Prefers the saved copy; the bundled asset "app_cfg/sidebar_data.json" is read only when
        // nothing was saved.
        if (TextUtils.isEmpty(sidebar)) {
            sidebar = BookAuthChecker.readAssetFile(GlobalApp.getContext(), "app_cfg/sidebar_data.json");
        }
        SlideFrameModuleBean tempBean = null;
        if(!TextUtils.isEmpty(sidebar)) {
            tempBean = parseModuleBean(sidebar);
        }
        return tempBean;
    }

    private List<SlideRedDotStatus> loadReadStatusList() {
        String readStatusData = PrefsStore.getString("app_read_onclick_status");
        // Always returns a list, never null; malformed saved text yields the records read before
        // the error.
        List<SlideRedDotStatus> statusList = new ArrayList<>();
        if(!TextUtils.isEmpty(readStatusData)){
            try {
                JSONObject root = new JSONObject(readStatusData);
                JSONArray array = root.optJSONArray("list");
                if(array != null && array.length() > 0){
                    for(int i = 0; i<array.length(); i++){
                        JSONObject data = array.getJSONObject(i);
                        if(data != null){
                            SlideRedDotStatus status = new SlideRedDotStatus();
                            status.setId(data.optInt("id"));
                            status.setVersion(data.optInt("sidebarVersion"));
                            status.setIsRead(data.optInt("is_read"));
                            statusList.add(status);
                        }
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        return statusList;
    }

    public void saveReadStatus(SlideRedDotStatus status){
        List<SlideRedDotStatus> statusList = loadReadStatusList();
        int index = 0;
        // Records are matched with List.contains, so SlideRedDotStatus.equals decides whether an
        // entry already exists; a new entry is appended.
        if(statusList == null || statusList.isEmpty() || !statusList.contains(status)){
            statusList.add(status);
        } else {
            for (int i = 0; i<statusList.size(); i++) {
                SlideRedDotStatus tempStatus = statusList.get(i);
                // The existing entry is found by id before being updated in place.
                if (tempStatus.getId() == status.getId()) {
                    index = i;
                    break;
                }
            }
            SlideRedDotStatus tempStatus = statusList.get(index);
            tempStatus.setIsRead(status.getIsRead());
            // An incoming version of 0 keeps the stored one; for example, 0 over a stored 4 leaves
            // 4, while an incoming 5 replaces it.
            tempStatus.setVersion(status.getVersion() == 0 ? tempStatus.getVersion() : status.getVersion());
        }
        persistReadStatusList(statusList);
    }

    private void persistReadStatusList(List<SlideRedDotStatus> statusList){
        // An empty list writes nothing, so the stored records are never cleared here.
        if(statusList != null && !statusList.isEmpty()){
            JSONObject root = new JSONObject();
            JSONArray array = new JSONArray();
            try{
                for(SlideRedDotStatus status:statusList){
                    JSONObject item = new JSONObject();
                    item.put("sidebarVersion", status.getVersion());
                    item.put("is_read", status.getIsRead());
                    item.put("id", status.getId());
                    array.put(item);
                }
                root.put("list", array);
                PrefsStore.putString("app_read_onclick_status", root.toString());
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    public boolean hasUnreadRedDot(){
        // Returns true when the sign setting is enabled or any saved record has is_read equal to
        // 1; with no saved records only the setting counts.
        boolean enableSign = GlobalApp.getSettings().isSignEnabled();
        List<SlideRedDotStatus> statusList = loadReadStatusList();
        boolean serverSign = false;
        if(statusList != null && !statusList.isEmpty()){
            List<SlideRedDotStatus> temps = new ArrayList<>();
            temps.addAll(statusList);
            for(int i = 0; i<temps.size(); i++){
                SlideRedDotStatus status = temps.get(i);
                if(status.getIsRead() == 1){
                    serverSign = true;
                    break;
                }
            }
        }
        return serverSign || enableSign;
    }

    private SlideRedDotStatus findReadStatus(SlideRedDotStatus status){
        List<SlideRedDotStatus> statusList = loadReadStatusList();
        SlideRedDotStatus result = null;
        // Uses contains and indexOf, so the match follows SlideRedDotStatus.equals; returns null
        // when there is no match.
        if(statusList != null && !statusList.isEmpty() && statusList.contains(status)){
            result = statusList.get(statusList.indexOf(status));
        }
        return result;
    }

    /**
     * Called from notifyListeners with a new list of the current items, or null when there are
     * none.
     */
    public interface SidebarListener {
        void onModulesChanged(List<SlideFrameModuleItem> moduleItems);
    }
}
