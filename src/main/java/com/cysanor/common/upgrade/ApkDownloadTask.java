/*
 * Downloads an upgrade package with AsyncTask: doInBackground streams the first URL into a temp
 * file and moves it to the final apk path when complete, while the main-thread callbacks drive a
 * loading dialog on the top activity. Both paths come from UpgradeChecker using the version and
 * the cnid read at construction. onPreExecute shows the dialog at 0%, each progress value re-shows
 * it with the new percentage, and onPostExecute installs the apk or shows a failure toast.
 */
package com.cysanor.common.upgrade;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.StoragePaths;
import com.cysanor.common.activity.LoadingCapable;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.FileUtils;
import com.cysanor.common.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 应用升级后台异步下载类
 * 
 *
 */
public class ApkDownloadTask extends AsyncTask<String, Integer, Boolean> {

	/** 版本号 */
	private String version;
	
	/** cnid */
	private String cnid;
	
	/**
	 * 构造函数
	 * 
	 * @param version 版本号
	 */
	public ApkDownloadTask(String version) {
		this.version = version;
		// cnid is read once here, so the paths stay the same even if the channel value changes
		// during the download.
		cnid = CommonParams.getParam(CommonParams.ParamType.CNID);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return download(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onDownloadFinished(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		onProgress(values);
	}

	/**
	 * 下载文件
	 * 
	 * @param params 升级包下载 URL，仅仅第一个会被处理
	 * 
	 * @return 下载是否成功
	 */
	protected Boolean download(String... params) {
		File file = new File(UpgradeChecker.getApkPath(version, cnid));
		if (file.exists() && file.isFile()) {
			// An existing final apk counts as success without any network request.
			return true;
		}
		
		boolean result = true;
		String param = params[0];
		publishProgress(0);

		Log.d("KT", "url:" + param);
		InputStream is = null;
		FileOutputStream fos = null;
		long current = 0;
		try {
			URL url = new URL(param);
			URLConnection urlconn = url.openConnection();
			urlconn.setConnectTimeout(5000);
			urlconn.setReadTimeout(5000);
			urlconn.connect();

			is = urlconn.getInputStream();
			// getContentLength returns -1 when the length is unknown; then no intermediate
			// progress is published.
			long total = urlconn.getContentLength();
			
			File dir = new File(StoragePaths.downloadDir + "/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			File tempFile = new File(UpgradeChecker.getTempApkPath(version, cnid));
			if (tempFile.exists()) {
				// Any earlier partial file is discarded, so each download starts from byte 0.
				tempFile.delete();
			}
			tempFile.createNewFile();
			
			fos = new FileOutputStream(tempFile);
			byte[] buffer = new byte[1024];
			int len = 0;
			while (!isCancelled()) {
				// The loop ends at end of stream or when the task is cancelled.
				if ((len = is.read(buffer)) > 0) {
					current += len;
					fos.write(buffer, 0, len);
					if (total > 0) {
						// The product is computed in long before the cast, e.g. 524288 of 1048576
						// bytes gives 50.
						publishProgress((int) ((current * 100) / total));
					}
				} else {
					break;
				}
			}

			fos.flush();
			fos.close();
			is.close();
			
			// 下载完整后将临时文件转为正式文件；长度未知时读到结尾即完整
			if (current == total || (total < 0 && !isCancelled())) {
				FileUtils.moveFile(UpgradeChecker.getTempApkPath(version, cnid),
						UpgradeChecker.getApkPath(version, cnid));
			} else {
				result = false;
			}
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		} catch (Exception e) {
			result = false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 显示下载进度为100%
		publishProgress(100);
		
		return result;
	}

	/**
	 * 文件下载完后调用，用于下载完成后处理，如关闭对话框，进行安装等
	 * 
	 * @param result 下载结果，成功为TRUE <br/>
	 * 成功安装下载的应用，否则显示下载错误
	 */
	protected void onDownloadFinished(Boolean result) {
		Activity act = ((CommonApp)CommonApp.getInstance()).getTopActivity();
		// Nothing is shown, installed or reported when the top activity is missing or does not
		// implement LoadingCapable.
		if (act != null && act instanceof LoadingCapable) {
			LoadingCapable activity = (LoadingCapable)act;
			activity.dismissLoading();
			if (!isCancelled()) {
				if (result) {
					ActivityUtils.installApk(act, Uri.fromFile(
							new File(UpgradeChecker.getApkPath(version, cnid))));
				}
				else {
					ToastUtils.show(act.getString(ResourceIds.StringRes.cmmn_upgrade_fail));
				}
			}
			else {
				// On cancellation the partial temp file is removed instead of installing anything.
				File f = new File(UpgradeChecker.getTempApkPath(version, cnid));
				if (f.exists() && f.isFile()) {
					f.delete();
				}
			}
		}
	}

	@Override
	protected void onPreExecute() {
		Activity act = ((CommonApp)CommonApp.getInstance()).getTopActivity();
		if (act != null && act instanceof LoadingCapable) {
			LoadingCapable activity = (LoadingCapable)act;
			activity.showLoading(act.getString(
					ResourceIds.StringRes.cmmn_upgrade_downloading, 0 + "%"), true
					, new DownloadCancelListener(this));
		}
	}

	/**
	 * 更新下载进度显示
	 * 
	 * @param values 进度值
	 */
	protected void onProgress(Integer... values) {
		Activity act = ((CommonApp)CommonApp.getInstance()).getTopActivity();
		if (act != null && act instanceof LoadingCapable) {
			LoadingCapable activity = (LoadingCapable)act;
			// showLoading is called again for each progress value, with the percentage appended as
			// text such as 50%.
			activity.showLoading(act.getString(
					ResourceIds.StringRes.cmmn_upgrade_downloading, 
					values[0] + "%"), true, new ProgressCancelListener(this));
		}
	}
}
