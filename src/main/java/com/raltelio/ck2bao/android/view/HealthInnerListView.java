/*
 * A ListView that sits inside a HealthScrollView and decides, while a drag is in progress, whether
 * the scroll view may take over the drag. On touch down and on each move it reads the scroll
 * view's isBottom flag and its own isTop flag, which is recomputed on each lift. It then calls
 * requestDisallowInterceptTouchEvent on the scroll view. Every event still goes on to ListView's
 * own handling. setScrollView must be called before the first touch, since onTouchEvent uses the
 * scroll view without a null check.
 */
package com.raltelio.ck2bao.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class HealthInnerListView extends ListView {

	private HealthScrollView mScrollView;
	/** 上次手指位置 **/
	float lastY;

	boolean isTop = true;

	float y;

	public HealthInnerListView(Context context) {
		super(context);
	}

	public HealthInnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HealthInnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollView(HealthScrollView scrollView) {
		this.mScrollView = scrollView;
	}

	/**
	 * Returns true when fewer rows fit on screen than the list holds, with footers left out of
	 * both counts. For example, positions 0 to 5 visible with one footer gives end 4 and
	 * screenItem 5; with 10 items plus that footer, viewCount is 10, so the result is true.
	 */
	public boolean isFillScreenItem() {
		int start = this.getFirstVisiblePosition();
		int end = this.getLastVisiblePosition() - this.getFooterViewsCount();

		int itemCount = end - start;
		int screenItem = itemCount + 1;
		int viewCount = this.getCount() - this.getFooterViewsCount();
		Log.i("gaodu", screenItem + "--" + viewCount);

		if (screenItem < viewCount)
			return true;
		else
			return false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	/**
	 * touch事件处理函数 , 解决Scrollview和ListView滑动冲突
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: // 按下
			lastY = ev.getY();
			y = lastY;
			// scrollview滚到底部,去掉ScrollView的滑动事件
			if (mScrollView.isBottom) {
				setParentScrollAble(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			lastY = ev.getY();
			// 将当前触点坐标与按下时位置作比较，y值增加了，即为下滑

			if (mScrollView.isBottom && isTop) {
				// A finger lower than at touch down means a downward drag, so the scroll view may
				// intercept again. An upward drag keeps interception blocked so the list scrolls
				// itself.
				if (y < lastY) {
					setParentScrollAble(true);
				} else {
					setParentScrollAble(false);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			setParentScrollAble(true);
			// isTop is true only when the first row is at position 0 and its top edge sits exactly
			// at 0. The next move reads this flag to decide whether a downward drag goes back to
			// the scroll view.
			isTop = false;
			if(this.getFirstVisiblePosition() == 0){ 
			    final View topChildView = this.getChildAt(0); 
			    isTop = topChildView != null&&topChildView.getTop() == 0; 
			} 
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	// 是否把滑动事件交给parent ScrollView
	private void setParentScrollAble(boolean flag) {
		mScrollView.requestDisallowInterceptTouchEvent(!flag);
	}
}
