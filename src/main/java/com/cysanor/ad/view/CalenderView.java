/*
 * Draws one month of sign-in days as a grid of seven columns, with day 1 in the first cell and a
 * success or failure icon behind each number. The host calls setCurrDate to set the reference day,
 * which also picks the month shown. It passes signed dates as yyyy-MM-dd strings through
 * setAlreadySignInList, and can hand over a TextView that each draw fills with the year and month.
 * onDraw recomputes the day count, cell size and grid on every pass, then draws icons, numbers and
 * the interior grid lines.
 */
package com.cysanor.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.cysanor.ad.AppResources;
import com.cysanor.common.utils.DateUtils;
import com.cysanor.common.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历页面view
 */
public class CalenderView extends View {

	private int dayColor = Color.parseColor("#000000");// 文字。颜色
	private int dayTextSize = 18;// 日期文字大小

	private int lineColor = Color.parseColor("#b9d8ea");// 线条颜色

	private DisplayMetrics displayMetrics = getResources().getDisplayMetrics();// 显示对象

	/**
	 * Reference day that drawDayIcon compares each cell against; setCurrDate moves it to midnight
	 * so the comparison works by whole date.
	 */
	private Calendar today = Calendar.getInstance();// 当前时间
	/**
	 * Reused for every cell during a draw, so no Calendar is created per day.
	 */
	private Calendar tempCalendar = Calendar.getInstance();

	private Paint paint = new Paint();// 画笔

