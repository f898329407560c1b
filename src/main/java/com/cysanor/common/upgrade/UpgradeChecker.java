/*
 * Asks the server for the latest app version on a background AsyncTask and offers the upgrade
 * dialog on the screen that started the check. checkNewVersion records the top activity and the
 * silent flag, shows loading when not silent, and keeps at most one CheckVersionTask. That task
 * first applies the sync intervals from the server, then fetches version info. onVersionChecked
 * reports the outcome by toast and MessageCenter message, then resets checkTask, activityName and
 * silent on every path.
 */
package com.cysanor.common.upgrade;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.StoragePaths;
import com.cysanor.common.activity.LoadingCapable;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.network.ErrorMsgException;
import com.cysanor.common.network.HttpUtils;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步检查是否有新版本更新
 * 
 *
 */
public class UpgradeChecker {

    /** 日志输出 TAG */
	private static final String TAG = UpgradeChecker.class.getSimpleName();

	/**
	 * 下载应用升级包的保存文件路径
	 * 
	 * @param fileName 版本名称或版本号
	 * @param cnid CNID
	 * @return 保存文件路径
	 */
	public static String getApkPath(String fileName,String cnid) {
		// Example: cnid "A1" and fileName "2.0" give downloadDir + "/A1_2.0.apk".
		return StoragePaths.downloadDir 
				+ "/"+cnid+"_" + fileName + ".apk";
	}
	
	/**
	 * 临时保存文件，下载完成后，转为正式文件
	 * 
	 * @param fileName 版本名称或版本号
	 * @param cnid CNID
	 * @return 保存文件路径
	 */
	public static String getTempApkPath(String fileName,String cnid) {
		// The temp file sits beside the final file with ".tmp" appended, e.g. A1_2.0.apk.tmp.
		return getApkPath(fileName,cnid) + ".tmp";
	}
	
	/**
	 * 异步检查最新版本任务
	 * 
	 *
	 */
	class CheckVersionTask extends AsyncTask<Void, Void, UpgradeInfo> {
		
		/** 错误信息，如取服务器数据是抛出的异常信息 */
		private String errorMsg;

		/**
		 * Runs on a background thread. Its result reaches onVersionChecked on the main thread
		 * unless the task was cancelled.
		 */
		@Override
		protected UpgradeInfo doInBackground(Void... params) {
			return fetchVersionInfo(params);
		}

		@Override
		protected void onPostExecute(UpgradeInfo result) {
			onVersionChecked(result);
		}

		/**
		 * 从服务器取版本信息
		 * 
		 * @param params 未使用
		 * @return 版本信息、升级日志等信息
		 */
		protected UpgradeInfo fetchVersionInfo(Void... params) {
			// Any APK already saved under the installed version name and CNID is deleted before
			// the check.
			String appName = CommonParams.getParam(CommonParams.ParamType.VERSION_NAME);
			String cnid = CommonParams.getParam(CommonParams.ParamType.CNID);
			File file = new File(UpgradeChecker.getApkPath(appName,cnid));
			if (file.exists() && file.isFile()) {
				file.delete();
			}
			
			UpgradeInfo result = null;
			try {
				// Cancellation is checked before each of the two network requests, so a cancelled
				// check skips whatever is left.
				if (!isCancelled()) {
				    try {
				        // If the sync config fails with ErrorMsgException, this is only logged.
				        // The version request still runs.
				        SyncConfig config = requestSyncConfig();
				        if (config != null) {
				        	((CommonApp)CommonApp.getInstance())
				        	.setReportInterval(config.shelfSyncInterval);
				        	((CommonApp)CommonApp.getInstance())
				        	.setUploadInterval(config.expiredDataSyncInterval);
				        	
				        }
				    }
				    catch (ErrorMsgException e) {
				        e.printStackTrace();
				    }
				    
				    if (!isCancelled()) {
				        result = UpgradeChecker.this.requestVersionInfo();
				    }
				}
			}
			catch (Exception e) {
                // Any other failure, including the ErrorMsgException from requestVersionInfo, ends
                // with a null result. The message is kept for the failure toast.
                errorMsg = e.getMessage();
                e.printStackTrace();
                result = null;
			}
				
			return result;

		}

