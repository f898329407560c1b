/*
 * Handles pictures attached to feedback. Picking goes either to a camera intent or to a source
 * dialog, and picked images are resolved to file paths. The pictures map records, for each
 * original path, the file that will be uploaded: the original itself or a scaled JPEG in the
 * cache. submitFeedback then builds a multipart body in memory from the text fields and those
 * files, posts it and returns the server's reply or a local error JSON.
 */
package com.ixneren.reader.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.cysanor.common.CommonApp;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.utils.FileUtils;
import com.ixneren.reader.ui.ActivityNavigator;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.OperPictureActivity;
import com.ixneren.reader.ui.dialog.PictureSourceDialog;
import com.ixneren.readerapi.account.AccountManager;
import com.yqxsdq.siglebook.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 反馈图片：选图、待上传文件（200K 以内用原图，更大的存缩放图），以及 multipart 提交反馈
 */
public class PictureHelper {
    /**
     * Separates the parts of the body; its final use ends with "--" to close the body.
     */
    private static final String BOUNDARY = "----SiglebookFeedbackBoundary";
    /** 原图路径 → 待上传文件 */
    private static final Map<String, String> pictures = new LinkedHashMap<>();

    /**
     * 选图：camera 为 true 时直接拍照，否则让用户选拍照或相册；结果以请求码 2/4 回到 activity
     */
    public static void pickPicture(HelpCenterActivity activity, boolean camera) {
        if (camera) {
            ActivityNavigator.open(activity, OperPictureActivity.takePhotoIntent(activity));
        } else {
            PictureSourceDialog.newInstance().show(activity);
        }
    }

    /**
     * 图片的文件路径：file 地址直接取路径，其他地址复制到缓存目录
     */
    public static String getPicturePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Named by the hash of the uri string, so picking the same uri again overwrites the same
        // cache file instead of adding a new one.
        File file = new File(context.getCacheDir(), "pick_" + uri.toString().hashCode() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            copy(in, out);
            out.close();
        } catch (IOException e) {
            // null tells the caller the picture could not be read or copied.
            return null;
        }
        return file.getPath();
    }

    /**
     * Returns a copy, so callers can iterate while the map changes; LinkedHashMap keeps the order
     * in which pictures were added.
     */
    public static synchronized Collection<String> getPicturePaths() {
        return new ArrayList<>(pictures.values());
    }

    public static synchronized void clearPictures() {
        pictures.clear();
    }

    /** 上传原图 */
    public static synchronized void keepOriginal(String path) {
        // Maps the path to itself, so deletePicture will not delete the user's original file.
        pictures.put(path, path);
    }

    public static synchronized void deletePicture(String path) {
        String file = pictures.remove(path);
        // Only a separate scaled copy is deleted; an original kept through keepOriginal is left on
        // disk.
        if (file != null && !file.equals(path)) {
            new File(file).delete();
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 缩放后的图存到缓存目录，代替 uri（file://原图路径）上传
     */
    public static void saveBitmap(Bitmap bitmap, String uri) {
        String path = Uri.parse(uri).getPath();
        // Named by the hash of the original path, so scaling the same picture again overwrites its
        // earlier copy.
        File file = new File(CommonApp.getInstance().getCacheDir(), "scaled_" + path.hashCode() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // If the scaled copy cannot be written, the original is uploaded instead.
            keepOriginal(path);
            return;
        }
        // Takes the same lock as the static synchronized methods, since this method itself is not
        // synchronized.
        synchronized (PictureHelper.class) {
            pictures.put(path, file.getPath());
        }
    }

    public static String getBitmapInfo(Bitmap bitmap) {
        return bitmap == null ? "null" : bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getByteCount() + "B";
    }

    /**
     * 提交反馈（阻塞）：文字字段和图片文件以 multipart/form-data 发往服务器
     *
     * @return 服务器返回的 JSON {code, msg}；网络失败时为 code -1 的同样格式
     */
    public static String submitFeedback(List<String> files, String content, String phone, String qq) throws UnsupportedEncodingException {
        // The whole body is built in memory first so that its exact length is known for
        // fixed-length streaming below.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            writeField(body, "content", content);
            writeField(body, "phone", phone);
            writeField(body, "qq", qq);
            writeField(body, "uid", AccountManager.getInstance().getUid());
            // Each file becomes a part named "pictures" that carries the file's own name; its
            // bytes are copied in and the input stream is closed.
            for (String path : files) {
                body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pictures\"; filename=\""
                        + new File(path).getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                copy(new FileInputStream(path), body);
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

            HttpURLConnection conn = (HttpURLConnection) new URL(CommUrlManager.getServer() + "/help/submit").openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Sends a Content-Length instead of chunking, using the size of the body built above.
            conn.setFixedLengthStreamingMode(body.size());
            body.writeTo(conn.getOutputStream());
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            copy(conn.getInputStream(), reply);
            return reply.toString("UTF-8");
        } catch (IOException e) {
            try {
                // code is the string "-1", not a number, and msg is the localised network error
                // text.
                return new JSONObject().put("code", "-1")
                        .put("msg", CommonApp.getInstance().getString(R.string.comm_net_error)).toString();
            } catch (JSONException ignored) {
                return null;
            }
        }
    }

    private static void writeField(OutputStream out, String name, String value) throws IOException {
        // A null value leaves the field out of the body entirely.
        if (value != null) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                    + value + "\r\n").getBytes("UTF-8"));
        }
    }

    /** 复制后关闭输入流 */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        FileUtils.copy(in, out);
        in.close();
    }
}
