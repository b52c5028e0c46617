/*
 * Backs an endless image carousel: getCount reports Integer.MAX_VALUE and each virtual page is
 * mapped onto the product list by modulo. Each page is a freshly inflated view that loads the
 * product's home image asynchronously and, when tapped, opens ActivityPrize with the product's
 * link URL under the "url" extra. Pages are added to and removed from the container directly and
 * are always reported as POSITION_NONE, so a notifyDataSetChanged after setmDataSource rebuilds
 * every page; nothing is saved or restored as pager state.
 */
package com.raltelio.ck2bao.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityPrize;
import com.raltelio.ck2bao.android.model.ProductHomeModel;
import com.welsavik.health.util.CLog;

import java.util.List;

public class BuyViewPagerAdapter extends PagerAdapter {

	private List<ProductHomeModel> mDataSource;

	private String TAG = "BuyViewPagerAdapter";

	private Context mContext;

	private AsyncImageLoader mImageLoader;

	public BuyViewPagerAdapter(Context pContext,
			List<ProductHomeModel> pListBmp) {
		mDataSource = pListBmp;
		mContext = pContext;
		mImageLoader = new AsyncImageLoader(mContext);
	}

	public void setmDataSource(List<ProductHomeModel> pDataSource) {
		mDataSource = pDataSource;
	}

	public int getRealCount() {
		return mDataSource.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int positionx) {
		// With no products no page is built and null is returned.
		if(getRealCount() == 0){
			return null;
		}
		// map the virtual (endless) position onto the real data
		final int position = positionx % getRealCount();
		View _item = LayoutInflater.from(mContext).inflate(
				R.layout.layout_fragment_buy_viewpager_item, container, false);
		ImageView _pic = (ImageView) _item.findViewById(R.id.img_buy_pic);
		String _imgUrl = mDataSource.get(position).getProductHomeImageUrl();
		CLog.d(TAG, "_imgUrl:"+_imgUrl);
		if (!TextUtils.isEmpty(_imgUrl)) {
			// Without a URL the image view keeps whatever the inflated layout gives it.
			mImageLoader.loadImage(_pic, _imgUrl);
		}
		container.addView(_item, 0);
		
		_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent _i = new Intent(mContext, ActivityPrize.class);
				// The URL is read at tap time from whatever list mDataSource holds then, using the
				// position computed when the page was built.
				_i.putExtra("url", mDataSource.get(position).getLinkUrl());
				mContext.startActivity(_i);
			}
		});
		return _item;
	}

	class ViewHolder {

		ImageView img;
	}

	@Override
	public void destroyItem(ViewGroup container, int positionx, Object object) {
		View view = (View) object;
		CLog.d(TAG, " destroyItem****************");
		container.removeView(view);
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page counts as gone, so the pager destroys and re-instantiates all of them on each
		// data change.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		if(view== obj){
			return true;
		}
			
		return false;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
