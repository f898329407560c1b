/*
 * Runs background requests one at a time on a single worker thread and keeps their futures so
 * queued ones can be cancelled together. execute prunes finished futures before adding a new one.
 * All list access is synchronized on the singleton.
 */
package com.ixneren.readerapi.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 接口请求队列：账户、用户书籍等请求在一个后台线程上依次执行
 */
public class RequestManager {

    private static RequestManager instance;

    /**
     * One thread, so requests run in the order submitted and never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Future<?>> pending = new ArrayList<Future<?>>();

    private RequestManager() {
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * 请求排入队列
     *
     * @return 请求的 Future，被取消或执行完时 isDone()
     */
    public synchronized Future<?> execute(Runnable request) {
        // Dropping done futures here keeps the list from growing with every request.
        Iterator<Future<?>> it = pending.iterator();
        while (it.hasNext()) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        Future<?> future = executor.submit(request);
        pending.add(future);
        return future;
    }

    /**
     * 取消还没开始执行的请求；正在执行的请求照常完成
     */
    public synchronized void cancelPendingRequests() {
        for (Future<?> future : pending) {
            // cancel(false) leaves a running request to finish. Cancelled futures report isDone,
            // so callers such as ApiRequestManager can queue again.
            future.cancel(false);
        }
        pending.clear();
    }
}
