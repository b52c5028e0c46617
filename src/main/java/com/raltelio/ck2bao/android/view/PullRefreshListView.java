package com.raltelio.ck2bao.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The community list: a PoiListView with pull-to-refresh only, no load-more footer.
 */
public class PullRefreshListView extends PoiListView {

	public PullRefreshListView(Context context) {
		this(context, null);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLoadEnable(false);
	}
}
