package com.github.siyamed.shapeimageview.a;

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

import com.yqxsdq.siglebook.ResourceIds;

/**
 * 辅助类，主要用于绘制ShapeImageView、用于设置边框、长宽比例、透明度等.
 */
public abstract class b 
{

	/**
	 * 绘制bitmap的画笔
	 */
	protected final Paint h;

	/** The paint of border. */
	protected final Paint g; 
	
	/**
	 * 对BitmapShader进行缩放、移位操作的矩阵
	 */
	protected final Matrix k = new Matrix();

	/** Border Width*/
	protected int d = 0;
	
	/** The color of border. */
	protected int c = Color.BLACK;
	
	/** view width. */
	protected int a_4;

	/** view height. */
	protected int b;

	/** The alpha of border. */
	protected float e = 1.0f;
	
	/** whether width and height are forced to be equal. */
	protected boolean f = false;
	
	/** The BitmapShader. */
	protected BitmapShader i;
	
	/** The Drawable of the shader. */
	protected Drawable j;

	/**
	 * 初始化画笔.
	 */
	public b()
	{
		// Border paint only strokes, so g's width is the border thickness d set in a(Context,
		// ...).
		g = new Paint();
		g.setStyle(Paint.Style.STROKE);
		g.setAntiAlias(true);

		h = new Paint();
		h.setAntiAlias(true);
	}

	/**
	 * 是否为正方形.
	 */
	public boolean b() 
	{
		return f;
	}

	/**
	 * load the attributes of xml to set the border
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public void a(Context context, AttributeSet attrs, int defStyle) 
	{
		if (attrs != null)
		{
			// Indices 4 to 7 are positions within ShaderImageView. Reordering that styleable
			// silently maps the wrong attributes.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.styleable.ShaderImageView, 
					defStyle, 0);

			c = typedArray.getColor(5, c);
			d = typedArray.getDimensionPixelSize(6, d);
			e = typedArray.getFloat(7, e);
			f = typedArray.getBoolean(4, f);
			typedArray.recycle();
		}

		g.setColor(c);
		// e runs from 0 to 1 and is turned into a 0 to 255 alpha, e.g. 0.5 gives 127.
		g.setAlpha(Float.valueOf(e * 255.0f).intValue());
		g.setStrokeWidth(d);
	}

	/**
	 * 抽象方法：实现子类绘图.
	 *
	 * @param canvas
	 * @param shaderPaint
	 * @param borderPaint
	 */
	public abstract void a(Canvas canvas, Paint shaderPaint, Paint borderPaint);

	/**
	 * create BitmapShader and draw the shape
	 *
	 * @param canvas
	 * @return
	 */
	public boolean a(Canvas canvas) 
	{
		boolean complete = false;
		if (i == null)
		{
			// The shader is built lazily at the first draw. While c() yields no bitmap, i stays
			// null and this retries on every draw.
			d();
		}

		// Returns false when nothing was drawn: there is no shader yet or the size is still zero.
		if (i != null && a_4 > 0 && b > 0) 
		{
			a(canvas, h, g);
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
	public void a(int width, int height) 
	{
		this.a_4 = width;
        this.b = height;
        
        if (b()) 
        {
        	this.b = this.a_4 = Math.min(width, height);
		}
		
        // Without a shader there is no bitmap to fit, and d() will run c() at the next draw.
        if(i != null)
        {
        	c();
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
	public abstract void a(int drawableWidth, int drawableHeight,
										 float viewWidth, float viewHeight,float scale, float translateX,float translateY);

	/**
	 * 计算缩放尺寸
	 */
	public Bitmap c() 
	{
		float scale;
		float dx = 0;
		float dy = 0;
		
		Bitmap bm = e();
		if(bm == null) 
		{
			a();
			return null;
		}

		int bmWidth = bm.getWidth();
		int bmHeight = bm.getHeight();
		if(bmWidth <= 0 || bmHeight <= 0)
		{
			a();
			return null;
		}
		
		int dwidth = bmWidth;
		int dheight = bmHeight;

		// scale to fit the smallest side and center the other
		float vwidth = Math.round(a_4 - d * 2.0f);
		float vheight = Math.round(b - d * 2.0f);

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

		k.setScale(scale, scale);
		// The pre-translation is in bitmap pixels, applied before scaling. The post-translation
		// shifts by d view pixels to clear the border.
		k.preTranslate(dx, dy);
		k.postTranslate(d, d);

		a(dwidth, dheight, vwidth, vheight, scale, dx, dy);
        
		return bm;
	}

	/**
	 * 设置Drawable.
	 *
	 * @param drawable
	 */
	public final void a(Drawable drawable)
	{
		this.j = drawable;
		// Dropping the shader forces the next draw to rebuild it from the new drawable.
		i = null;
		h.setShader(null);
	}

	/**
	 * 创建BitmapShader
	 */
	protected void d() 
	{
		Bitmap bm = c();
		if (bm != null && bm.getWidth() > 0 && bm.getHeight() > 0)
		{
			// CLAMP stretches edge pixels over any area outside the bitmap.
			i = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			h.setShader(i);
		}
	}

	/**
	 * 重新设置缩放参数，矩阵计算失败时调用该函数.
	 */
	public abstract void a();

	/**
	 * 获取资源的Bitmap
	 *
	 * @return
	 */
	protected Bitmap e() 
	{
		Bitmap bm = null;
		if(j != null)
		{
			// Only a BitmapDrawable yields a bitmap. Any other drawable gives null, so c() resets
			// and nothing is drawn.
			if(j instanceof BitmapDrawable)
			{
				bm = ((BitmapDrawable) j).getBitmap();
			}
		}
		return bm;
	}

}
