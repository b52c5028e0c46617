/*
 * Feeds a Gallery with one ImageView per CommunityDetailMeasureDataModel, each loading its picture
 * from the model's image url through an AsyncImageLoader. Views are plain ImageViews, reused
 * directly when passed back as convertView.
 */
package com.raltelio.ck2bao.android.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.CommunityDetailMeasureDataModel;

import java.util.List;

public class AdapterGallery extends BaseAdapter {

	private List<CommunityDetailMeasureDataModel> mListData;
	private final Context mContext;
	private AsyncImageLoader mLoader;

	public AdapterGallery(Context context, List<CommunityDetailMeasureDataModel> list) {
		mListData = list;
		mContext = context;

		// styled attributes are read and released right away
		TypedArray arr = mContext.obtainStyledAttributes(R.styleable.Gallery1);

		arr.recycle();

		// One loader, built with the context, serves every image view in the gallery.
		mLoader = new AsyncImageLoader(context);
	}

	public int getCount() {
		return mListData.size();
	}

	public Object getItem(int position) {
		// The position itself is returned as the item, not the model object.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = null;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setAdjustViewBounds(false);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			// Ten pixels of padding on left, right and bottom, none on top.
			imageView.setPadding(10, 0, 10, 10);
		} else {
			imageView = (ImageView) convertView;
		}

		String url = mListData.get(position).getImageUrl();
		// TextUtils.isEmpty covers both null and empty urls, in which case no load is started.
		if(!TextUtils.isEmpty(url)){
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setAdjustViewBounds(false);
			mLoader.loadImage(imageView, url);
		}
		return imageView;
	}
	
	
}
