/*
 * Loading dialog that keeps its message, key listener and cancel listener in fields, so they can
 * be set before or after the view and the Dialog exist. setMessage and setOnKeyListener apply at
 * once when possible, and initView and onCreateDialog apply any stored value later. A showing flag
 * is set by show(Activity), cleared by dismiss and onDismiss, and read by isShowing.
 */
package com.cysanor.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.cysanor.common.ResourceIds;

/**
 * 加载框：转圈加提示文字，可设置是否可取消；显示中也可以更新文字
 */
public class LoadingDialog extends BaseDialogFragment {
    private TextView messageView;
    private String message;
    private boolean showing;
    private DialogInterface.OnKeyListener onKeyListener;
    private DialogInterface.OnCancelListener onCancelListener;

    public static LoadingDialog newInstance() {
        LoadingDialog dialog = new LoadingDialog();
        // Replaces the style set by the base constructor with a borderless one.
        dialog.setStyle(STYLE_NO_TITLE, ResourceIds.Style.dialog_noboder);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutRes.common_loading_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        messageView = findView(ResourceIds.IdRes.v_loading_main);
        messageView.setText(message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(onKeyListener);
        return dialog;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        onKeyListener = listener;
        if (getDialog() != null) {
            getDialog().setOnKeyListener(listener);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Only stored here; onCancel forwards to it after the framework has handled the cancel.
        onCancelListener = listener;
    }

    public void setMessage(String text) {
        message = text;
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    /**
     * Only show(Activity) sets the flag; the inherited show(FragmentManager) overload leaves it
     * false.
     */
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show(Activity activity) {
        showing = true;
        super.show(activity);
    }

    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also cleared here, so the flag drops when the dialog closes without this class's
        // dismiss() being called.
        showing = false;
        super.onDismiss(dialog);
    }
}
