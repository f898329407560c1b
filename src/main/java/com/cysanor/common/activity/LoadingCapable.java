/*
 * Contract a screen implements so that background work can show its loading dialog, change the
 * dialog's text or cancel behaviour, close it, and ask whether one is showing.
 */
package com.cysanor.common.activity;

import android.content.DialogInterface;

/**
 * 能显示加载框的界面，后台任务通过它显示或关闭宿主的加载框
 */
public interface LoadingCapable {
    void showLoading();

    void showLoading(String text);

    void showLoading(String text, boolean cancelable, DialogInterface.OnCancelListener listener);

    void dismissLoading();

    boolean isShowingLoading();
}
