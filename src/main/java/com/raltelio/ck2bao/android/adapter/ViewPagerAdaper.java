/*
 * Feeds a ViewPager from a list of views made in advance: a page is added to the container when
 * the pager needs it and removed when the pager drops it.
 */
package com.raltelio.ck2bao.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a fixed list of views, such as the guide pages.
 */
public class ViewPagerAdaper extends PagerAdapter {

	private List<View> mViews;

	public ViewPagerAdaper(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, so pages are matched to views by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must remove it before it is added again.
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