		/**
		 * 检测到的版本进行相应的处理
		 * 
		 * @param info 版本信息
		 */
		protected void onVersionChecked(UpgradeInfo info) {
			// Closes the loading view opened by checkNewVersion, if the top activity supports one.
			CommonApp app = (CommonApp)CommonApp.getInstance();
			Activity act = app.getTopActivity();
			if (act != null && act instanceof LoadingCapable) {
				((LoadingCapable)act).dismissLoading();
			}
			
			// A cancelled check only resets state and shows nothing.
			if (isCancelled()) {
			    checkTask = null;
			    activityName = null;
			    silent = true;
			}
			else if (act == null 
					|| !act.getLocalClassName().equals(activityName)
					|| !app.isAppForeground()) {
				// 界面已切换或应用不在前台，不做处理
			}
			else if (info == null) {
				// Null info means the check failed. The error, or a generic failure text when it
				// is empty, is toasted only when not silent. The restart flag is cleared and
				// message 4098 is sent either way.
				if (!silent) {
					if(TextUtils.isEmpty(errorMsg)){
						errorMsg = act.getString(ResourceIds.StringRes.cmmn_check_version_fail);
					}
					ToastUtils.show(errorMsg);
				}
				
				app.clearRestartPending();
				
				Message msg = Message.obtain();
				msg.what = 4098;
				MessageCenter.sendMessage(msg);
			}
			else if (info.getVersionCode() <= Integer.parseInt(CommonParams
					.getParam(CommonParams.ParamType.VERSION))) {
				// The server version code is not above the installed VERSION, e.g. server 12
				// against installed 12, so no upgrade is offered.
				if (!silent) {
					ToastUtils.show(act.getString(ResourceIds.StringRes.cmmn_is_new_version));
				}
				
				app.clearRestartPending();
				
                Message msg = Message.obtain();
                msg.what = 4098;
                MessageCenter.sendMessage(msg);
			}
			else {
				// A newer version sets restart pending and posts 4097. The top activity is read
				// again after posting, and the dialog appears only if the starting screen is still
				// on top and the app is in the foreground.
				app.setRestartPending(true);

				Message msg = Message.obtain();
				msg.what = 4097;
				MessageCenter.sendMessage(msg);
				
				act = app.getTopActivity();
				if (act != null && act.getLocalClassName().equals(activityName) 
						&& app.isAppForeground()) {
					showUpgradeDialog(act, info);
				}
			}
			// Runs after every branch, so the next checkNewVersion starts a new task and silent
			// returns to its default of true.
			checkTask = null;
			activityName = null;
			silent = true;
		}
	}

	/** 实例 */
	private static UpgradeChecker instance;
	/** 检测最新版本任务 */
	CheckVersionTask checkTask;
	/** 发起检测时所在界面的名称 */
	private String activityName;
	/** 静默运行标识，不显示进度及结果提示 */
	private boolean silent = true;

	/**
	 * 获取实例
	 * 
	 * @return 实例
	 */
	public synchronized static UpgradeChecker getInstance() {
		if (instance == null) {
			instance = new UpgradeChecker();
		}
		return instance;
	}
	
	/**
	 * 构造方法
	 */
	private UpgradeChecker() {

	}

	/**
	 * 从服务器检测最新版本
	 */
	public void checkNewVersion(boolean silence) {
		// silent and activityName are shared with a running task, which reads them in
		// onVersionChecked.
		silent = silence;
		LogUtils.info(TAG, "checkNewVersion silence:" + silent);
		
		Activity act = ((CommonApp)CommonApp.getInstance()).getTopActivity();
		if (act != null) {
		    activityName = act.getLocalClassName();
		}
		
		if (!silent) {
			LogUtils.info(TAG, "checkNewVersion act:" + act);
			if (act != null && act instanceof LoadingCapable 
					&& ((CommonApp)CommonApp.getInstance()).isAppForeground()) {
				((LoadingCapable)act).showLoading(act.getString(
						ResourceIds.StringRes.cmmn_check_upgrade), true
						, new VersionCheckCancelListener(this));
			}
		}
		
		// While a check is running, a second call only updates silent and activityName. The
		// running task then reports using those new values.
		if (checkTask == null) {
		    checkTask = new CheckVersionTask();
		    checkTask.execute();
		}
		
	}

	

