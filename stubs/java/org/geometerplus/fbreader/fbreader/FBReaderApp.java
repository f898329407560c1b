/*
 * Stand-in for FBReader's FBReaderApp (reader engine, not served): the reader application of one
 * reading screen: its activity, its one view (FBView) and the open book's model.
 */
package org.geometerplus.fbreader.fbreader;

import android.view.View;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidActivity;

public class FBReaderApp extends ZLApplication {
    private final ZLAndroidActivity myActivity;
    public final FBView BookTextView;
    /** 打开的书，由阅读器（BookReader）创建时设置 */
    public BookModel Model;
    /** 阅读菜单的首页/末页按钮；界面可换成自己的按钮 */
    public View FirstPageButton;
    public View LastPageButton;

    public FBReaderApp(ZLAndroidActivity activity) {
        myActivity = activity;
        BookTextView = new FBView(activity);
        FirstPageButton = new View(activity);
        LastPageButton = new View(activity);
    }

    @Override
    public ZLAndroidActivity getAppContext() {
        return myActivity;
    }

    public FBView getViewWidget() {
        return BookTextView;
    }

    public FBView getTextView() {
        return BookTextView;
    }

    public FBView getCurrentView() {
        return BookTextView;
    }

    public void closeWindow() {
        myActivity.finish();
    }
}
