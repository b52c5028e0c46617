/*
 * Shows community class groups in a ViewPager that seems endless: getCount reports
 * Integer.MAX_VALUE and instantiateItem maps each position onto the real list with a modulo. Each
 * page inflates a four-slot layout, resolves the icons by drawable name from the model, sets the
 * four names, and wires each icon to open the class detail screen. startClassActivity reads the
 * application's location model at click time and sends the coordinates and the tapped name as
 * extras. Returning POSITION_NONE and keeping no saved state make the pager rebuild its pages
 * whenever the data set changes.
 */
package com.raltelio.ck2bao.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityCommunityClassDetail;
import com.raltelio.ck2bao.android.model.CommunityClassModel;
import com.welsavik.health.util.CLog;

import java.util.List;

public class ClassViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<CommunityClassModel> mDataSource;
    private String TAG = getClass().getSimpleName();

    /**
     * Last known coordinates, kept between clicks: if the location model is null at click time,
     * the previous values (or 0 before any fix) are sent.
     */
    private double mLat=0,mLon=0;

    public ClassViewPagerAdapter(Context mContext,List<CommunityClassModel> dataSource) {
        this.mDataSource = dataSource;
        this.mContext=mContext;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged, after which every
     * page is recreated because getItemPosition returns POSITION_NONE.
     */
    public void setmDataSource(List<CommunityClassModel> mDataSource) {
        this.mDataSource = mDataSource;
    }

    public int getRealCount() {
        return mDataSource.size();
    }

    @Override
    public int getCount() {
        // Lets the user swipe practically without end; the real number of entries comes from
        // getRealCount.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CLog.d(TAG, "size:" + getRealCount());
        // An empty list would make the modulo below divide by zero, so no page is built.
        if (getRealCount() == 0) {
            return null;
        }

        // Wraps the virtual position onto the list, e.g. with 3 entries position 7 gives index 1.
        int index = position % getRealCount();
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_fragment_community_class_item, container,false);
        ImageView img1=(ImageView) view.findViewById(R.id.iv_icon1);
        TextView tv1=(TextView) view.findViewById(R.id.tv_type1);

        ImageView img2=(ImageView) view.findViewById(R.id.iv_icon2);
        TextView tv2=(TextView) view.findViewById(R.id.tv_type2);

        ImageView img3=(ImageView) view.findViewById(R.id.iv_icon3);
        TextView tv3=(TextView) view.findViewById(R.id.tv_type3);

        ImageView img4=(ImageView) view.findViewById(R.id.iv_icon4);
        TextView tv4=(TextView) view.findViewById(R.id.tv_type4);

        String packageName=mContext.getPackageName();
        final CommunityClassModel _model=mDataSource.get(index);
        // getIdentifier looks the drawable up by its name at run time and returns 0 when no
        // drawable of that name exists.
        img1.setImageResource(mContext.getResources().getIdentifier(_model.getmIcon1(), "drawable", packageName));
        img2.setImageResource(mContext.getResources().getIdentifier(_model.getmIcon2(), "drawable", packageName));
        img3.setImageResource(mContext.getResources().getIdentifier(_model.getmIcon3(), "drawable", packageName));
        img4.setImageResource(mContext.getResources().getIdentifier(_model.getmIcon4(), "drawable", packageName));

        tv1.setText(_model.getmName1());
        tv2.setText(_model.getmName2());
        tv3.setText(_model.getmName3());
        tv4.setText(_model.getmName4());

        // The view must be in the container before it is returned, since isViewFromObject treats
        // the returned object and the page view as the same thing.
        container.addView(view, 0);

        // Each listener captures the final model and sends the name of its own slot as the detail
        // title.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClassActivity(_model.getmName1());
            }
        });
        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClassActivity(_model.getmName2());
            }
        });
        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClassActivity(_model.getmName3());
            }
        });
        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startClassActivity(_model.getmName4());
            }
        });

        return view;
    }

    private void startClassActivity(String title){
        // Coordinates are refreshed only when the application has a location model.
        if(BaoPlusApplication.getInstance().getmLocationModel()!=null)
        {
            mLat=BaoPlusApplication.getInstance().getmLocationModel().getmLat();
            mLon=BaoPlusApplication.getInstance().getmLocationModel().getmLon();
        }
        Intent _intent=new Intent(mContext,ActivityCommunityClassDetail.class);
        _intent.putExtra("lon",mLon);
        _intent.putExtra("lat",mLat);
        _intent.putExtra("Title",title);
        mContext.startActivity(_intent);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned.
        View view = (View) object;

        CLog.d(TAG, " destroyItem****************");

        container.removeView(view);

    }

    /**
     * No state is kept, so nothing is restored.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
