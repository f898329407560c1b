/*
 * Binds app-install ad rows, each an EarnBalanceData, to views with an icon, texts, a reward line
 * and a DownloadButton. Each row is tied to a task in the shared DownloadManager. A task comes
 * either from the confirm dialog's AppDownloadDialogCallback or, during binding, from an existing
 * task found by the ad id. In both cases its id is stored on the bean and in dataByDownloadId.
 * updateDownload copies progress into the mapped bean and redraws only the button tagged with it,
 * which needs setListView first. Button clicks pause, resume, start or install, based on the
 * bean's stored status.
 */
package com.cysanor.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanor.ad.AppResources;
import com.cysanor.ad.bean.EarnBalanceData;
import com.cysanor.ad.manager.EarnAdManager;
import com.cysanor.ad.manager.ImageOptionsManager;
import com.cysanor.common.CommonApp;
import com.cysanor.common.dialog.OptionDialog;
import com.cysanor.common.download.DownloadInfo;
import com.cysanor.common.download.DownloadManager;
import com.cysanor.common.download.DownloadingConstants;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.ToastUtils;
import com.cysanor.common.view.DownloadButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分墙列表样式adapter
 */

public class EarnAppAdsAdapter extends BaseEarnMoneyAdapter {

    private static final String appLogTag = EarnAppAdsAdapter.class.getSimpleName();

    /**
     * Singleton also used by AppDownloadDialogCallback to add and start tasks.
     */
    DownloadManager downloadManager = DownloadManager.getInstance();
    private ListView listView;
    private EarnBalanceData currentData;
    /**
     * Download id to bean. It is filled when a task is added or found during binding, and an entry
     * is dropped when updateButton sees DELETED.
     */
    Map<Integer, EarnBalanceData> dataByDownloadId = new HashMap<>();

    private List<String> pendingIds;
    /**
     * Beans already logged as shown, so each exposure report fires once per bean for this
     * adapter's life.
     */
    private List<EarnBalanceData> shownData = new ArrayList<>();

