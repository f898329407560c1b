/*
 * Sends report events in the background: report builds the URL on the calling thread, then hands
 * it to one daemon thread that calls NetworkUtils.send. With a single thread, events go out one at
 * a time in the order they were reported. Every overload and alias ends in report(LogItem), which
 * returns without sending until init has set the context.
 */
package com.cysanor.common.report;

import android.content.Context;

import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.NetworkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 事件上报。事件在一个后台线程中依次发往服务器，失败只打印不重试；
 * 未初始化（非主进程）时不上报
 */
public class ReportManager {

    /** 实例 */
    private static ReportManager instance;

    /** 上报线程（守护线程，不阻止进程退出） */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "report");
            t.setDaemon(true);
            return t;
        }
    });

    /** 应用上下文，init 后非空 */
    private Context context;

    /** 上报级别（调试界面在 1 和 10 之间切换） */
    private int reportLevel = 1;

    private ReportManager() {
    }

    /**
     * @return 实例
     */
    public synchronized static ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    /**
     * 初始化，之后的事件才会上报
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Keeping the application context rather than the one passed in avoids holding an
        // activity; context must be non-null here.
        this.context = context.getApplicationContext();
    }

    public int getReportLevel() {
        return reportLevel;
    }

    public void setReportLevel(int level) {
        reportLevel = level;
    }

    /**
     * 上报事件
     *
     * @param item 事件
     */
    public static void report(final LogItem item) {
        ReportManager manager = getInstance();
        if (manager.context == null || item == null) {
            return;
        }
        // Building the URL here reads the common parameters at report time, not when the thread
        // gets to the event.
        final String url = CommUrlManager.getReportUrl(item);
        manager.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkUtils.send(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报事件
     *
     * @param pft 页面编号
     * @param chn 事件编号
     * @param did 数据 ID，可为 null
     */
    public static void report(String pft, String chn, String did) {
        // did may be null; it is then left out of the URL.
        report(new LogItem(pft, chn, did));
    }

    /**
     * 上报事件（无数据 ID）
     */
    public static void report(String pft, String chn) {
        report(new LogItem(pft, chn));
    }

    /** 同 {@link #report(LogItem)} */
    public static void reportLog(LogItem item) {
        report(item);
    }

    /** 同 {@link #report(String, String, String)} */
    public static void reportEvent(String pft, String chn, String did) {
        report(pft, chn, did);
    }

    /** 同 {@link #report(String, String, String)}，公共参数总是随事件上报 */
    public static void reportWithParams(String pft, String chn, String did) {
        report(pft, chn, did);
    }
}
