/*
 * Stand-in for FBReader's text view and view widget (reader engine, not served): a plain scrolling
 * view showing the current chapter's text, or a message in its place. No pages, no page turns.
 */
package org.geometerplus.fbreader.fbreader;

import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysanor.common.utils.ToastUtils;
import com.ixneren.readerapi.entity.Chapter;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * 阅读视图：滚动显示当前章节的正文
 */
public class FBView extends ScrollView {
    private final TextView myTextView;
    private String myChapterId;

    public FBView(Context context) {
        super(context);
        myTextView = new TextView(context);
        addView(myTextView);
    }

    /** 显示一章（模型为 null 时为空白），回到顶部；在主线程调用 */
    public void showModel(String chapterId, ZLTextModel model) {
        myChapterId = chapterId;
        myTextView.setText(model != null ? model.getText() : "");
        scrollTo(0, 0);
    }

    /** 简易视图不预读页面，无事可停 */
    public void stopPendingLoadPageData() {
    }

    /** 以出错信息代替正文 */
    public void initErrorInfo(String message) {
        myTextView.setText(message);
    }

    /** 未下载的章节：显示章节名 */
    public void initChapterTips(String bookId, Chapter chapter, boolean hasContentInfo) {
        myChapterId = chapter.getId();
        myTextView.setText(chapter.getName());
    }

    public void toastFirstPage() {
        ToastUtils.show("已经是第一页了");
    }

    public String getCurrentChapterId() {
        return myChapterId;
    }

    /** 简易视图没有页眉页脚提示 */
    public void resetTips() {
    }

    public void repaintForcely() {
        invalidate();
    }
}
