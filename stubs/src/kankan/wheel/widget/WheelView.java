// Stand-in for android-wheel's WheelView: a vertical picker that shows the items around its current item, moves one item per item-height of drag and tells its listeners when the current item changes.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {

	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem = 0;
	private boolean mDrawShadows = true;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private float mLastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		buildItems();
	}

	/** Out-of-range indexes go to the nearest item; listeners hear only a real change. */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		if (index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		buildItems();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
			listener.onChanged(this, old, mCurrentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		if (!mChangingListeners.contains(listener)) {
			mChangingListeners.add(listener);
		}
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.remove(listener);
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		setForeground(getContext().getDrawable(resource));
	}

	/** With shadows the items other than the current one are drawn faded. */
	public void setDrawShadows(boolean drawShadows) {
		mDrawShadows = drawShadows;
		buildItems();
	}

	/** One row per visible slot, the current item in the middle; slots outside the list stay empty. */
	private void buildItems() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = mCurrentItem - VISIBLE_ITEMS / 2; i <= mCurrentItem + VISIBLE_ITEMS / 2; i++) {
			View item = i >= 0 && i < mAdapter.getItemsCount() ? mAdapter.getItem(i, null, this) : new View(getContext());
			item.setAlpha(mDrawShadows && i != mCurrentItem ? 0.5f : 1f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	/** Unless the layout fixes the height, the wheel is as tall as VISIBLE_ITEMS current items. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getChildCount() > 0) {
			View center = getChildAt(getChildCount() / 2);
			center.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(center.getMeasuredHeight() * VISIBLE_ITEMS, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int itemHeight = getHeight() / VISIBLE_ITEMS;
			int steps = itemHeight > 0 ? (int) ((event.getY() - mLastY) / itemHeight) : 0;
			if (steps != 0) {
				mLastY += steps * itemHeight;
				setCurrentItem(mCurrentItem - steps);
			}
		}
		return true;
	}
}
