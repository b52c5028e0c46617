/*
 * A ViewGroup that places its last child in the center and spreads the other children evenly on a
 * ring around it. The two-argument constructor reads the ring radius, an angle offset and a
 * boolean flag from styled attributes. The defaults are derived from the application's reported
 * width. onMeasure fills the size it is given and measures the children. onLayout then sets fixed
 * child sizes and computes each position with sine and cosine of the child's angle.
 */
package com.raltelio.ck2bao.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;

public class CircleLayout extends ViewGroup {

	private int mDegreeDelta;
	private float mSpaceRadius;

	private float radius;
	private int offset;

	private String TAG = "CircleLayout";

	
	private int mCenterRadius;


	public CircleLayout(Context context) {
		super(context);
	}

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Turns drawing back on for this ViewGroup, which a ViewGroup skips by default.
		setWillNotDraw(false);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CircleLayout);
		// The attributes are read by index 0, 1 and 2 within R.styleable.CircleLayout. With the
		// other two constructors none are read, so radius, offset and mSpaceRadius stay 0.
		boolean isCk2 = typedArray.getBoolean(2, false);
		if (isCk2) {
			// Example with an application width of 1080: the default radius is about 308.6, the
			// ring distance is 1.12 times that, about 345.6, and the default offset is 45 degrees.
			// The other branch gives 360, 360 and 36 degrees.
			radius = typedArray.getDimension(1, BaoPlusApplication.getInstance().getWidth() / 3.5f);
			mSpaceRadius = radius * 1.12f;
			offset = typedArray.getInteger(0, 45);
		} else {
			radius = typedArray.getDimension(1, BaoPlusApplication.getInstance().getWidth() / 3.0f);
			mSpaceRadius = radius;
			offset = typedArray.getInteger(0, 36);
		}
		// The center child's side length, e.g. (int)(1080 / 3.4) = 317.
		mCenterRadius = (int)(BaoPlusApplication.getInstance().getWidth() / 3.4);
		Log.d(TAG, "  radius:"+radius+"  offset:"+offset);
		typedArray.recycle();
	}

	public CircleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// GONE children are skipped below but still count here, so each one leaves an empty slot
		// on the ring.
		int childCount = getChildCount();
		// the last child sits in the center, the others share the circle
		mDegreeDelta = childCount > 1 ? 360 / (childCount-1) : 0;
		
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		int rightWithoutPadding = right - left - paddingRight;
		int bottomWithoutPadding = bottom - top - paddingBottom;

		if (childCount < 1) {
			return;
		}
		for (int i = 0; i < childCount; i++) {

			final View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = child.getLayoutParams();
			// Ring children are given a side of three quarters of the radius, e.g. 270 for a
			// radius of 360.
			int width = (int)(radius*3f/4f);
			int height = (int)(radius*3f/4f);
			lp.width = width;
			lp.height = height;
			child.setLayoutParams(lp);
			// getMeasuredWidth/Height return sizes from the last measure pass. A changed lp size
			// only shows after the re-layout that setLayoutParams requests.
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// The last child is centered inside the padded area. If it is GONE, nothing is
			// centered.
			if (childCount == (i+1)) {// 中心控件（中心按钮）
				lp.width = mCenterRadius;
				lp.height = mCenterRadius;
				child.setLayoutParams(lp);
				
				childWidth = child.getMeasuredWidth();
				childHeight = child.getMeasuredHeight();
				int cLeft = (rightWithoutPadding - paddingLeft    - childWidth )/2+paddingLeft;
				int cTop = (bottomWithoutPadding - paddingTop - childHeight )/2+paddingTop;
				int cRight = cLeft + childWidth;
				int cBottom = cTop + childHeight;
				child.layout(cLeft, cTop, cRight, cBottom);
			} else {// 外围控件
				// Angle 0 is straight above the center. Because x subtracts the sine and y
				// subtracts the cosine, larger angles move counterclockwise on screen. Example:
				// i=1, delta 72, offset 36 gives 108 degrees, slightly below the left side.
				int childLeft = (int)((rightWithoutPadding - paddingLeft    - childWidth )/2+paddingLeft - mSpaceRadius * Math.sin( (i*mDegreeDelta+offset) *Math.PI / 180));
				int childTop = (int)((bottomWithoutPadding - paddingTop - childHeight )/2+paddingTop - mSpaceRadius * Math.cos( (i*mDegreeDelta+offset) *Math.PI / 180));
				int childRight = childLeft + childWidth;
				int childBottom = childTop + childHeight;
				child.layout(childLeft, childTop, childRight, childBottom);
				Log.d(TAG, "***********childLeft:"+childLeft+"  childTop:"+ childTop  + " i * mDegreeDelta:"+i * mDegreeDelta );
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes whatever the mode, so an unbounded or wrap_content spec is not
		// shrunk to fit the children.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(width, height);
		invalidate();
	}
}
