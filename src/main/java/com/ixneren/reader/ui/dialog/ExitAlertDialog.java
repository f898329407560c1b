/*
 * Exit prompt filled from one alert item: an optional title, then either a remote image or text,
 * and two buttons. The left button dismisses and finishes the host activity; the right one
 * dismisses and opens the item's link when it has one. The dialog is its own image-load listener
 * and, once the image arrives, stretches it to the screen width and keeps that bitmap until it is
 * destroyed. Every show and both buttons send a report under page 2008 carrying the item's type.
 */
package com.ixneren.reader.ui.dialog;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.reader.ui.ActivityNavigator;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.dialog.BaseDialogFragment;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yqxsdq.siglebook.R;

public class ExitAlertDialog extends BaseDialogFragment implements View.OnClickListener, ImageLoadingListener {

    private ExitAlertItem item;

    public static ExitAlertDialog newInstance(ExitAlertItem item) {
        ExitAlertDialog dialog = new ExitAlertDialog();
        dialog.setItem(item);
        return dialog;
    }

    private TextView titleView;
    private View titleLineView;
    private TextView contentView;
    private ImageView imageView;
    private Bitmap bitmap;
    private Button leftButton;
    private Button rightButton;

    private void setItem(ExitAlertItem item) {
        this.item = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_exit_app_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleView = findView(R.id.dlg_exit_app_title_view);
        titleLineView = findView(R.id.dlg_exit_app_title_line_view);

        // An empty title hides both the title and its divider line; with no item both keep the
        // layout's defaults.
        if (null != item) {
            if (TextUtils.isEmpty(item.getTitle())) {
                titleView.setVisibility(View.GONE);
                titleLineView.setVisibility(View.GONE);
            } else {
                titleView.setText(item.getTitle());
                titleView.setVisibility(View.VISIBLE);
                titleLineView.setVisibility(View.VISIBLE);
            }
        }

        contentView = findView(R.id.dlg_exit_app_content_view);
        imageView = findView(R.id.dlg_exit_app_img_view);

        if (null != item) {
            // An image URL wins over text content: the text view is hidden and the image fills in
            // later through onLoadingComplete.
            if (!TextUtils.isEmpty(item.getContentUrl())) {
                contentView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(item.getContentUrl(), this);
            } else {
                imageView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

                // With no text either, the content view stays visible with the layout's default
                // text.
                if (!TextUtils.isEmpty(item.getContent())) {
                    contentView.setText(item.getContent());
                }
            }
        }

        leftButton = findView(R.id.dlg_exit_app_left_btn);
        leftButton.setOnClickListener(this);
        rightButton = findView(R.id.dlg_exit_app_right_btn);
        rightButton.setOnClickListener(this);
        // The right button keeps its layout label unless the item supplies one.
        if ((null != item) && (!TextUtils.isEmpty(item.getOkTxt()))) {
            rightButton.setText(item.getOkTxt());
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_exit_app_left_btn:
                dismiss();
                reportEvent("2008", "4-3");
                // Finishing the host activity is what exits here, after the report has gone out.
                getActivity().finish();
                break;
            case R.id.dlg_exit_app_right_btn:
                dismiss();
                reportEvent("2008", "4-2");
                // With no item or an empty link, the right button only dismisses and reports.
                if ((null != item) && (!TextUtils.isEmpty(item.getRurl()))) {
                    ActivityNavigator.openWebUrl(getActivity(), UrlManager.getFullWebUrl(item.getRurl()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A missing bitmap or image view leaves the dialog unchanged.
        if (null == loadedImage || null == imageView) {
            return;
        }

        LogUtils.d(this, "imageUrl: " + imageUri);

        int width = GlobalApp.getInstance().getScreenWidth();
        // Height keeps the image's aspect ratio at screen width; e.g. screen 1080 and image
        // 540x300 give 2.0 x 300 = 600.0, plus 0.5 is 600.5, which Math.round makes 601.
        int height = (int) Math.round(GlobalApp.getInstance().getScreenWidth() * 1.0f / loadedImage.getWidth() * loadedImage.getHeight() + 0.5);

        imageView.setImageBitmap(loadedImage);
        // The cast assumes the image view sits in a LinearLayout; fresh match-parent params are
        // made when none are set.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();

        if (null == layoutParams) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        layoutParams.width = width;
        layoutParams.height = height;
        imageView.setLayoutParams(layoutParams);

        // A bitmap from an earlier load is recycled before the new one is kept, so only one is
        // held at a time.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        this.bitmap = loadedImage;
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * Both show overloads send the show report right after showing.
     */
    @Override
    public void show(Activity activity) {
        super.show(activity);
        reportEvent("2008", "4-1");
    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager);
        reportEvent("2008", "4-1");
    }

    /**
     * Sends nothing when there is no item; a null type is sent as an empty message.
     */
    private void reportEvent(String page, String chn) {
        if (null != item) {
            LogItem logItem = new LogItem(page, chn);
            logItem.setMsg(null == item.getType() ? "" : item.getType());
            ReportManager.reportLog(logItem);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.item = null;
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
