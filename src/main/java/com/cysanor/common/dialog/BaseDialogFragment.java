/*
 * Base for the app's dialogs. The constructor sets a no-title style, and onCreateView inflates
 * getLayoutId before calling initView, so subclasses can use findView inside initView. The show
 * overloads tag the fragment with the subclass's simple name. onDismiss forwards to an optional
 * listener after the framework has handled the dismissal.
 */
package com.cysanor.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysanor.common.ResourceIds;
import com.cysanor.common.report.ReportManager;

/**
 * 对话框基类：子类给出布局和初始化方法，界面在 onCreateView 中创建
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private View rootView;
    private DialogInterface.OnDismissListener dismissListener;

    public BaseDialogFragment() {
        setStyle(STYLE_NO_TITLE, ResourceIds.Style.rv3_common_dialog_style);
    }

    /**
     * @return 对话框的布局
     */
    protected abstract int getLayoutId();

    /**
     * 布局创建后调用，在这里查找并初始化控件
     */
    protected abstract void initView(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is assigned before initView runs; calling findView before onCreateView would
        // use a null rootView.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(savedInstanceState);
        return rootView;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Unchecked cast: if the caller's expected type does not match the view, a
        // ClassCastException appears where the result is used.
        return (T) rootView.findViewById(id);
    }

    public void show(Activity activity) {
        // The activity must be a FragmentActivity, or the cast throws.
        show(((FragmentActivity) activity).getSupportFragmentManager());
    }

    public void show(FragmentManager manager) {
        // The tag is the concrete class's simple name, for example ConfirmDialog.
        show(manager, getClass().getSimpleName());
    }

    /**
     * 对话框关闭时通知 listener
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * 上报界面事件
     */
    protected void logEvent(String page, String chn) {
        ReportManager.report(page, chn);
    }
}