    public EarnAppAdsAdapter(Context context) {
        super(context);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * listView is dereferenced without a null check, so setListView must be called before events
     * arrive. Events for ids not in the map are ignored.
     */
    public void updateDownload(DownloadInfo downloadInfo) {
        if (dataByDownloadId.containsKey(downloadInfo.getId())) {
            EarnBalanceData data = dataByDownloadId.get(downloadInfo.getId());
            if (data != null) {
                data.setDownloadStatus(downloadInfo.getStatus());
                data.setTotalSize(downloadInfo.getTotalSize());
                data.setDownloaded(downloadInfo.getDownloaded());
                data.setDownloadId(downloadInfo.getId());

                // The button's tag is the bean itself, so only a visible row bound to this bean is
                // found. Rows that are off screen pick up the bean's new values when they are next
                // bound.
                View view = listView.findViewWithTag(data);
                if (view != null) {
                    updateButton((DownloadButton) view, data);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder viewHolder;
        // Child views are looked up once per inflated row and cached in its tag. Recycled rows
        // reuse that holder.
        if (convertView == null) {
            viewHolder = new AppViewHolder();
            convertView = inflater.inflate(AppResources.LayoutRes.admodule_earnapp_adlist_item, null);
            viewHolder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.iv_icon);
            viewHolder.appName = (TextView) convertView.findViewById(AppResources.IdRes.tv_appname);
            viewHolder.introText = (TextView) convertView.findViewById(AppResources.IdRes.tv_appdes);
            viewHolder.sizeText = (TextView) convertView.findViewById(AppResources.IdRes.tv_apsize);
            viewHolder.downloadDesc = (TextView) convertView.findViewById(AppResources.IdRes.tv_down_desc);
            viewHolder.downloadButton = (DownloadButton) convertView.findViewById(AppResources.IdRes.item_download_btn);
            viewHolder.installedText = (TextView) convertView.findViewById(AppResources.IdRes.tv_already_installed);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) convertView.getTag();
        }

        Object obj = getItem(position);
        bindView(obj, viewHolder, convertView, position);

        return convertView;
    }

    private void bindView(Object obj, AppViewHolder viewHolder, View convertView, int position) {
        if (obj != null && obj instanceof EarnBalanceData) {
            EarnBalanceData data = (EarnBalanceData) obj;

            if (!shownData.contains(data)) {
                shownData.add(data);
                ReportManager.report(new LogItem("2110", "2-3", data.id + ""));
            }

            // Tagging the button with the bean is what lets updateDownload and the click listener
            // reach it.
            viewHolder.downloadButton.setTag(data);
            viewHolder.sizeText.setVisibility(View.VISIBLE);

            String size = data.size;
            if (!TextUtils.isEmpty(size)) {
                viewHolder.sizeText.setText(context.getResources().getString(AppResources.StringRes.admodule_txt_app_size, size));
            } else {
                viewHolder.sizeText.setVisibility(View.GONE);
            }

            viewHolder.appName.setText(data.appName);
            viewHolder.introText.setText(data.appIntro);

            int money = data.money;
            final int adId = data.id;
            int repayType = data.repayType;//收益类型:1=铜币;2=代金券

            // clickFlag 1, set by markItemClicked, hides the button and reward text and shows the
            // installed label instead.
            boolean isClicked = data.clickFlag == 1;
            if (isClicked) {
                LogUtils.d(appLogTag, ">>>>>>>>>apk 已安装");
                if (!TextUtils.isEmpty(data.img)) {
                    ImageLoader.getInstance().displayImage(data.img, viewHolder.icon, ImageOptionsManager.getInstance().getIconOptions(), null);
                } else {
                    viewHolder.icon.setImageResource(AppResources.DrawableRes.common_ad_app_default);
                }
                viewHolder.downloadButton.setVisibility(View.GONE);
                viewHolder.downloadDesc.setText(context.getString(AppResources.StringRes.admodule_txt_down_install));
                viewHolder.downloadDesc.setVisibility(View.GONE);

                viewHolder.installedText.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(data.img)) {
                    ImageLoader.getInstance().displayImage(data.img, viewHolder.icon, ImageOptionsManager.getInstance().getIconOptions(), null);
                } else {
                    viewHolder.icon.setImageResource(AppResources.DrawableRes.common_ad_app_default);
                }
                // repayType 1 or 2 picks the reward string. Any other value leaves whatever text
                // the recycled view already had.
                if (repayType == 1) {
                    viewHolder.downloadDesc.setText(context.getString(AppResources.StringRes.admodule_txt_app_make_tongbi, money));
                } else if (repayType == 2) {
                    viewHolder.downloadDesc.setText(context.getString(AppResources.StringRes.admodule_txt_app_make_daijingjuan, money));
                }
                LogUtils.d(appLogTag, ">>>>>>>>>可以安装");

                viewHolder.downloadButton.setVisibility(View.VISIBLE);
                viewHolder.downloadDesc.setVisibility(View.VISIBLE);
                viewHolder.installedText.setVisibility(View.GONE);

                // 查询已存在的下载任务并同步状态
                if (data.getDownloadId() == 0) {
                    // A bean with id 0 may still have a task from earlier. Looking it up by the ad
                    // id string, the same string the dialog callback passes to addDownload,
                    // restores its id, progress and status and registers it for updates.
                    DownloadInfo info = downloadManager.findDownloadInfo(adId + "");
                    if (info != null) {
                        dataByDownloadId.put(info.getId(), data);
                        data.setDownloaded(info.getDownloaded());
                        data.setDownloadId(info.getId());
                        data.setTotalSize(info.getTotalSize());
                        data.setDownloadStatus(info.getStatus());
                    }

                }
                updateButton(viewHolder.downloadButton, data);
            }

            // A new listener is created on each bind. It reads the bean from the clicked view's
            // tag, so the position and adId it holds only feed reports.
            viewHolder.downloadButton.setOnClickListener(new DownloadClickListener(position, adId, null));
        }
    }

    /**
     * 点击按钮弹出下载确认
     *
     * @param info The data of binding
     * @param size The download ads size
     */
    private void showDownloadConfirm(final EarnBalanceData info, String size) {
        // A null or empty size falls back to the bean's own size text.
        if (TextUtils.isEmpty(size)) {
            size = info.size;
        }
        OptionDialog.OptionCallback callback = new AppDownloadDialogCallback(this, info);
        // context is cast to Activity here, so the adapter must be built with an Activity context.
        OptionDialog.create(callback, size).show((Activity) context);
    }

    private void updateButton(DownloadButton downloadButton, EarnBalanceData info) {
        LogUtils.log(appLogTag, "查询结果监听！===》" + info.id + ", did:" + info.getDownloadId() + ",p:" + info.getDownloaded() + ", t:" + info.getTotalSize());
        // Progress is drawn first. The status then only changes the label, except in the DELETED
        // and FAIL cases below.
        downloadButton.setProgress(info.getDownloaded(), info.getTotalSize());
        switch (info.getDownloadStatus()) {
            case DOWNLOADING:
                downloadButton.setText(AppResources.StringRes.cmmn_pause);
                break;
            case WAITING://准备下载
                downloadButton.setText(AppResources.StringRes.cmmn_waiting);
                break;
            case PAUSED:
                downloadButton.setText(AppResources.StringRes.cmmn_continue);
                break;
            case FINISH:
                downloadButton.setText(AppResources.StringRes.comm_install);
                break;
            // Resets the bean: the map entry and id are removed, progress drops to 0 and status
            // becomes NONE. The next click then opens the confirm dialog again, and later events
            // for the old id are ignored.
            case DELETED:
                downloadButton.setText(AppResources.StringRes.comm_install);
                dataByDownloadId.remove(info.getDownloadId());
                info.setDownloadId(0);
                info.setDownloaded(0);
                downloadButton.setProgress(info.getDownloaded(), info.getTotalSize());
                info.setDownloadStatus(DownloadingConstants.DownloadStatus.NONE);
                break;
            // Progress is kept, and a click in this state calls start on the same task id.
            case FAIL:
                downloadButton.setText(AppResources.StringRes.cmmn_continue);
                info.setDownloaded(info.getDownloaded());
                downloadButton.setProgress(info.getDownloaded(), info.getTotalSize());
                break;
            default://未开始
                downloadButton.setText(AppResources.StringRes.comm_install);
                break;
        }

        // 保持当前监听Button对应的Data
        downloadButton.setTag(info);
    }

    class AppViewHolder {
        ImageView icon;
        TextView appName, sizeText, introText, downloadDesc, installedText;
        DownloadButton downloadButton;
    }

    /**
     * Clears this adapter's own state after the base release, so the same no-further-use rule
     * applies.
     */
    @Override
    public void release() {
        super.release();

        if (listView != null) {
            listView = null;
        }
        if (currentData != null) {
            currentData = null;
        }
        if (dataByDownloadId != null) {
            dataByDownloadId.clear();
            dataByDownloadId = null;
        }

        if (pendingIds != null) {
            pendingIds.clear();
            pendingIds = null;
        }
    }

    /**
     * Routes a button press by the download state of the bean tagged on the pressed view.
     */
    class DownloadClickListener implements View.OnClickListener {
        int adId;
        int position;
        View view;

        public DownloadClickListener(int position, int adId, View view) {
            this.position = position;
            this.adId = adId;
            this.view = view;
        }

        @Override
        public void onClick(View view) {

            // Acts only when the view carries a bean. Without network it shows a toast and stops
            // before any report.
            if (view.getTag() != null && view.getTag() instanceof EarnBalanceData) {

                if (!ActivityUtils.isNetworkAvailable(context)) {
                    ToastUtils.show(context.getString(AppResources.StringRes.txt_no_network_for_download));
                    return;
                }

                EarnBalanceData data = (EarnBalanceData) view.getTag();
                // The click report carries whether the bean was already marked clicked.
                EarnAdManager.getInstance(CommonApp.getInstance()).reportAppClick(data.id, data.appPackName, 2, "", position, data.clickFlag == 1);

                // Id 0 means there is no task yet. The confirm dialog creates and starts one if
                // the user accepts.
                if (data.getDownloadId() == 0) {
                    showDownloadConfirm(data, null);
                    // 广告下载开始
                    ReportManager.report(new LogItem("2110", "1-3", adId + ""));
                } else {
                    // 已添加下载任务
                    switch (data.getDownloadStatus()) {
                        // WAITING and DOWNLOADING both pause. The button label changes only when
                        // updateDownload later delivers the new status.
                        case WAITING:
                        case DOWNLOADING: {
                            // 暂停
                            downloadManager.pause(data.getDownloadId());
                            break;
                        }
                        case PAUSED: {
                            // 继续
                            downloadManager.resume(data.getDownloadId());
                            break;
                        }
                        // STOP, FAIL and NONE all restart the stored task id rather than adding a
                        // new one.
                        case STOP:
                        case FAIL:
                        case NONE: {
                            // 开始
                            downloadManager.start(data.getDownloadId());
                            break;
                        }
                        // Installs only when the manager still knows the task and it has a file
                        // path. Otherwise the press does nothing.
                        case FINISH: {
                            DownloadInfo info = downloadManager.getDownloadInfo(data.getDownloadId());
                            if (info != null && !TextUtils.isEmpty(info.getFilePath())) {
                                ActivityUtils.installApk(context, Uri.fromFile(new File(info.getFilePath())));
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
