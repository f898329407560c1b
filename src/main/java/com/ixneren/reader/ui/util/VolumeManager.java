/*
 * Loads and stores a book's catalog of volumes and chapters, combining a local JSON file under the
 * book's directory with a network fetch. loadBookVolumes runs on a worker thread. It can deliver
 * the local catalog first, then fetch from the server, save the result and deliver it again; it
 * reports failure only when neither step produced a catalog. Delivery snapshots the registered
 * listeners plus an optional one-off listener and posts the calls to the main looper. Listeners
 * therefore run on the main thread and may get two notifyChanged calls for one load, told apart by
 * source.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cysanor.common.GlobalConstants;
import com.cysanor.common.task.TaskExecutor;
import com.cysanor.common.utils.FileUtils;
import com.cysanor.common.utils.LogUtils;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.entity.Volume;
import com.ixneren.readerapi.entity.VolumeListBean;
import com.ixneren.readerapi.network.ReaderApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍目录（分卷与章节）管理：从服务器取目录，本地保存在书籍目录的 catalog.json
 * （{"isRed":false,"volumes":[Volume.toJson()...]}），目录变化时在主线程通知监听者
 */
public class VolumeManager {
    private static final String TAG = "VolumeManager";
    private static final String CATALOG_FILE = "catalog.json";
    /** notifyChanged 的 source：目录来自本地 */
    private static final int SOURCE_LOCAL = 0;
    /** notifyChanged 的 source：目录来自服务器 */
    private static final int SOURCE_NET = 1;

    /**
     * 目录监听
     */
    public interface Listener {
        /**
         * @param bookId  书号
         * @param volumes 分卷
         * @param isRed   目录有更新提示
         * @param source  1 来自服务器，0 来自本地
         */
        void notifyChanged(String bookId, List<Volume> volumes, boolean isRed, int source);

        void notifyFail(String bookId);
    }

    private static VolumeManager instance;

    /**
     * Guarded by its own lock because worker threads take snapshots while screens add and remove
     * listeners.
     */
    private final List<Listener> listeners = new ArrayList<Listener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized VolumeManager getInstance() {
        if (instance == null) {
            instance = new VolumeManager();
        }
        return instance;
    }

    private VolumeManager() {
    }

    public void addListener(Listener listener) {
        synchronized (listeners) {
            // Null and equal duplicates are ignored.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 从服务器取整本书的目录（同步）。服务器只给整本目录，调用方都以 ("", 0, -1) 要整本
     *
     * @param fromChapterId 起始章节（"" 为开头）
     * @param start         起始位置
     * @param count         章数（-1 为全部）
     * @return 目录，失败时为 null
     */
    public VolumeListBean fetchVolumes(Context context, String bookId, String fromChapterId, int start, int count) {
        try {
            // Any exception becomes null, so callers treat it as a failure.
            return ReaderApi.getInstance(bookId).getVolumes();
        } catch (Exception e) {
            LogUtils.w(TAG, "fetch volumes failed " + bookId + ": " + e);
            return null;
        }
    }

    /**
     * @return 本地保存的目录，没有时为 null
     */
    public VolumeListBean getLocalVolumes(String bookId) {
        // The path is BOOK_DIR/<bookId>/catalog.json, the same file saveVolumes writes.
        File file = new File(GlobalConstants.BOOK_DIR + "/" + bookId, CATALOG_FILE);
        if (!file.isFile()) {
            return null;
        }
        try {
            return VolumeListBean.fromJson(new JSONObject(readFile(file)));
        } catch (IOException e) {
            LogUtils.w(TAG, "read catalog failed " + file + ": " + e);
        } catch (JSONException e) {
            LogUtils.w(TAG, "bad catalog " + file + ": " + e);
        }
        // A missing file, a read error and malformed JSON all give null.
        return null;
    }

    /**
     * 保存目录到本地
     *
     * @param notify 为 true 时随后通知监听者（source 为 SOURCE_LOCAL）
     */
    public void saveVolumes(String bookId, List<Volume> volumes, boolean notify, boolean isRed) {
        JSONObject json = new JSONObject();
        try {
            // A JSONException here is only printed, and whatever was built so far is still
            // written.
            json.put("isRed", isRed);
            JSONArray array = new JSONArray();
            for (Volume volume : volumes) {
                array.put(volume.toJson());
            }
            json.put("volumes", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        File dir = new File(GlobalConstants.BOOK_DIR + "/" + bookId);
        try {
            // A failed mkdirs is turned into an IOException so the same handler logs it as a write
            // error; the notify step below still runs.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("mkdirs " + dir);
            }
            // FileOutputStream truncates, so each save replaces the whole previous catalog.
            FileOutputStream out = new FileOutputStream(new File(dir, CATALOG_FILE));
            try {
                // Written as UTF-8 to match readFile.
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtils.w(TAG, "save catalog failed " + bookId + ": " + e);
        }
        if (notify) {
            // Passes no extra listener, so only registered listeners hear about a direct save.
            notifyChanged(bookId, volumes, isRed, SOURCE_LOCAL, null);
        }
    }

    /**
     * 后台加载目录，结果在主线程交给已注册的监听者和 listener
     *
     * @param useLocal 先交出本地保存的目录（有的话）
     * @param fromNet  再从服务器取、保存并交出
     */
    public void loadBookVolumes(Context context, final ShelfItemBook book, final boolean useLocal,
                                final boolean fromNet, final Listener listener) {
        final String bookId = book.getBookId();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                // Reads the local catalog first so screens can show it before the network answers.
                if (useLocal) {
                    VolumeListBean local = getLocalVolumes(bookId);
                    if (local != null) {
                        ok = true;
                        notifyChanged(bookId, local.getVolumes(), local.getIsRed(), SOURCE_LOCAL, listener);
                    }
                }
                if (fromNet) {
                    VolumeListBean bean = fetchVolumes(null, bookId, "", 0, -1);
                    if (bean != null) {
                        ok = true;
                        // notify false avoids a second, local-source notification; the network
                        // result is delivered once below with SOURCE_NET.
                        saveVolumes(bookId, bean.getVolumes(), false, bean.getIsRed());
                        notifyChanged(bookId, bean.getVolumes(), bean.getIsRed(), SOURCE_NET, listener);
                    }
                }
                // Example: useLocal true with no file and a failed fetch gives exactly one
                // notifyFail. A local hit followed by a failed fetch gives only the local
                // notifyChanged.
                if (!ok) {
                    notifyFail(bookId, listener);
                }
            }
        });
    }

    /** 已注册的监听者，加上未注册的 extra */
    private List<Listener> targets(Listener extra) {
        List<Listener> list;
        synchronized (listeners) {
            // The copy is taken on the calling thread, so listeners added after this point miss
            // this delivery. The loop on the main thread also runs without holding the lock.
            list = new ArrayList<Listener>(listeners);
        }
        // An extra that is also registered is called once, not twice.
        if (extra != null && !list.contains(extra)) {
            list.add(extra);
        }
        return list;
    }

    private void notifyChanged(final String bookId, final List<Volume> volumes, final boolean isRed,
                               final int source, Listener extra) {
        final List<Listener> list = targets(extra);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : list) {
                    // Every listener receives the same volumes list instance.
                    l.notifyChanged(bookId, volumes, isRed, source);
                }
            }
        });
    }

    private void notifyFail(final String bookId, Listener extra) {
        final List<Listener> list = targets(extra);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener l : list) {
                    l.notifyFail(bookId);
                }
            }
        });
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileUtils.copy(in, bos);
            // Decoded as UTF-8 to match saveVolumes; the finally block closes the stream even if
            // copying fails.
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
