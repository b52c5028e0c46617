/*
 * A ScrollView that reports when a drag starts and when scrolling has settled, and keeps track of
 * whether it is at the bottom. Its touch listener fires onScrollDown on the first move of a
 * gesture. On lift or cancel, it starts a task that compares scrollY every 100 ms until two
 * readings match, then fires onScrollStopped. isBottom is updated on each scroll change and is
 * read by HealthInnerListView.
 */
package com.raltelio.ck2bao.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class HealthScrollView extends ScrollView {

	private final static long DELAY = 100;

	private int mCurrentScroll;
	private Runnable mScrollCheckTask;
	private OnScrollListenerS onScrollListener;

	boolean isFirst = true;

	public boolean isBottom = false;

	public HealthScrollView(Context context) {
		super(context);
		init();
	}

	public HealthScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HealthScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setOnScrollListeners(OnScrollListenerS l) {
		this.onScrollListener = l;
	}

	private void init() {
		mScrollCheckTask = new Runnable() {
			public void run() {
				int currentScroll = getScrollY();
				if (mCurrentScroll == currentScroll) {
					if (onScrollListener != null) {
						// isFirst is reset only here, and only when a listener is set, so the next
						// gesture can report onScrollDown again.
						isFirst = true;
						onScrollListener.onScrollStopped();
					}
				} else {
					mCurrentScroll = getScrollY();
					HealthScrollView.this.postDelayed(mScrollCheckTask, DELAY);
				}
			}
		};

		this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					mCurrentScroll = getScrollY();// 滚动距离
					HealthScrollView.this.postDelayed(mScrollCheckTask, DELAY);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (isFirst) {
						isFirst = false;
						if (onScrollListener != null) {
							onScrollListener.onScrollDown();
						}
					}
				}
				// Returning false lets ScrollView still handle the touch itself.
				return false;
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The visible height plus the scroll offset reaching the content range means the bottom
		// edge is showing. For example, height 800, t 1200 and range 2000 sets isBottom to true.
		if (this.getHeight() + t >= this.computeVerticalScrollRange()) { 
			//ScrollView滑动到底部
			isBottom = true;
		}else {
			isBottom = false;
		}
	}

	public interface OnScrollListenerS {
		void onScrollStopped();

		void onScrollDown();
	}
}
