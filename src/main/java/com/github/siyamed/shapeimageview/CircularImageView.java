/*
 * An ImageView whose measuring, sizing and drawing go through a CircleShader created in its
 * constructor. onMeasure makes the view square when the shader says so, size changes and new
 * drawables are passed on to the shader, and onDraw falls back to normal ImageView drawing when
 * the shader's onDraw returns false.
 */
package com.github.siyamed.shapeimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.github.siyamed.shapeimageview.shader.CircleShader;

/**
 * 圆形图片（侧边栏头像）：由圆形辅助类 CircleShader 绘制，边框取 ShaderImageView 属性
 */
public class CircularImageView extends ImageView {
    private CircleShader shader;

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shader = new CircleShader();
        // The shader reads the same XML attributes as the view, with default style 0.
        shader.init(context, attrs, 0);
        // Any drawable from XML was applied during the ImageView constructor, before the shader
        // existed, so it is handed over here.
        shader.setDrawable(getDrawable());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (shader.isSquare()) {
            // The smaller measured side wins; for example, 200 by 150 becomes 150 by 150.
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        shader.onSizeChanged(w, h);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时会先调到这里，那时 shader 还没有建
        if (shader != null) shader.setDrawable(getDrawable());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shader.onDraw(canvas)) super.onDraw(canvas);
    }
}
