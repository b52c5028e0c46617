// Stand-in for Baidu's map SDK: a marker image, kept as the resource id, bitmap or view it was made from; a resource is decoded when asked for.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptor {

	final int mResourceId;
	Bitmap mBitmap;
	final View mView;

	BitmapDescriptor(int resourceId, Bitmap bitmap, View view) {
		mResourceId = resourceId;
		mBitmap = bitmap;
		mView = view;
	}

	public Bitmap getBitmap() {
		if (mBitmap == null && mResourceId != 0) {
			mBitmap = BitmapFactory.decodeResource(SDKInitializer.sContext.getResources(), mResourceId);
		}
		return mBitmap;
	}
}
