/*
 * Shows a decoded image file in a full-screen popup; tapping the image closes it, and the save
 * button writes it to the public Pictures directory. The bitmap is decoded once in the
 * constructor, and a failed decode is recorded so that show() and save only show an error toast.
 * Every show overload goes to show(), which centers the popup on the activity's decor view and
 * then lays the night overlay over it.
 */
package com.ixneren.reader.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.ixneren.readerapi.helper.BookAuthChecker;
import com.cysanor.common.utils.ToastUtils;
import com.yqxsdq.siglebook.R;

import java.io.File;

public class ImageZoomPopup extends PopupWindow implements View.OnClickListener {

    private String imagePath;
    private Activity activity;
    private View nightView;
    private FrameLayout contentFrame;
    private Bitmap bitmap;
    private boolean imageLoadFailed;

    /**
     * Private; callers go through create().
     */
    private ImageZoomPopup(Activity activity, String imagePath) {
        super(activity.getLayoutInflater().inflate(R.layout.wgt_image_zoom, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        this.imagePath = imagePath;
        View root = getContentView();
        contentFrame = (FrameLayout) root.findViewById(R.id.epub_zoom_content);
        nightView = root.findViewById(R.id.epub_zoom_night);
        // decodeFile returns null for a missing or undecodable file, which marks the load as
        // failed.
        bitmap = BitmapFactory.decodeFile(imagePath);
        imageLoadFailed = bitmap == null;
        ImageView image = (ImageView) root.findViewById(R.id.epub_zoom_imageview);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(this);
        root.findViewById(R.id.epub_zoom_image_save).setOnClickListener(this);
    }

    /**
     * 看大图：点图关闭，可保存到图库；图片读不出时 show() 只提示出错
     */
    public static ImageZoomPopup create(Activity activity, String imagePath) {
        return new ImageZoomPopup(activity, imagePath);
    }

    private void showImageError() {
        // The toast is skipped when the activity is gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            ToastUtils.show(activity.getString(R.string.txt_epub_img_err));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.epub_zoom_imageview:
                dismiss();
                break;
            case R.id.epub_zoom_image_save:
                // The bitmap must also not be recycled before it can be written out.
                if (!imageLoadFailed && bitmap != null && !bitmap.isRecycled()) {
                    File dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    String saveDir = dirFile.getAbsolutePath();
                    // The file name comes from the path's hashCode, so the same path always maps
                    // to the same name; a negative hash gives a name such as "/zw-123.jpg".
                    if (BookAuthChecker.saveBitmap(bitmap, saveDir, "/zw" + imagePath.hashCode() + ".jpg")) {
                        ToastUtils.show("已保存到图库");
                    } else {
                        ToastUtils.show("下载失败");
                    }
                } else {
                    showImageError();
                }
                break;
        }
    }

    protected void applyNightStyle() {
        if (contentFrame != null) {
            // In night style, a visible overlay covers the image and is sized to the content's
            // height.
            if (ReadStyle.isNight(ReadSettings.getReadStyle())) {
                nightView.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) nightView.getLayoutParams();
                if (imgParams == null) {
                    imgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }
                // measure(0, 0) measures with UNSPECIFIED on both axes, so the overlay takes the
                // content's natural height.
                contentFrame.measure(0, 0);
                imgParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                imgParams.height = contentFrame.getMeasuredHeight();
                nightView.setLayoutParams(imgParams);
            } else {
                nightView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All show overloads ignore their anchor, offsets and gravity, and always show centered.
     */
    @Override
    public void showAsDropDown(View anchor) {
        show();
    }

    @Override
    public void showAsDropDown(View anchor, int offsetX, int offsetY, int gravity) {
        show();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        show();
    }

    public void show() {
        // Calling show() while the popup is showing does nothing.
        if (!isShowing()) {
            if (imageLoadFailed) {
                showImageError();
                return;
            }
            // Calls the superclass directly because this class's own showAtLocation sends back to
            // show().
            super.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // The night style is checked on every show, so a setting change between shows takes
            // effect.
            applyNightStyle();
        }
    }
}
