/*
 * Dialog fragment that shows a new version's description and lets the user start the download.
 * Create it through newInstance, so upgradeInfo is set before initView fills in the text. The
 * right button reports the version change, checks the SD card, clears the restart flag and starts
 * an ApkDownloadTask for the new version code.
 */
package com.cysanor.common.upgrade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.CommonApp;
import com.cysanor.common.ResourceIds;
import com.cysanor.common.dialog.BaseDialogFragment;
import com.cysanor.common.network.CommUrlManager;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.report.LogItem;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.ActivityUtils;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.ToastUtils;

/**
 * 应用升级更新对话框
 * 
 *
 */
public class UpgradeDialog extends BaseDialogFragment implements
		View.OnClickListener {
	
	/** 版本信息 */
	private UpgradeInfo upgradeInfo;

	/**
	 * 创建实例并初始化
	 * 
	 * @param info 版本信息
	 * @return 实例
	 */
	public static UpgradeDialog newInstance(UpgradeInfo info) {
		UpgradeDialog dialog = new UpgradeDialog();
		dialog.setUpgradeInfo(info);
		return dialog;
	}

	private void setUpgradeInfo(UpgradeInfo upgradeInfo) {
		this.upgradeInfo = upgradeInfo;
	}

	@Override
	protected int getLayoutId() {
		return ResourceIds.LayoutRes.common_update_app_dialog_layout;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		View leftBtn = findView(ResourceIds.IdRes.dlg_upgrade_left_btn);
		leftBtn.setOnClickListener(this);
		findView(ResourceIds.IdRes.dlg_upgrade_right_btn).setOnClickListener(this);
		TextView contentView = findView(ResourceIds.IdRes.dlg_upgrade_description_view);
		
		// Without info, the description view keeps its layout text and both buttons stay visible.
		if (upgradeInfo != null) {
			contentView.setText(TextUtils
					.isEmpty(upgradeInfo.getDescription()) ? getActivity().getString(
					ResourceIds.StringRes.find_new_version_no_description)
					: upgradeInfo.getDescription());
			// 类型大于1时隐藏左侧按钮
			if (upgradeInfo.getType() > 1) {
				// Hiding the left button together with its divider leaves only the update button.
				leftBtn.setVisibility(View.GONE);
				findView(ResourceIds.IdRes.dlg_upgrade_btn_line).setVisibility(View.GONE);
			}
		}
	}


	@Override
	public void onClick(View v) {
		// Every click closes the dialog first. Only the right button goes on to report and
		// download.
		dismiss();
		if (v.getId() == ResourceIds.IdRes.dlg_upgrade_right_btn) {// 更新
			if (upgradeInfo != null) {
				LogItem logItem = new LogItem("2008", "4-4");
				logItem.setMsg(CommonParams.getParam
						(CommonParams.ParamType.VERSION_NAME)+ "#" + upgradeInfo.getVersionName());
				ReportManager.report(logItem);
				if (!ActivityUtils.isSdcardAvailable()) {
					ToastUtils.show(CommonApp.getInstance().getString(ResourceIds.StringRes.txt_sdcard_no_use));
				}
				else {
					((CommonApp)CommonApp.getInstance()).clearRestartPending();
					String url = upgradeInfo.getUpdateUrl();
					// When the info carries no URL of its own, the common update URL is used.
					if (TextUtils.isEmpty(url)) {
						url = CommUrlManager.getUpdateUrl();
					}
					LogUtils.debug(UpgradeDialog.class.getSimpleName(), "upgradeInfo.getVcode() ==" + upgradeInfo.getVersionCode() + "url" + url);
					// The version code is passed to the download task as a string, and the URL
					// goes in as the execute parameter.
					new ApkDownloadTask(upgradeInfo.getVersionCode() + "")
					.execute(url);
				}
			}
		}
	}
}
