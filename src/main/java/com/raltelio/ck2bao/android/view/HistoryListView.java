package com.raltelio.ck2bao.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The history, address and order lists: a PoiListView under this name.
 */
public class HistoryListView extends PoiListView {

	public HistoryListView(Context context) {
		super(context);
	}

	public HistoryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
