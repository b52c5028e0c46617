/*
 * Custom view that draws a circle outline in mColor, a filled segment across its lower part, and
 * three lines of centered white text taken from the public fields mValue1 to mValue3. Each onDraw
 * resets its layout params to a square of the current width. It then derives the radius from that
 * width and places the circle against the bottom edge. Callers set the public fields, and changes
 * show on the next redraw.
 */
package com.raltelio.ck2bao.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

@SuppressLint("DrawAllocation")
public class ShareBottomView extends View {
	/**
	 * Recomputed from the width on every draw, so a value set from outside is overwritten.
	 */
	public int mRadius;
	public int mX;
	private Paint mPaint = new Paint();
	public int mSpace = 2 * mRadius / 5;
	public int mSpaceInner = 0;
	public int mColor = Color.parseColor("#d4d4d4");
	public String mValue1 = "";
	public String mValue2 = "未知";
	public String mValue3 = "";
	private Paint mPaintText = new Paint();
	private PaintFlagsDrawFilter mPfd = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public ShareBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true); // 设置画笔的锯齿效果
		mPaint.setFilterBitmap(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 设置画圆圈的大小
		super.onDraw(canvas);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int sWidth = getWidth();
		params.height = sWidth;
		params.width = sWidth;
		// Side margins are 2/58 of the width in integer math, e.g. 290 px gives 10 px; setting
		// layout params inside onDraw asks for another layout pass.
		params.leftMargin = 2 * sWidth / 58;
		params.rightMargin = 2 * sWidth / 58;
		params.gravity = Gravity.CENTER;
		setLayoutParams(params);

		// 圈圈的半径
		mRadius = sWidth / 2 - 4;
		// 画圈
		int mY = getHeight() - mRadius - 4;
		// The radius keeps 4 px inside half the width for the 4 px stroke. For example, width 200
		// and height 200 give radius 96 and a center at y 100.
		mPaint.setColor(mColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(4);
		canvas.drawCircle(mRadius + 2, mY, mRadius, mPaint);
		// 画扇形
		mPaint.setColor(mColor);
		mPaint.setStyle(Paint.Style.FILL);
		// The arc runs from 20° to 160° clockwise from the 3 o'clock direction; with useCenter
		// false, the fill covers the chord-bounded segment at the bottom of the circle.
		canvas.drawArc(new RectF(0, mY - mRadius, 2 * mRadius, mY + mRadius),
				20f, 140f, false, mPaint);
		setText(canvas, mY);
		canvas.setDrawFilter(mPfd);
	}

	private void setText(Canvas canvas, int mY) {
		mPaintText.setColor(Color.WHITE);
		// No size is set before the first line, so it uses whatever size the paint last had: the
		// default on the first draw, mRadius/3 on later ones.
		float measureText = mPaintText.measureText(mValue1);
		// Each line is centered on x = mRadius by shifting left half its measured width, with
		// baselines at mY - r/3, mY + r/4 and mY + 2r/3; r 96 and mY 100 give 68, 124 and 164.
		canvas.drawText(mValue1, mRadius - measureText / 2, mY - mRadius / 3,
				mPaintText);

		mPaintText.setTextSize(mRadius / 2);
		measureText = mPaintText.measureText(mValue2);
		canvas.drawText(mValue2, mRadius - measureText / 2,
				mY + mRadius / 4, mPaintText);

		mPaintText.setTextSize(mRadius / 3);
		measureText = mPaintText.measureText(mValue3);
		canvas.drawText(mValue3, mRadius - measureText / 2,
				mY + mRadius * 2 / 3, mPaintText);
	}
}
