package com.github.siyamed.shapeimageview.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 圆形辅助类，提供圆形的ImageView以及带边框的圆形.
 */
public class a extends b 
{

	/** border center. */
	private float l;
	
	/** border radius. */
	private float o;
	
	/** image radius. */
	private int p;
	
	/** image center x. */
	private float m;
	
	/** image center y. */
	private float n;

	/**
	 * 加载xml属性，圆形总是正方形.
	 */
	@Override
	public void a(Context context, AttributeSet attrs, int defStyle) {
		// Runs before f is set, so the next line overrides whatever the XML gave for squaring.
		super.a(context, attrs, defStyle);
		// Always square: b.a(width, height) then uses the smaller side for both, e.g. 200x150
		// becomes 150x150.
		f = true;
	}

	/**
	 * 绘制边框圆以及图片圆.
	 */
	@Override
	public void a(Canvas canvas, Paint shaderPaint, Paint shaderHelperBorderPaint) 
	{
		canvas.drawCircle(l, l, o, shaderHelperBorderPaint);

		canvas.save();
		// The image circle is given in bitmap pixels; k maps it into view coordinates.
		canvas.concat(k);
		canvas.drawCircle(m + 0.5f, n + 0.5f, p, shaderPaint);
		canvas.restore();
	}

	/**
	 * 设置view的宽度、高度，并计算边框圆心和半径.
	 */
	@Override
	public void a(int width, int height) 
	{
		super.a(width, height);

		l = Math.round(a_4 / 2f);
		// The stroke is centred on the circle, so half of it falls inside. For example, width 100
		// and d 4 give floor(96 / 2) - 1 = 47.
		o = (float) (Math.floor((a_4 - d) / 2f) - 1);
	}

	/**
	 * 设置BitmapShader矩阵变化后的参数.
	 */
	@Override
	public void a(int drawableWidth, int drawableHeight, float viewWidth, float viewHeight, float scale, float translateX, float translateY) 
	{
		// image bounds
		m = Math.round(drawableWidth / 2f);
		n = Math.round(drawableHeight / 2f);
		p = Math.round(viewWidth / scale / 2 + 0.5f);
	}

	/**
	 * 重置图片圆心和半径.
	 */
	@Override
	public void a() 
	{
		p = 0;
		m = 0;
		n = 0;
	}

}
