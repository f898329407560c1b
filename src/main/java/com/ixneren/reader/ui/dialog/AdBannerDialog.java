/*
 * Dialog showing one ad image with two buttons; tapping the image or the right button passes the
 * ad to the ad manager, and every click dismisses. setData must run before the view is built,
 * since initView reads the bitmap then. The dialog takes over the bitmap and recycles it when its
 * view or the dialog itself is destroyed, and each dismissal records today's date, formatted as
 * year-month-day, as the last show date.
 */
package com.ixneren.reader.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixneren.generalize.AdManager;
import com.ixneren.generalize.model.AdInfo;
import com.ixneren.reader.ui.util.AdShowRecord;
import com.cysanor.common.dialog.BaseDialogFragment;
import com.cysanor.common.utils.DateUtils;
import com.yqxsdq.siglebook.R;

import java.util.Date;

public class AdBannerDialog extends BaseDialogFragment implements View.OnClickListener {

    public static AdBannerDialog newInstance() {
        return new AdBannerDialog();
    }

    private AdInfo ad;
    private Bitmap bitmap;
    private ImageView imageView;

    public void setData(AdInfo ad, Bitmap bitmap) {
        this.ad = ad;
        this.bitmap = bitmap;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rv3_ad_banner_dialog;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        imageView = findView(R.id.alert_image_view);
        imageView.setOnClickListener(this);

        findView(R.id.alert_right_btn).setOnClickListener(this);
        findView(R.id.alert_left_btn).setOnClickListener(this);

        if (null != bitmap && !bitmap.isRecycled()) {
            // The image view is sized to the bitmap's pixel height; without a usable bitmap the
            // layout's own size and image stay.
            imageView.getLayoutParams().height = bitmap.getHeight();
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        AdShowRecord.getInstance().setLastShowDate(DateUtils.format(new Date(), "yyyy-MM-dd"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The recycled check lets both this and onDestroy run without recycling the same bitmap
        // twice.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        this.ad = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.alert_image_view || v.getId() == R.id.alert_right_btn) {
            AdManager.getInstance().handleClick(getActivity(), ad);
        }
        dismiss();
    }

}