	/**
	 * 解析版本信息
	 * 
	 * @param json 服务器返回的JSON数据
	 * 
	 * @return 版本信息
	 * @throws JSONException json异常
	 * @throws ErrorMsgException 已知异常
	 */
	private UpgradeInfo parseVersionInfo(String json) throws JSONException,
			ErrorMsgException {
		
		LogUtils.info(TAG, "getJSONVersionInfo JStr = " + json);
		UpgradeInfo info = new UpgradeInfo();

		JSONObject obj = new JSONObject(json);
		// error_code "0" means success, and any other code throws with the server's msg. Missing
		// data fields fall back to 0 or an empty string through optInt and optString.
		if ("0".equals(obj.optString("error_code"))) {
			JSONObject dataObj = obj.getJSONObject("data");
			if (dataObj != null) {
				info.setVersionCode(dataObj.optInt("versionCode"));
				info.setType(dataObj.optInt("type"));
				info.setDescription(dataObj.optString("description"));
				info.setVersionName(dataObj.optString("versionName"));
			}
		} else {
			throw new ErrorMsgException(obj.optString("msg"));
		}

		return info;
	}

	/**
	 * 从服务器获取版本信息
	 * 
	 * @return 版本信息
	 * @throws java.lang.Exception 异常
	 */
	protected UpgradeInfo requestVersionInfo() throws Exception {
		UpgradeInfo result = null;
		try {
			String responseBody = HttpUtils
					.get(CommUrlManager.getVersionInfoUrl());
			result = parseVersionInfo(responseBody);
		}
		catch (UnknownHostException e) {
			throw new ErrorMsgException(CommonApp.getInstance()
					.getString(ResourceIds.StringRes.txt_server_no_use));
		}
		catch (IOException e) {
			throw new ErrorMsgException(CommonApp.getInstance()
					.getString(ResourceIds.StringRes.txt_io_error));
		}
		catch (JSONException e) {
			e.printStackTrace();
			throw new ErrorMsgException(CommonApp.getInstance()
					.getString(ResourceIds.StringRes.txt_data_format_error));
		}

		return result;
	}
	
	/**
	 * Holds the two sync intervals read from the server. Their unit is not fixed here.
	 */
	private static class SyncConfig {
		/** 书架同步间隔 */
		public long shelfSyncInterval;
		/** 过期数据同步间隔 */
		public long expiredDataSyncInterval;
	}
	
	/**
	 * 从服务器获取同步信息
	 * 
	 * @return 同步信息
	 */
	public SyncConfig requestSyncConfig() throws ErrorMsgException {
	    // An IOException yields null, so the caller skips applying the intervals. Bad JSON
	    // surfaces as ErrorMsgException.
	    SyncConfig result = null;
	    try {
	        String responseBody = HttpUtils
	                .get(CommUrlManager
	                .getSyncConfigData());
	        result = parseSyncConfig(responseBody);
	    }
	    catch (IOException e) {
	        e.printStackTrace();
	    }
	    
	    return result;
	}

	/**
	 * 显示应用更新对话框
	 * 
	 * @param activity 上下文
	 * @param upgradeInfo 更新信息
	 */
	public void showUpgradeDialog(Activity activity, UpgradeInfo upgradeInfo) {
		// Nothing is shown when either argument is null or the activity is finishing.
		if (activity == null || upgradeInfo == null || activity.isFinishing()) {
			return;
		}

		UpgradeDialog dialog = UpgradeDialog.newInstance(upgradeInfo);
		dialog.show(activity);
	}

	/** 同 {@link #showUpgradeDialog(Activity, UpgradeInfo)} */
	public void show(Activity activity, UpgradeInfo upgradeInfo) {
		showUpgradeDialog(activity, upgradeInfo);
	}
	
	/**
     * 解析服务器返回的同步数据
     * 
     * @param json JSON格式数据
     * @return 同步信息
     * @throws ErrorMsgException 已知异常
     */
    private SyncConfig parseSyncConfig(String json) throws ErrorMsgException {
        SyncConfig result = null;
         
        JSONObject obj;
        try {
            obj = new JSONObject(json);
            if ("0".equals(obj.optString("error_code"))) {
                result = new SyncConfig();
                    
                // Each missing key defaults to 1440. A non-zero error_code leaves the result null.
                result.shelfSyncInterval = obj.optLong("shelf_sync_interval", 1440);
                result.expiredDataSyncInterval = obj.optLong("expired_data_sync_interval", 1440);
            }
        }
        catch (JSONException e1) {
            e1.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        }
    
        return result;
    }
}
