/*
 * A ViewPager that starts far from page zero and decides, gesture by gesture, whether to take the
 * touch. setCurrentItem adds an offset based on the BuyViewPagerAdapter real count to the index it
 * is given, and setAdapter jumps there for any non-empty adapter. dispatchTouchEvent records where
 * the finger went down. On each move it compares horizontal against vertical travel: a mostly
 * horizontal gesture is claimed for paging and the parent is told not to intercept, while a mostly
 * vertical one is refused.
 */
package com.raltelio.ck2bao.android.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.raltelio.ck2bao.android.adapter.BuyViewPagerAdapter;

public class BuyViewPager extends ViewPager {
	
	/**
	 * Only the two-argument constructor creates the GestureDetector, so with this one
	 * mGestureDetector stays null.
	 */
	public BuyViewPager(Context context) {
		super(context);
	}
	
	public BuyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(new YScrollDetector());
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// The count check matters because setCurrentItem takes the index modulo getCount(), and a
		// count of zero would divide by zero.
		if (adapter != null && adapter.getCount() > 0) {
			setCurrentItem(0);
		}
	}
	
	@Override
	public void setCurrentItem(int item) {
		// The adapter must be set and non-empty. For example, with getRealCount() 3 the offset is
		// 300000, so setCurrentItem(2) asks for page 300002 whenever getCount() is greater than 2.
		super.setCurrentItem(getOffsetAmount() + item % getAdapter().getCount());
	}
	/**
	 * 获取补位总位
	 * @return
	 */
	private int getOffsetAmount() {
		if (getAdapter() instanceof BuyViewPagerAdapter) {
            // The real count is multiplied by 100000, so the offset is always a whole multiple of
            // the real count. The start page therefore maps to the same real item as index zero.
            int count = ((BuyViewPagerAdapter)getAdapter()).getRealCount() * 100000;
            return count;
		} else {
			return 0;
		}
	}
	
	private GestureDetector mGestureDetector;
	/**
	 * YScrollDetector.onScroll writes this flag: true when the vertical scroll distance is at
	 * least as large as the horizontal one.
	 */
	boolean mScorll;
	ViewGroup parent;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, used as the origin for the direction test on
	 * each move.
	 */
	float xDown;  
    float yDown;  
    /**
     * Becomes true on the first move that is more horizontal than vertical, and stays true for the
     * rest of that gesture.
     */
    boolean viewpagersroll;
	public void setNestedpParent(ViewGroup viewGroup){
		this.parent = viewGroup;
	}
	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev) {  
	     // getRawX/getRawY are screen-based, so the comparison is unaffected by the pager's own
	     // scrolling.
	     if(ev.getAction() == MotionEvent.ACTION_DOWN) {  
	         xDown = ev.getRawX();  
	         yDown = ev.getRawY(); 
	     } else if(ev.getAction() == MotionEvent.ACTION_MOVE){  
	    	 float xUp = ev.getRawX();  
	         float yUp = ev.getRawY();
			// Once claimed, every later move stops the parent from intercepting and goes straight
			// to the pager, so a drift into vertical does not hand the gesture back.
			if(viewpagersroll){
				getParent().requestDisallowInterceptTouchEvent(true);
				return super.dispatchTouchEvent(ev);
			}
			// Example: down at (100, 200) and a move to (130, 210) gives a vertical travel of 10,
			// which is less than the horizontal 30, so the gesture is claimed. A tie counts as
			// vertical.
			if(Math.abs( yUp - yDown ) < Math.abs(xUp - xDown)){
				viewpagersroll = true;
			}else{
				// Returning false means the pager does not consume this move.
				return false;
			}
	         
	     }else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){  
	    	 // The claim is cleared when the gesture ends with ACTION_UP or ACTION_CANCEL.
	    	 viewpagersroll = false;
	    }  
	     return super.dispatchTouchEvent(ev);
	 }  

	/**
	 * A scroll listener that marks a gesture as vertical when |distanceY| >= |distanceX| and
	 * returns that result.
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {
				mScorll = true;
			} else {
				mScorll = false;
			}
			return mScorll;
		}
	}
	
	
}
