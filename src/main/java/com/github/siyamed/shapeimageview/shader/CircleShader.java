package com.github.siyamed.shapeimageview.shader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 圆形辅助类，提供圆形的ImageView以及带边框的圆形.
 */
public class CircleShader extends ShaderHelper 
{

	/** border center. */
	private float borderCenter;
	
	/** border radius. */
	private float borderRadius;
	
	/** image radius. */
	private int imageRadius;
	
	/** image center x. */
	private float imageCenterX;
	
	/** image center y. */
	private float imageCenterY;

	/**
	 * 加载xml属性，圆形总是正方形.
	 */
	@Override
	public void init(Context context, AttributeSet attrs, int defStyle) {
		// Runs before square is set, so the next line overrides whatever the XML gave for squaring.
		super.init(context, attrs, defStyle);
		// Always square: ShaderHelper.onSizeChanged then uses the smaller side for both, e.g. 200x150
		// becomes 150x150.
		square = true;
	}

	/**
	 * 绘制边框圆以及图片圆.
	 */
	@Override
	public void draw(Canvas canvas, Paint shaderPaint, Paint shaderHelperBorderPaint) 
	{
		canvas.drawCircle(borderCenter, borderCenter, borderRadius, shaderHelperBorderPaint);

		canvas.save();
		// The image circle is given in bitmap pixels; matrix maps it into view coordinates.
		canvas.concat(matrix);
		canvas.drawCircle(imageCenterX + 0.5f, imageCenterY + 0.5f, imageRadius, shaderPaint);
		canvas.restore();
	}

	/**
	 * 设置view的宽度、高度，并计算边框圆心和半径.
	 */
	@Override
	public void onSizeChanged(int width, int height) 
	{
		super.onSizeChanged(width, height);

		borderCenter = Math.round(viewWidth / 2f);
		// The stroke is centred on the circle, so half of it falls inside. For example, width 100
		// and borderWidth 4 give floor(96 / 2) - 1 = 47.
		borderRadius = (float) (Math.floor((viewWidth - borderWidth) / 2f) - 1);
	}

	/**
	 * 设置BitmapShader矩阵变化后的参数.
	 */
	@Override
	public void calculate(int drawableWidth, int drawableHeight, float viewWidth, float viewHeight, float scale, float translateX, float translateY) 
	{
		// image bounds
		imageCenterX = Math.round(drawableWidth / 2f);
		imageCenterY = Math.round(drawableHeight / 2f);
		imageRadius = Math.round(viewWidth / scale / 2 + 0.5f);
	}

	/**
	 * 重置图片圆心和半径.
	 */
	@Override
	public void reset() 
	{
		imageRadius = 0;
		imageCenterX = 0;
		imageCenterY = 0;
	}

}
