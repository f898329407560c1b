/*
 * Shows a dialog of share targets and turns the tapped entry into a SHARE_MEDIA value for the
 * listener given at creation. newInstance stores the listener, and initView wires six entries to
 * onClick. onClick reports the choice and then dismisses. onDestroy drops the listener, so no
 * callback runs after destruction.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.cysanor.common.dialog.BaseDialogFragment;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yqxsdq.siglebook.R;

/**
 * 分享列表弹出
 */

public class ShareDialog extends BaseDialogFragment implements View.OnClickListener{
    private OnShareListener mListener;

    /**
     * The listener is stored in a plain field on the new instance, not in the fragment arguments.
     */
    public static ShareDialog newInstance(OnShareListener listener) {
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setListener(listener);
        return shareDialog;
    }

    private void setListener(OnShareListener listener) {
        this.mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv411_big_share_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findView(R.id.txt_big_share_circle).setOnClickListener(this);
        findView(R.id.txt_big_share_wchat).setOnClickListener(this);
        findView(R.id.txt_big_share_qq).setOnClickListener(this);
        findView(R.id.txt_big_share_qzone).setOnClickListener(this);
        findView(R.id.txt_big_share_sina).setOnClickListener(this);
        findView(R.id.txt_big_share_sms).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Starts as null, so a click from any view not matched below reports nothing but still
        // dismisses the dialog.
        SHARE_MEDIA share_media = null;
        switch (v.getId()) {
            case R.id.txt_big_share_circle:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.txt_big_share_wchat:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.txt_big_share_qq:
                share_media = SHARE_MEDIA.QQ;
                break;
            case R.id.txt_big_share_qzone:
                share_media = SHARE_MEDIA.QZONE;
                break;
            case R.id.txt_big_share_sina:
                share_media = SHARE_MEDIA.SINA;
                break;
            case R.id.txt_big_share_sms:
                share_media = SHARE_MEDIA.SMS;
                break;
        }
        // Both checks are needed: an unmatched id leaves share_media null, and after onDestroy the
        // listener is null.
        if (share_media != null && mListener != null) mListener.onShare(share_media);
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after super so the dialog keeps no reference to the caller's listener once
        // destroyed.
        this.mListener = null;
    }

    public interface OnShareListener {
        void onShare(SHARE_MEDIA share_media);
    }
}
