/*
 * Names each thread after the executor's runtime class plus a counter, e.g. TaskExecutor-1,
 * TaskExecutor-2; synchronization keeps the numbers unique.
 */
package com.cysanor.common.task;

import java.util.concurrent.ThreadFactory;

/**
 * TaskExecutor 线程池的线程工厂，线程按序号命名
 */
class TaskThreadFactory implements ThreadFactory {
    private final TaskExecutor executor;
    private int count;

    TaskThreadFactory(TaskExecutor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized Thread newThread(Runnable r) {
        return new Thread(r, executor.getClass().getSimpleName() + "-" + (++count));
    }
}
