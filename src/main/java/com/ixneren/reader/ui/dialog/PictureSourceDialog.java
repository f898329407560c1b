/*
 * Dialog for choosing where a picture comes from: the camera or the photo album. Each choice opens
 * the picture activity with the matching intent, built from the host activity.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.ixneren.reader.ui.ActivityNavigator;
import com.ixneren.reader.ui.OperPictureActivity;
import com.cysanor.common.dialog.BaseDialogFragment;
import com.yqxsdq.siglebook.R;

public class PictureSourceDialog extends BaseDialogFragment implements View.OnClickListener {

    public static PictureSourceDialog newInstance() {
        return new PictureSourceDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_import_local_pic_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findView(R.id.rv3_txt_take_photo).setOnClickListener(this); // 拍照
        findView(R.id.rv3_txt_import_local_ablum).setOnClickListener(this); // 从相册中选择
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the switch, so it happens on every click this dialog registers.
        dismiss();
        switch (v.getId()) {
            case R.id.rv3_txt_take_photo:
                ActivityNavigator.open(getActivity(), OperPictureActivity.takePhotoIntent(getActivity()));
                break;
            case R.id.rv3_txt_import_local_ablum:
                ActivityNavigator.open(getActivity(), OperPictureActivity.albumIntent(getActivity()));
                break;
        }
    }
}
