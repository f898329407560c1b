/*
 * A download confirmation dialog: the factory stores a callback and an optional formatted size,
 * and initView fills the shared alert layout with a title, a message and a "download" right
 * button. Either button closes the dialog, but only the right button then calls onConfirm, so the
 * left button acts as cancel.
 */
package com.cysanor.common.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;

/**
 * 下载确认对话框：显示文件大小（已知时），点击"下载"后回调 OptionCallback
 */
public class OptionDialog extends BaseDialogFragment implements View.OnClickListener {

    public interface OptionCallback {
        void onConfirm();
    }

    private OptionCallback callback;
    private String fileSize;

    /**
     * @param fileSize 格式化后的文件大小，未知时为 null
     */
    public static OptionDialog newInstance(OptionCallback callback, String fileSize) {
        OptionDialog dialog = new OptionDialog();
        dialog.callback = callback;
        dialog.fileSize = fileSize;
        return dialog;
    }

    /** 同 newInstance */
    public static OptionDialog create(OptionCallback callback, String fileSize) {
        return newInstance(callback, fileSize);
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutRes.common_dlg_alert_dialog_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ((TextView) findView(ResourceIds.IdRes.alert_title_view)).setText(ResourceIds.StringRes.cmmn_check_download);
        String message = getString(ResourceIds.StringRes.comm_download_tip3);
        // With a fileSize such as "12 MB" the message becomes the formatted size line, a newline,
        // then the download tip; with null only the tip is shown.
        if (fileSize != null) {
            message = getString(ResourceIds.StringRes.cmmn_download_file_size, fileSize) + "\n" + message;
        }
        ((TextView) findView(ResourceIds.IdRes.alert_msg_view)).setText(message);
        ((TextView) findView(ResourceIds.IdRes.alert_right_btn)).setText(ResourceIds.StringRes.cmmn_download);
        findView(ResourceIds.IdRes.alert_left_btn).setOnClickListener(this);
        findView(ResourceIds.IdRes.alert_right_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first for both buttons; with a null callback the right button only
        // closes the dialog.
        dismiss();
        if (v.getId() == ResourceIds.IdRes.alert_right_btn && callback != null) {
            callback.onConfirm();
        }
    }
}
