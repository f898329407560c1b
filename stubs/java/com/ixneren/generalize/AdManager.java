/*
 * Stand-in for the in-house ad client (com.ixneren.generalize.AdManager). Ads come from the JSON file named
 * by the system property "siglebook.ads" (none by default): an array of
 * {"slot":9, "id":"1", "type":"DM", "imageUrl":"http://...", "url":"http://...", "placementId":"", "source":""}.
 * Each requested slot is answered on the main thread with that slot's ads, or with an empty list ("no ad").
 * A picture that is not yet on disk is then fetched through the app's image loader into its memory and disk
 * cache; once it is in, the listeners hear onGeneralizeDismiss(imageUrl) on the main thread.
 * The reader's ad positions (requestData) are the slots 20 + position (21 chapter ad, 23 bottom banner).
 */
package com.ixneren.generalize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.cysanor.common.utils.ImageCacheUtils;
import com.cysanor.common.utils.WebUtils;
import com.ixneren.generalize.model.AdData;
import com.ixneren.generalize.model.AdInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONArray;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdManager {

    public interface GeneralizeListener {
        void onGeneralizeLoaded(String key, int slot, List<AdInfo> infos);

        void onGeneralizeDismiss(String key);
    }

    public interface AdDataListener {
        void onDataLoaded(String sid, int posId, List<AdData> datas);

        void onLoadFailed(String id);
    }

    private static final AdManager instance = new AdManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GeneralizeListener> listeners = new ArrayList<GeneralizeListener>();
    private final Set<String> pending = new HashSet<String>();
    private int seq;

    public static AdManager getInstance() {
        return instance;
    }

    public void addListener(GeneralizeListener l) {
        listeners.add(l);
    }

    public void removeListener(GeneralizeListener l) {
        listeners.remove(l);
    }

    /** 请求各广告位，返回本次请求的 key；结果随后在主线程送给监听器 */
    public String requestAds(int[] slots) {
        final String key = "ads" + (++seq);
        final List<AdInfo> all = readAds();
        pending.add(key);
        for (final int slot : slots) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!pending.contains(key))
                        return;
                    List<AdInfo> infos = new ArrayList<AdInfo>();
                    for (AdInfo ad : all) {
                        if (ad.getSlot() == slot)
                            infos.add(ad);
                    }
                    for (GeneralizeListener l : new ArrayList<GeneralizeListener>(listeners))
                        l.onGeneralizeLoaded(key, slot, infos);
                    for (AdInfo ad : infos)
                        loadImage(ad.getImageUrl());
                }
            });
        }
        return key;
    }

    /** 阅读页广告：slot 为 20 + posId 的广告在主线程交给 listener（带回 sid），没有时 onLoadFailed(sid) */
    public void requestData(final String sid, final int posId, final AdDataListener listener) {
        final List<AdData> datas = new ArrayList<AdData>();
        for (AdInfo ad : readAds()) {
            if (ad.getSlot() == 20 + posId)
                datas.add(ad);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (datas.isEmpty())
                    listener.onLoadFailed(sid);
                else
                    listener.onDataLoaded(sid, posId, datas);
            }
        });
    }

    /** 图片不在磁盘缓存时取进内存和磁盘缓存，取到后通知 onGeneralizeDismiss(图片地址)；取不到时什么也不报 */
    private void loadImage(final String url) {
        if (TextUtils.isEmpty(url) || ImageCacheUtils.isDiskCached(url))
            return;
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                for (GeneralizeListener l : new ArrayList<GeneralizeListener>(listeners))
                    l.onGeneralizeDismiss(url);
            }
        });
    }

    public void cancelRequest(String key) {
        pending.remove(key);
    }

    public void dismiss(String key) {
        cancelRequest(key);
    }

    public void reportShow(int slot, String id) {
    }

    public void handleClick(Activity activity, AdInfo ad) {
        WebUtils.openUrl(activity, ad.getUrl(), "");
    }

    /** 读广告文件；未设置时没有广告 */
    static List<AdInfo> readAds() {
        List<AdInfo> ads = new ArrayList<AdInfo>();
        String path = System.getProperty("siglebook.ads");
        if (path == null)
            return ads;
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
            for (int i = 0; i < array.length(); i++)
                ads.add(new AdInfo(array.getJSONObject(i)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ads;
    }
}
