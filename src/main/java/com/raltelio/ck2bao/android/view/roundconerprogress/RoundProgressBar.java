/*
 * Setters store a colour, flag or progress value and call postInvalidate, so a later onDraw
 * repaints from the stored fields. onDraw reuses one Paint and one RectF, setting style and colour
 * before each shape, so the order of those settings matters.
 */
package com.raltelio.ck2bao.android.view.roundconerprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring in the circle colour with an arc in the progress colour for progress out of 100,
 * starting at the top and running clockwise. With setSetBgColor(true) the inside is filled with
 * the background colour.
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private int mProgress;
	private int mCricleColor = Color.LTGRAY;
	private int mCricleProgressColor = Color.GREEN;
	private int mBgColor;
	private boolean mSetBgColor;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	public void setCricleColor(int color) {
		mCricleColor = color;
		postInvalidate();
	}

	public void setCricleProgressColor(int color) {
		mCricleProgressColor = color;
		postInvalidate();
	}

	public void setBgColor(int color) {
		mBgColor = color;
		postInvalidate();
	}

	public void setSetBgColor(boolean setBgColor) {
		mSetBgColor = setBgColor;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// The stroke is a twelfth of the shorter side and the radius is pulled in by half a
		// stroke, so the ring's outer edge meets the view's edge: a 120 by 200 view gives stroke
		// 10, radius 55 and outer edge 60.
		float stroke = size / 12;
		float radius = size / 2 - stroke / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		if (mSetBgColor) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mBgColor);
			canvas.drawCircle(cx, cy, radius, mPaint);
		}
		// The fill pass leaves the paint in FILL style, so STROKE must be set again before the
		// ring.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(mCricleColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(mCricleProgressColor);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Progress is turned into degrees from the top (-90): 25 gives 90 degrees, a quarter, and
		// 100 a full ring.
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
	}
}
