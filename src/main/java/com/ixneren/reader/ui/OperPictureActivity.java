/*
 * Opens either the camera or the image picker, chosen by the request code in its intent, then
 * returns the chosen image's Uri as result data and finishes. For the camera, the Uri is a
 * MediaStore row created before launch and kept in photoUri, because the camera writes to
 * EXTRA_OUTPUT instead of returning data. For the album, the Uri comes from the returned intent.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * 取图的中转界面：打开相机或相册，把得到的图片地址作为结果 data 返回给调用方；
 * 调用方以请求码 {@link #REQUEST_TAKE_PHOTO} 或 {@link #REQUEST_ALBUM} 启动它
 */
public class OperPictureActivity extends Activity {
    public static final int REQUEST_TAKE_PHOTO = 2;
    public static final int REQUEST_ALBUM = 4;
    /** 启动参数：请求码，也表示取图方式 */
    public static final String EXTRA_REQUEST_CODE = "request_code";
    private Uri photoUri;

    public static Intent takePhotoIntent(Activity activity) {
        return new Intent(activity, OperPictureActivity.class).putExtra(EXTRA_REQUEST_CODE, REQUEST_TAKE_PHOTO);
    }

    public static Intent albumIntent(Activity activity) {
        return new Intent(activity, OperPictureActivity.class).putExtra(EXTRA_REQUEST_CODE, REQUEST_ALBUM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to REQUEST_ALBUM, so any code other than REQUEST_TAKE_PHOTO
        // opens the picker.
        if (getIntent().getIntExtra(EXTRA_REQUEST_CODE, REQUEST_ALBUM) == REQUEST_TAKE_PHOTO) {
            // 相机把原图写进媒体库新建的条目
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri),
                    REQUEST_TAKE_PHOTO);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the camera, the saved photoUri is used, since the result intent may carry nothing;
        // for the album, the Uri is read from data, which may be null on cancel.
        Uri uri = requestCode == REQUEST_TAKE_PHOTO ? photoUri : data == null ? null : data.getData();
        // On cancel or when no Uri is found, no result is set, so the caller receives
        // RESULT_CANCELED with no data.
        if (resultCode == RESULT_OK && uri != null) {
            setResult(RESULT_OK, new Intent().setData(uri));
        }
        // Finishes in every case, so this screen never stays open after the picker or camera
        // returns.
        finish();
    }
}