	private Bitmap signedIcon = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes.admodule_earn_balance_success);// 正确图标

	private Bitmap unsignedIcon = BitmapFactory.decodeResource(getResources(), AppResources.DrawableRes.admodule_earn_balance_fail);// 错误图标

	/**
	 * Stored by reference, so dates the page adds to its own list later appear on the next redraw.
	 */
	private List<String> signedDays; // 用户已经签到的天

	private int currYear = 0;// 当月年份
	private int currMonth = 0;// 当月月份
	private int currDay = 0;// 当月日期
	private int displayYear;// 显示的年份
	private int displayMonth;// 显示的月份
	private int displayDay;// 显示的日

	private int dayCount;//当月的天数
	/**
	 * Holds the day number of each cell, row by row; its row count, 4 for a 28-day month and 5
	 * otherwise, also sets how many horizontal lines are drawn.
	 */
	private int[][] dayGrid;
	private int cellWidth;// 格子宽度
	private int cellHeight;//格子高度

	private TextView dateText;//显示给用户的时间控件

	public CalenderView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		dayCount = DateUtils.getDaysInMonth(displayYear,displayMonth);//获取一个月的天数

		updateCellSize();//更新cell格子的高度和宽带

		// Text size follows the user's font scale: the default 18 at a scaled density of 2.0 gives
		// 36 pixels.
		paint.setTextSize(dayTextSize * displayMetrics.scaledDensity);

		if (dayCount == 28) {//如果天数是28天，只需要 4行
			dayGrid = new int[4][7];
		} else {//其他月只需要 5行
			dayGrid = new int[5][7];
		}

		for (int i = 0; i < dayCount; i++) {//绘制文字
			String dayString = (i + 1 + "");

			// Days fill cells left to right with no weekday offset: day 15 has i 14, so it lands
			// in column 0 of row 2.
			int dayX = i % 7;//当前天数的位置在第几列
			int dayY = i / 7;

			dayGrid[dayY][dayX] = (i + 1);//保存天数

			// Horizontal centring: with cells 100 wide and a number 30 wide, column 2 starts the
			// text at 200 + 35 = 235.
			int dateStartX = (int) ((cellWidth * dayX) + ((cellWidth - paint.measureText(dayString)) / 2));//横向坐标 细胞格子宽乘以当前列数+文字长度
			// Ascent is negative, so subtracting half of ascent plus descent puts the baseline
			// below the cell's middle by half the text height, centring the number vertically.
			int dayStartY = (int) ((cellHeight * dayY) + (cellHeight / 2) - ((paint.ascent() + paint.descent()) / 2));//纵向坐标 细胞格子高乘以当前行数+文字高度

			//判断图标显示成功还是失败	
			tempCalendar.set(displayYear, displayMonth, i + 1, 0, 0, 0);
			// Zeroing milliseconds keeps the cell at exact midnight, so the cell on the same date
			// as today compares equal instead of later.
			tempCalendar.set(Calendar.MILLISECOND, 0);
			// The icon is drawn before the number so the number stays on top of it.
			drawDayIcon(dayY, dayX, TimeUtils.formatDate(tempCalendar.getTime(), "yyyy-MM-dd"), canvas, tempCalendar);

			paint.setColor(dayColor);
			canvas.drawText(dayString, dateStartX, dayStartY, paint);//绘制文字
		}

		if (dateText != null) {//绘制日期
			// Calendar months are zero-based, hence the plus one.
			dateText.setText(displayYear + "年" + (displayMonth + 1) + "月");
		}

		if (dayGrid != null && dayGrid.length > 0) {
			paint.setColor(lineColor);
			// Starting at 1 draws only the lines between rows and between columns; the outer edge
			// gets none.
			for (int i = 1; i < dayGrid.length; i++) {
				canvas.drawLine(0, cellHeight * i, cellWidth * dayGrid[0].length, cellHeight * i, paint);//绘制横线
			}

			for (int i = 1; i < dayGrid[0].length; i++) {
				canvas.drawLine(cellWidth * i, 0, cellWidth * i, cellHeight * dayGrid.length, paint);//绘制竖线
			}
		}

	}

	/**
	 * 
	 * @param dayY 行
	 * @param dayX 列
	 * @param dayString 日期字符串(yyyy-MM-dd)
	 * @param canvas 画布
	 * @param cale 当天的日历对象
	 */
	private void drawDayIcon(int dayY, int dayX, String dayString, Canvas canvas, Calendar cale) {
		// Negative for a past day, 0 for today, positive for a future day; future days never get
		// an icon.
		int result = cale.compareTo(today);//分别用签到的时间和今天比较

		// With a non-empty list, a listed past or current day gets the success icon and an
		// unlisted past day the failure icon; an unlisted today stays blank.
		if (result <= 0 && signedDays != null && !signedDays.isEmpty()) {//与今天相等或者今天之前，已经计算的天数不为空

			if (signedDays.contains(dayString)) {//包含用户已经签到的天
				float offsetX = (float) (cellWidth * dayX + cellWidth * 0.2);//图标的偏移位置
				float offsetY = (float) (cellHeight * dayY + cellHeight * 0.25);//图标的偏移位置
				canvas.drawBitmap(signedIcon, offsetX, offsetY, paint);//绘制签到的图标
			} else {
				if (result != 0) {//不是今天就绘制错误的图标
					float offsetX = (float) (cellWidth * dayX + cellWidth * 0.3);
					float offsetY = (float) (cellHeight * dayY + cellHeight * 0.3);
					canvas.drawBitmap(unsignedIcon, offsetX, offsetY, paint);
				}
			}

		} else if (result < 0) {//今天之前，绘制失败图标
			float offsetX = (float) (cellWidth * dayX + cellWidth * 0.3);
			float offsetY = (float) (cellHeight * dayY + cellHeight * 0.3);
			canvas.drawBitmap(unsignedIcon, offsetX, offsetY, paint);
		}

	}

	/**
	 * 更新成员变量格子宽度和格子高度
	 */
	private void updateCellSize() {
		// Integer division: a width of 705 gives cells 100 wide, leaving 5 pixels to the right of
		// the last column.
		cellWidth = getWidth() / 7;
		// The row count matches the grid built in onDraw, so the rows fill the full height.
		if (dayCount == 28) {
			cellHeight = getHeight() / 4;
		} else {
			cellHeight = getHeight() / 5;
		}
	}

	private void setDisplayDate(int year, int month, int day) {
		displayYear = year;
		displayMonth = month;
		displayDay = day;
	}

	/**
	 * 设置日期大小
	 */
	public void setDaySize(int size) {
		dayTextSize = size;
	}

	/**
	 * 设置日期颜色
	 */
	public void setDayColor(int color) {
		dayColor = color;
	}

	/**
	 * 设置显示年月的控件
	 */
	public void setCurrData(TextView view) {
		// The label text is written on every draw, not here.
		this.dateText = view;
		invalidate();//重绘
	}

	/**
	 * 回收图片
	 */
	public void recycleIcons() {

		if (signedIcon != null && !signedIcon.isRecycled()) {
			signedIcon.recycle();
			signedIcon = null;
		}

		if (unsignedIcon != null && !unsignedIcon.isRecycled()) {
			unsignedIcon.recycle();
			unsignedIcon = null;
		}
	}

	/**
	 * 设置服务器返回的用户已经签到的日期
	 */
	public void setAlreadySignInList(List<String> signList) {
		// The list is stored, not copied.
		this.signedDays = signList;
		invalidate();
	}

	/**
	 * 设置当前时间
	 * @param date 时间字符串
	 */
	public void setCurrDate(String date) {
		// An empty date keeps the previous value of today, and an unparseable one falls back to
		// the current date. Either way today is held at midnight, as the day cells are, and the
		// display resets to today's month.
		if (!TextUtils.isEmpty(date)) {
			Date parsedDate = TimeUtils.parseDate(date, "yyyy-MM-dd");
			today.setTime(parsedDate == null ? new Date() : parsedDate);//用于比较当前时间是否已经签到
		}
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);
		currYear = today.get(Calendar.YEAR);
		currMonth = today.get(Calendar.MONTH);
		currDay = today.get(Calendar.DATE);

		setDisplayDate(currYear, currMonth, currDay);

	}
}
