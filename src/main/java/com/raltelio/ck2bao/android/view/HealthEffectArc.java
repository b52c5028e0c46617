/*
 * Draws a dashed arc that starts at the top and sweeps clockwise by mDegree, with a marker at its
 * end. The marker is a small filled triangle or dot, chosen by isType. The arc geometry comes from
 * the width and height passed to the setters, not from the view's own size, and is rebuilt only in
 * onLayout when the bounds change. So setWidth and setHeigth must be called before that layout.
 * The setters never invalidate the view, so new values show only on the next draw.
 */
package com.raltelio.ck2bao.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;

public class HealthEffectArc extends View {
	
	private float mHeight;

	private float mWidth;

	private float mDegree;

	private Path mShapePath = new Path();

	private RectF mOvalRect = new RectF();
	
	private boolean isType = true;

	private Paint mArcPaint = new Paint(), mTrianglePaint, mCirclePaint;

	public HealthEffectArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 画弧（虚线）
		mArcPaint.setAntiAlias(true);
		mArcPaint.setStyle(Paint.Style.STROKE);
		// Dashes of 3 px on and 6 px off, starting 1 px into the pattern.
		mArcPaint.setPathEffect(
				new DashPathEffect(new float[]  { 3, 6, 3, 6 }, 1));// 设置虚线的间隔和点的长度
		mArcPaint.setColor(Color.rgb(216, 255, 203));
		mArcPaint.setStrokeWidth(3.0f);
		
		// 画实心三角形
		mTrianglePaint = new Paint();
		mTrianglePaint.setAntiAlias(true);
		mTrianglePaint.setStyle(Paint.Style.FILL);
		mTrianglePaint.setColor(getResources().getColor(R.color.color_94fd71));
		mTrianglePaint.setStrokeWidth(1 * BaoPlusApplication.getInstance().getDensity());
		
		// 画实心圆
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setColor(getResources().getColor(R.color.color_ff7a7a));
		mCirclePaint.setStrokeWidth(1 * BaoPlusApplication.getInstance().getDensity());
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Angle -90 is twelve o'clock, and a positive mDegree sweeps clockwise.
		canvas.drawArc(mOvalRect, -90, mDegree, false, mArcPaint);
		canvas.save(); // 保存原坐标系
		// The marker is built at twelve o'clock. Rotating the canvas by the same sweep around the
		// oval's center moves it to the arc's end.
		canvas.rotate(mDegree, mOvalRect.left + mOvalRect.width() / 2, mOvalRect.top + mOvalRect.height() / 2);// 绕弧的中心点旋转 mDegree 度
		if (isType) {
			canvas.drawPath(mShapePath, mTrianglePaint);//实心箭头
		} else {
			// The dot has a radius of 2 dp and is centered on the top of the oval.
			canvas.drawCircle(mOvalRect.left + mOvalRect.width() / 2 , mOvalRect.top, 2 * BaoPlusApplication.getInstance().getDensity(), mCirclePaint);//实心圆
		}
		canvas.restore(); // 恢复原坐标系，不影响以下的绘制
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			calculateChartParams();
		}
	}
	
	private void calculateChartParams() {
		// Both insets are taken from mWidth. Example: width 300 and density 2 give 300/15 + 16 =
		// 36, so the oval spans x 36 to 264 and y 36 to mHeight - 36.
		mOvalRect.top = mWidth * 1 / 15f + 8 * BaoPlusApplication.getInstance().getDensity();
		mOvalRect.left = mWidth * 1 / 15f + 8 * BaoPlusApplication.getInstance().getDensity();
		mOvalRect.right = mWidth - mOvalRect.left;
		mOvalRect.bottom = mHeight - mOvalRect.top;
		
		/************Triangle************/
		mShapePath.reset();
		// The triangle's base is vertical at the top center, 3 dp above and below, and its tip is
		// 4 dp to the right, pointing along the clockwise sweep.
		mShapePath.moveTo(mOvalRect.left + mOvalRect.width() / 2 , mOvalRect.top - 3 * BaoPlusApplication.getInstance().getDensity());
		mShapePath.lineTo(mOvalRect.left + mOvalRect.width() / 2 + 4 * BaoPlusApplication.getInstance().getDensity(), mOvalRect.top);
		mShapePath.lineTo(mOvalRect.left + mOvalRect.width() / 2 , mOvalRect.top + 3 * BaoPlusApplication.getInstance().getDensity());
		mShapePath.close();
	}

	public void setWidth(float width) {
		this.mWidth = width;
	}
	
	public void setHeigth(float heigth) {
		this.mHeight = heigth;
	}
	
	public void setDegree(float degree) {
		this.mDegree = degree;
	}
	
	public void setType(boolean isType) {
		this.isType = isType;
	}
}
