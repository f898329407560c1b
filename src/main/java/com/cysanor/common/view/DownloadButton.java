/*
 * A TextView that paints a translucent dark rectangle over the left part of its width, in
 * proportion to downloaded/total. The rectangle is drawn before the text, so it sits above the
 * background but under the text.
 */
package com.cysanor.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 下载按钮：文字为下载操作（安装、暂停、继续…），背景上按下载进度画出已完成的部分
 */
public class DownloadButton extends TextView {

    private final Paint paint = new Paint();
    private long downloaded;
    private long total;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(80, 0, 0, 0));
    }

    /**
     * 设置进度，total 未知（0）时不画进度
     */
    public void setProgress(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (total > 0 && downloaded > 0) {
            // The width is computed in long arithmetic, and downloaded is capped at total, so the
            // bar never exceeds the full width; for example, width 200 with 30 of 120 gives a
            // 50-pixel bar.
            canvas.drawRect(0, 0, getWidth() * Math.min(downloaded, total) / total, getHeight(), paint);
        }
        super.onDraw(canvas);
    }
}
