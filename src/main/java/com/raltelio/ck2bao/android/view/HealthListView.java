/*
 * A ListView that passes each touch to a GestureDetector first and turns horizontal flings into
 * left or right callbacks. When the detector consumes an event, the list's own handling is
 * skipped; otherwise ListView processes it. onDown always returns true so the detector keeps
 * tracking the gesture, and it marks the row under the finger as pressed. A long press opens that
 * row's context menu. The callback receiver is registered with setOnLeftOrRight; without one,
 * flings still clear pressed rows and are consumed.
 */
package com.raltelio.ck2bao.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class HealthListView extends ListView {
	public HealthListViewLeftorRight mLeftorRight;

	public HealthListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HealthListView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLvDetector.onTouchEvent(ev)) {
			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	private GestureDetector mLvDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

		public boolean onDown(MotionEvent e) {
			int position = pointToPosition((int) e.getX(), (int) e.getY());
			if (position != INVALID_POSITION) {
				// Children are indexed from the first visible position, so the adapter position is
				// shifted by it; for example, position 12 with first visible 10 is child 2.
				View child = getChildAt(position - getFirstVisiblePosition());
				if (null != child) {
					child.setPressed(true);
				}
			}
			return true;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
			System.out.println("Listview long press");
			int position = pointToPosition((int)e.getX(), (int)e.getY());
			if (position != INVALID_POSITION){
				View child = getChildAt(position - getFirstVisiblePosition());
				if (null != child){
					showContextMenuForChild(child);
				}
			}
		}

		// 快速甩动时触发，根据水平方向判断左滑或右滑
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling counts only with more than 120 px of horizontal travel and a horizontal
			// speed above 200. For example, start x 400 and end x 250 gives 150, so a fast enough
			// move is a left fling.
			final int FLING_MIN_DISTANCE = 120, FLING_MIN_VELOCITY = 200;
			if ((e1.getX() - e2.getX() > FLING_MIN_DISTANCE) && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
				Log.i("GestureDemo", "ListView left");
				// Rows pressed in onDown are released so no row stays highlighted after the swipe.
				clearPressedRows();
				if (mLeftorRight != null)
					mLeftorRight.left();
				return true;
			} else if ((e2.getX() - e1.getX() > FLING_MIN_DISTANCE) && (Math.abs(velocityX) > FLING_MIN_VELOCITY)) {
				Log.i("GestureDemo", "ListView right");
				clearPressedRows();
				if (mLeftorRight != null)
					mLeftorRight.right();
				return true;
			}
			return false;
		}
		
	});
	
	public interface HealthListViewLeftorRight {
		public void left();

		public void right();
	}

	private void clearPressedRows() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setPressed(false);
		}
	}

	public void setOnLeftOrRight(HealthListViewLeftorRight leftorRight) {
		mLeftorRight = leftorRight;
	}
}
