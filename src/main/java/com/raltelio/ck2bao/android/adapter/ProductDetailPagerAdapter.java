/*
 * Shows product pictures from a list of URLs in a ViewPager that seems endless: getCount reports
 * Integer.MAX_VALUE and each position maps by modulo onto the list. Each page inflates an image
 * layout, sizes the image against the application width, and passes a non-empty URL to
 * AsyncImageLoader; an empty URL leaves the image unset. Pages are removed from the container in
 * destroyItem, and no state is saved or restored.
 */
package com.raltelio.ck2bao.android.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;

import java.util.List;

public class ProductDetailPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mDataSource;
    private String TAG = getClass().getSimpleName();
    private AsyncImageLoader mImageLoader;
    public ProductDetailPagerAdapter(Context mContext,List<String> dataSource) {
        this.mDataSource = dataSource;
        this.mContext=mContext;
        mImageLoader=new AsyncImageLoader(this.mContext);
    }
    public int getRealCount() {
        return mDataSource.size();
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The list must hold at least one URL: with size 0 the modulo throws ArithmeticException.
        // E.g. 4 URLs and position 9 give index 1.
        int index = position % getRealCount();
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_fragment_buy_viewpager_item, container,false);
        ImageView img_pic=(ImageView) view.findViewById(R.id.img_buy_pic);
        LinearLayout.LayoutParams _params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Width is 310/340 of the application width, e.g. 1080 gives (int) 984.7 = 984; the height
        // stays MATCH_PARENT.
        _params.width=(int) (BaoPlusApplication.getInstance().getWidth()*310f/340f);
        img_pic.setLayoutParams(_params);

        String url=mDataSource.get(index);
        if(!TextUtils.isEmpty(url)){
            mImageLoader.loadImage(img_pic, url);
        }

        // The page must be in the container before it is returned, as isViewFromObject compares
        // the returned object with the view.
        container.addView(view, 0);
        img_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view returned by instantiateItem.
        View view = (View) object;
        container.removeView(view);

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    class ViewHolder{
        ImageView img;
    }

}
