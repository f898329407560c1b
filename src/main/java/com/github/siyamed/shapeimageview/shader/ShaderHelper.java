package com.github.siyamed.shapeimageview.shader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.yqxsdq.siglebook.R;
import com.yqxsdq.siglebook.ResourceIds;

/**
 * 辅助类，主要用于绘制ShapeImageView、用于设置边框、长宽比例、透明度等.
 */
public abstract class ShaderHelper 
{

	/**
	 * 绘制bitmap的画笔
	 */
	protected final Paint shaderPaint;

	/** The paint of border. */
	protected final Paint borderPaint; 
	
	/**
	 * 对BitmapShader进行缩放、移位操作的矩阵
	 */
	protected final Matrix matrix = new Matrix();

	/** Border Width*/
	protected int borderWidth = 0;
	
	/** The color of border. */
	protected int borderColor = Color.BLACK;
	
	/** view width. */
	protected int viewWidth;

	/** view height. */
	protected int viewHeight;

	/** The alpha of border. */
	protected float borderAlpha = 1.0f;
	
	/** whether width and height are forced to be equal. */
	protected boolean square = false;
	
	/** The BitmapShader. */
	protected BitmapShader shader;
	
	/** The Drawable of the shader. */
	protected Drawable drawable;

	/**
	 * 初始化画笔.
	 */
	public ShaderHelper()
	{
		// Border paint only strokes, so borderPaint's width is the border thickness borderWidth set
		// in init(Context, ...).
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);

		shaderPaint = new Paint();
		shaderPaint.setAntiAlias(true);
	}

	/**
	 * 是否为正方形.
	 */
	public boolean isSquare() 
	{
		return square;
	}

	/**
	 * load the attributes of xml to set the border
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public void init(Context context, AttributeSet attrs, int defStyle) 
	{
		if (attrs != null)
		{
			// R's indices count positions within the styleable that aapt builds; ResourceIds lists
			// the same attrs in the same order, so reordering one alone maps the wrong attributes.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.styleable.ShaderImageView, 
					defStyle, 0);

			borderColor = typedArray.getColor(R.styleable.ShaderImageView_siBorderColor, borderColor);
			borderWidth = typedArray.getDimensionPixelSize(R.styleable.ShaderImageView_siBorderWidth, borderWidth);
			borderAlpha = typedArray.getFloat(R.styleable.ShaderImageView_siBorderAlpha, borderAlpha);
			square = typedArray.getBoolean(R.styleable.ShaderImageView_siSquare, square);
			typedArray.recycle();
		}

		borderPaint.setColor(borderColor);
		// borderAlpha runs from 0 to 1 and is turned into a 0 to 255 alpha, e.g. 0.5 gives 127.
		borderPaint.setAlpha((int) (borderAlpha * 255.0f));
		borderPaint.setStrokeWidth(borderWidth);
	}

	/**
	 * 抽象方法：实现子类绘图.
	 *
	 * @param canvas
	 * @param shaderPaint
	 * @param borderPaint
	 */
	public abstract void draw(Canvas canvas, Paint shaderPaint, Paint borderPaint);

	/**
	 * create BitmapShader and draw the shape
	 *
	 * @param canvas
	 * @return
	 */
	public boolean onDraw(Canvas canvas) 
	{
		boolean complete = false;
		if (shader == null)
		{
			// The shader is built lazily at the first draw. While calculateDrawableSizes() yields no
			// bitmap, shader stays null and this retries on every draw.
			createShader();
		}

		// Returns false when nothing was drawn: there is no shader yet or the size is still zero.
		if (shader != null && viewWidth > 0 && viewHeight > 0) 
		{
			draw(canvas, shaderPaint, borderPaint);
			complete = true;
		}

		return complete;
	}

	/**
	 * 设置view的宽度、高度
	 *
	 * @param width
	 * @param height
	 */
	public void onSizeChanged(int width, int height) 
	{
		this.viewWidth = width;
        this.viewHeight = height;
        
        if (isSquare()) 
        {
        	this.viewHeight = this.viewWidth = Math.min(width, height);
		}
		
        // Without a shader there is no bitmap to fit, and createShader() will run
        // calculateDrawableSizes() at the next draw.
        if(shader != null)
        {
        	calculateDrawableSizes();
        }
	}

	/**
	 * 设置BitmapShader矩阵变化后的参数
	 *
	 * @param drawableWidth
	 * @param drawableHeight
	 * @param viewWidth
	 * @param viewHeight
	 * @param scale
	 * @param translateX
	 * @param translateY
	 */
	public abstract void calculate(int drawableWidth, int drawableHeight,
										 float viewWidth, float viewHeight,float scale, float translateX,float translateY);

	/**
	 * 计算缩放尺寸
	 */
	public Bitmap calculateDrawableSizes() 
	{
		float scale;
		float dx = 0;
		float dy = 0;
		
		Bitmap bm = getBitmap();
		if(bm == null) 
		{
			reset();
			return null;
		}

		int bmWidth = bm.getWidth();
		int bmHeight = bm.getHeight();
		if(bmWidth <= 0 || bmHeight <= 0)
		{
			reset();
			return null;
		}
		
		int dwidth = bmWidth;
		int dheight = bmHeight;

		// scale to fit the smallest side and center the other
		float vwidth = Math.round(viewWidth - borderWidth * 2.0f);
		float vheight = Math.round(viewHeight - borderWidth * 2.0f);

		// Cross-multiplied aspect check with no division. If the bitmap is wider, fit its height
		// and centre it horizontally, otherwise the reverse. Example: bitmap 200x100, area 92x92
		// gives scale 0.92 and dx = (100 - 200) / 2 = -50.
		if (dwidth * vheight > dheight * vwidth) 
		{
			scale = vheight / dheight;
			dx = Math.round((vwidth / scale - dwidth) / 2f);
		} 
		else 
		{
			scale = vwidth / dwidth;
            dy = Math.round((vheight / scale - dheight) / 2f);
		}

		matrix.setScale(scale, scale);
		// The pre-translation is in bitmap pixels, applied before scaling. The post-translation
		// shifts by borderWidth view pixels to clear the border.
		matrix.preTranslate(dx, dy);
		matrix.postTranslate(borderWidth, borderWidth);

		calculate(dwidth, dheight, vwidth, vheight, scale, dx, dy);
        
		return bm;
	}

	/**
	 * 设置Drawable.
	 *
	 * @param drawable
	 */
	public final void setDrawable(Drawable drawable)
	{
		this.drawable = drawable;
		// Dropping the shader forces the next draw to rebuild it from the new drawable.
		shader = null;
		shaderPaint.setShader(null);
	}

	/**
	 * 创建BitmapShader
	 */
	protected void createShader() 
	{
		Bitmap bm = calculateDrawableSizes();
		if (bm != null && bm.getWidth() > 0 && bm.getHeight() > 0)
		{
			// CLAMP stretches edge pixels over any area outside the bitmap.
			shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shaderPaint.setShader(shader);
		}
	}

	/**
	 * 重新设置缩放参数，矩阵计算失败时调用该函数.
	 */
	public abstract void reset();

	/**
	 * 获取资源的Bitmap
	 *
	 * @return
	 */
	protected Bitmap getBitmap() 
	{
		Bitmap bm = null;
		if(drawable != null)
		{
			// Only a BitmapDrawable yields a bitmap. Any other drawable gives null, so
			// calculateDrawableSizes() resets and nothing is drawn.
			if(drawable instanceof BitmapDrawable)
			{
				bm = ((BitmapDrawable) drawable).getBitmap();
			}
		}
		return bm;
	}

}
