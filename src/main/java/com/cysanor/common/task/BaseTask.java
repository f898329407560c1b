package com.cysanor.common.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cysanor.common.activity.LoadingCapable;
import com.cysanor.common.network.ErrorMsgException;

/**
 * 后台运行任务基础类，继承 AsyncTask，带显示进度条功能
 * 
 *
 */
public abstract class BaseTask extends AsyncTask<Object, Void, Boolean> {

	/** 是否取消本次任务 */
	protected boolean cancelled = false;
	/** 错误信息，在doWork方法中抛出 ErrorMsgException 而设置 */
	protected String errorMsg;
	/** 显示进度是否可以被取消 */
	private boolean cancelable;
	/** 显示进度信息 */
	private String message;
	/** 是否不显示进度 */
	private boolean silent;
	/** 上下文对象，用于显示进度条 */
	private Context context;
	
	/**
	 * 任务被取消时调用
	 */
	protected void handleCancel() {
	    
	}

	/** 构造函数，默认显示可取消的进度 */
	public BaseTask(Context context, String msg) {
		this.context = context;
		this.message = msg;
		this.silent = false;
		this.cancelable = true;
	}

	/**
	 * 构造函数 <br/>
	 * 当 silent == true 时，不显示进度
	 * 
	 * @param context 上下文对象
	 * @param msg 显示信息
	 * @param silent 是否不显示
	 * @param cancelable 是否可以取消
	 */
	public BaseTask(Context context, String msg, boolean silent, boolean cancelable) {
		this.context = context;
		this.silent  = silent;
		this.cancelable = cancelable;
		this.message = msg;
	}

	
	/**
	 * 任务具体执行操作 <br/>
	 * 在后台运行，返回是否成功，运行错误要抛异常
	 * 
	 * @param params 任务需要的参数
	 * @throws ErrorMsgException 产生错误是抛出的异常
	 */
	protected abstract boolean doWork(Object... params) throws ErrorMsgException;

	/**
	 * 任务成功时运行操作，如修改 UI
	 */
	protected abstract void onSuccess();

	/**
	 * 任务失败时运行操作，如用 Toast 显示错误信息等
	 * 
	 * @param errorMsg 任务失败的错误信息
	 */
	protected abstract void onError(String errorMsg);

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (!silent && context instanceof LoadingCapable) {
			((LoadingCapable)context).showLoading(message, cancelable, 
					new CancelListener(this));
		}
		
	}

	@Override
	protected final Boolean doInBackground(Object... params) {
		return runTask(params);
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		handleResult(result);
	}
	
	/**
	 * 运行结果处理
	 * 
	 * @param result doWork 方法运行结果
	 */
	protected final void handleResult(Boolean result) {
		super.onPostExecute(result);
		if (!silent && context instanceof LoadingCapable) {
			((LoadingCapable)context).dismissLoading();
		}
		
		if (cancelled) {
		    handleCancel();
		}
		else if (result) {
			onSuccess();
		}
		else {
			onError(errorMsg);
		}
	}
	
	/**
	 * 运行任务
	 * 
	 * @param params 任务运行需要的参数
	 * @return 任务运行结果，true，成功；false，失败。失败错误信息存储在errorMsg中
	 */
	protected final Boolean runTask(Object... params) {
		Boolean result = false;
		try {
			result = doWork(params);
		}
		catch (ErrorMsgException e) {
			e.printStackTrace();
			this.errorMsg = e.getLocalizedMessage();
		}
		
		return result;
	}

	/**
	 * 获取上下文
	 * 
	 * @return 上下文
	 */
	public Context getContext() {
		return context;
	}

}
