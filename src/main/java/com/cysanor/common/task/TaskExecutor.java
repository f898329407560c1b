/*
 * Holds one process-wide pool of eight threads that runs AsyncTasks and plain Runnables.
 * getInstance creates it lazily under a lock. shutdown stops running work and clears the static
 * instance, so a later getInstance builds a fresh pool.
 */
package com.cysanor.common.task;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程管理器 <br/>
 * 封装了 ExecutorService，统一用一个线程池执行 AsyncTask
 * 
 */
public class TaskExecutor {

	/**
	 * 线程池
	 */
	private ExecutorService threadPool;

	/** 实例 */
	private static TaskExecutor instance = null;

	/**
	 * 获取实例
	 * 
	 */
	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}

		return instance;
	}

	/** 构造函数 */
	private TaskExecutor() {
		threadPool = Executors.newFixedThreadPool(8, new TaskThreadFactory(this));
	}

	/**
	 * 线程池提交任务
	 * 
	 * @param task
	 *            AsyncTask
	 * @param params
	 *            参数
	 * @param <T>
	 *            参数类型
	 */
	public <T> void execute(AsyncTask task, T... params) {
		if (task != null) {
			// executeOnExecutor runs the task on this pool rather than on AsyncTask's default
			// executor. A null task is ignored.
			task.executeOnExecutor(threadPool, params);
		}
	}

	/**
	 * 线程池提交任务
	 */
	public void execute(Runnable task) {
		threadPool.execute(task);
	}

	/**
	 * 关闭线程池
	 */
	public void shutdown() {
		if (threadPool != null && !threadPool.isShutdown() && !threadPool.isTerminated()) {
			threadPool.shutdownNow();
		}

		// Clearing both references lets the next getInstance call start over with a new pool.
		threadPool = null;
		instance = null;
	}

}
