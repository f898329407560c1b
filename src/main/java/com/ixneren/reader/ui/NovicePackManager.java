/*
 * A singleton that runs novice pack requests off the main thread and reports their results on it.
 * postRequest starts one HandlerThread on first use and queues a message whose what and arg1 carry
 * the request code and pack id. NovicePackHandler then runs fetchPack for that message on the
 * worker thread. Pack info and failures go to each registered listener through two runnables, and
 * claim results go to NovicePackResultRunnable, all on the main looper. shutdown clears the queue,
 * stops the thread and drops the singleton, so the next getInstance builds a new manager.
 */
package com.ixneren.reader.ui;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixneren.readerapi.beans.NovicePackInfo;
import com.ixneren.readerapi.network.NovicePackApi;
import com.cysanor.common.network.ErrorMsgException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NovicePackManager {
    private static NovicePackManager instance = null;

    public interface NovicePackListener {
        void onPackInfo(NovicePackInfo novicePackInfo);

        void onFailed(int code);
    }

    private HandlerThread workThread = null;
    private Handler workHandler = null;
    /**
     * Shared with the notify runnables, which loop over it under the same lock that add and remove
     * use.
     */
    List<NovicePackListener> listeners = new ArrayList<NovicePackListener>();
    /**
     * Bound to the main looper, so every callback and claim result runs on the UI thread,
     * whichever thread posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static NovicePackManager getInstance() {
        if (instance == null) {
            instance = new NovicePackManager();
        }
        return instance;
    }

    /**
     * Runs on the worker thread. Code 100 fetches info and notifies listeners either way, an
     * exception as a failure. Code 200 claims the pack and reports only a non-empty message; its
     * exceptions are only logged.
     */
    final boolean fetchPack(int what, int packId) {
        try {
            if (what == 100) {
                NovicePackInfo info = NovicePackApi.getNovicePackInfo();
                // Info with empty content counts as a failure and is reported with code 100.
                if (info != null && !TextUtils.isEmpty(info.getContent())) {
                    notifyPackInfo(info);
                    return true;
                } else {
                    notifyFailed(what);
                    return false;
                }
            } else if (what == 200) {
                NovicePackInfo info = NovicePackApi.receiveNovicePack(packId);
                // A claim result with an empty message posts nothing here and falls through to
                // return false.
                if (info != null && !TextUtils.isEmpty(info.getMsg())) {
                    mainHandler.post(new NovicePackResultRunnable(this, info));
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ErrorMsgException e) {
            e.printStackTrace();
        }
        // Reached after an exception or after a 200 without a message; only code 100 gets a
        // failure callback, so a failed 200 reaches no one.
        if (what == 100) {
            notifyFailed(what);
        }
        return false;
    }


    public void addListener(NovicePackListener l) {
        synchronized (listeners) {
            // Duplicates are ignored, so a listener added twice is still called once per event.
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(NovicePackListener l) {
        synchronized (listeners) {
            if (listeners.contains(l)) {
                listeners.remove(l);
            }
        }
    }

    public void postRequest(int what, int packId) {
        if (workThread == null) {
            workThread = new HandlerThread("t_sync_app_novie_pack");
            workThread.start();
            // HandlerThread.getLooper blocks until the started thread has prepared its looper.
            if (workThread.getLooper() != null) {
                workHandler = new NovicePackHandler(this, workThread.getLooper());
            }
        }
        // After shutdown both fields are null, so the next call here starts a new thread and
        // handler.
        Message msg = workHandler.obtainMessage();
        msg.arg1 = packId;
        msg.what = what;
        workHandler.sendMessage(msg);
    }

    public void notifyPackInfo(NovicePackInfo packInfo) {
        mainHandler.post(new NotifyPackInfoRunnable(this, packInfo));
    }

    public void notifyFailed(int what) {
        mainHandler.post(new NotifyFailedRunnable(this, what));
    }

    /**
     * 强制关闭接口
     */
    public void shutdown() {
        if (workHandler != null) {
            // A null token removes every pending message and callback, so queued requests are
            // dropped; a request already running still finishes and may post results.
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (workThread != null) workThread.quit();
        workThread = null;
        if (instance != null) instance = null;
    }
}
