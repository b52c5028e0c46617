package com.raltelio.ck2bao.android.adapter;

import android.content.Context;

/**
 * AsyncImageLoader for title pictures, decoded at half size.
 */
public class AsyncImageLoaderSmall extends AsyncImageLoader {

	public AsyncImageLoaderSmall(Context context, boolean small) {
		super(context);
		mSampleSize = 2;
	}
}
