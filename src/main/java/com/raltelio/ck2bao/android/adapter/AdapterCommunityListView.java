/*
 * Binds CommunityDataModel entries to list rows showing a place's picture, name, address,
 * distance, age of data, four counts, harm and comfort ratings and a circular gauge. getView
 * reuses rows through a ViewHolder kept in the row's tag, starts a picture load through
 * SyncImageLoader, and switches each row between a data panel and a no-data panel depending on
 * whether the harm rating is null. Rows without data forward taps to the MeasureClickListener
 * given to the constructor, which receives the row position. The search flag and search text are
 * only stored and returned here.
 */
package com.raltelio.ck2bao.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.CommunityDataModel;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.roundconerprogress.RoundProgressBar;

import java.util.List;

public class AdapterCommunityListView extends BaseAdapter {
    private Context mContext;
    private List<CommunityDataModel> mList;
    private ViewHolder holder;
    private boolean mSearch = false;
    private String mSearchText;
    /**
     * One loader is created per adapter and shared by every row.
     */
    SyncImageLoader syncImageLoader;
    /**
     * May be null, in which case no-data rows get no click handler from this adapter.
     */
    private MeasureClickListener mClickListener;

    public void setmSearch(boolean mSearch) {
        this.mSearch = mSearch;
    }

    public boolean ismSearch() {
        return mSearch;
    }

    public String getmSearchText() {
        return mSearchText;
    }

    public void setmSearchText(String mSearchText) {
        this.mSearchText = mSearchText;
    }

    public AdapterCommunityListView(Context mContext,
                                    List<CommunityDataModel> mList, MeasureClickListener clickListener) {
        super();
        this.mList = mList;
        this.mContext = mContext;
        syncImageLoader = new SyncImageLoader();
        mClickListener = clickListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public CommunityDataModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_community_list_item, null);
            holder.mPictureIv = (ImageView) convertView
                    .findViewById(R.id.community_img_small);
            holder.mPoiNameTv = (TextView) convertView
                    .findViewById(R.id.community_name_tv);
            holder.mPoiAddressTv = (TextView) convertView
                    .findViewById(R.id.community_address_tv);
            holder.mPoiDistanceTv = (TextView) convertView
                    .findViewById(R.id.community_distance_tv);
            holder.mDataTimeTv = (TextView) convertView
                    .findViewById(R.id.community_time_tv);
            holder.mHarmfullTv = (TextView) convertView
                    .findViewById(R.id.community_harmful_tv);
            holder.mComforTv = (TextView) convertView
                    .findViewById(R.id.community_comfor_tv);
            holder.mCheckNumTv = (TextView) convertView
                    .findViewById(R.id.community_check_tv);
            holder.mFocusOnNumTv = (TextView) convertView
                    .findViewById(R.id.community_focus_tv);
            holder.mHopeBetterTv = (TextView) convertView
                    .findViewById(R.id.community_hope_better_tv);
            holder.mExposureNumTv = (TextView) convertView
                    .findViewById(R.id.community_exposure_tv);
            holder.mComforIv = (ImageView) convertView
                    .findViewById(R.id.community_comfor_progress);
            holder.mHarmforIv = (ImageView) convertView
                    .findViewById(R.id.community_harmful_progress);
            holder.mHaveDataLL = (LinearLayout) convertView.findViewById(R.id.ll_community_have_data);
            holder.mNoDataLL = (LinearLayout) convertView.findViewById(R.id.ll_community_no_data);
            holder.mRoundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.community_roundprogress);
            holder.mRLChumailv = (RelativeLayout) convertView.findViewById(R.id.rl_community_chumailv);
            holder.mTvChumailv = (TextView) convertView.findViewById(R.id.tv_chumailv);
            holder.mTvChumailvUnit = (TextView) convertView.findViewById(R.id.tv_chumailv_unit);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps whatever visibility it had before, which is why every branch
            // below sets both panels' visibility explicitly.
            holder = (ViewHolder) convertView.getTag();
        }

        final CommunityDataModel item = mList.get(position);
        String url = item.getImageUrl();
        if (url != null && !TextUtils.isEmpty(url)) {
            String[] stringArray = url.split("/");// 图片名称根据url中的最后一个值进行定义
            String imgeName = stringArray[stringArray.length - 1];
            // Tags the view with the file name from the url's last segment, e.g. "x/y/pic.jpg"
            // gives "pic.jpg".
            holder.mPictureIv.setTag(imgeName);
            // The placeholder is set before loading so a recycled row does not keep showing the
            // previous row's picture while this one loads.
            holder.mPictureIv
                    .setImageResource(R.drawable.drawble_image_progress);
            holder.mPictureIv.setAdjustViewBounds(false);
            holder.mPictureIv
                    .setScaleType(ImageView.ScaleType.FIT_CENTER);
            syncImageLoader.loadImage(position, url, holder.mPictureIv);
        } else {
            //+ 显示img_community_defult_pictrue
            holder.mPictureIv.setImageResource(R.drawable.img_community_defult_pictrue);
            holder.mPictureIv.setAdjustViewBounds(false);
            holder.mPictureIv
                    .setScaleType(ImageView.ScaleType.FIT_CENTER);
        }


        String harmForList = item.getHarmForList();
        String comfortForList = item.getComfortForList();
        String harmForListColor = item.getHarmForListColor();
        String comfortForListColor = item.getComfortForListColor();
        String name = item.getName();
        String address = item.getAddress();
        String distance = item.getDistance();
        String ago = item.getAgo();
        String viewedCount = item.getViewedCount();
        String followersCount = item.getFollowersCount();
        String hopersCount = item.getHopersCount();
        String exposedCount = item.getExposedCount();
        int nChumailv = item.getChumailv();

        // A null harm rating is what selects the no-data panel; the comfort fields are then not
        // read.
        if (harmForList == null) {
            holder.mHaveDataLL.setVisibility(View.GONE);
            holder.mNoDataLL.setVisibility(View.VISIBLE);
            //+ 添加点击事件
            if (mClickListener != null) {
                holder.mNoDataLL.setOnClickListener(mClickListener);
                // The position is stored as an Integer tag because MeasureClickListener.onClick
                // unboxes the tag to find the row.
                holder.mNoDataLL.setTag(position);
            }
        } else {
            holder.mHaveDataLL.setVisibility(View.VISIBLE);
            holder.mNoDataLL.setVisibility(View.GONE);
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on an unknown string, so a bad color from the model aborts binding of this row.
            int color = Color.parseColor(harmForListColor);
            holder.mHarmfullTv.setTextColor(color);
            // The rating text itself picks the background image resource through UtilMethod.
            int resId = UtilMethod.getHarmfulBgId(harmForList);
            holder.mHarmforIv.setImageResource(resId);
            color = Color.parseColor(comfortForListColor);
            holder.mComforTv.setTextColor(color);
            resId = UtilMethod.getComfulBgId(comfortForList);
            holder.mComforIv.setImageResource(resId);

        }

        // -255 marks a missing value
        if (nChumailv == -255) {
            // INVISIBLE rather than GONE keeps the gauge's space in the layout, so rows line up
            // whether or not a value exists.
            holder.mRLChumailv.setVisibility(View.INVISIBLE);
        } else {
            holder.mRLChumailv.setVisibility(View.VISIBLE);
            // The first color drives the progress arc, value text and unit; the second colors the
            // gauge's base circle.
            int[] ints = UtilMethod.getProgressBarColor(nChumailv);
            holder.mRoundProgressBar.setProgress(nChumailv);
            holder.mRoundProgressBar.setCricleProgressColor(ints[0]);
            holder.mRoundProgressBar.setCricleColor(ints[1]);
            // Concatenating with an empty string turns the int into text, so setText does not
            // treat it as a resource id.
            holder.mTvChumailv.setText("" + nChumailv);
            holder.mTvChumailv.setTextColor(ints[0]);
            holder.mTvChumailvUnit.setTextColor(ints[0]);
        }


        holder.mPoiNameTv.setText(name);
        holder.mPoiAddressTv.setText(address);
        holder.mPoiDistanceTv.setText(distance);
        holder.mDataTimeTv.setText(ago);
        // These texts are set even in the no-data case, so hidden views still receive the values,
        // null included.
        holder.mHarmfullTv.setText(harmForList);
        holder.mComforTv.setText(comfortForList);
        holder.mCheckNumTv.setText(viewedCount);
        holder.mFocusOnNumTv.setText(followersCount);
        holder.mHopeBetterTv.setText(hopersCount);
        holder.mExposureNumTv.setText(exposedCount);
        return convertView;
    }

    private static class ViewHolder {
        ImageView mPictureIv;
        TextView mPoiNameTv;
        TextView mPoiAddressTv;
        TextView mPoiDistanceTv;
        TextView mDataTimeTv;
        TextView mHarmfullTv;
        TextView mComforTv;
        TextView mCheckNumTv;
        TextView mFocusOnNumTv;
        TextView mHopeBetterTv;
        TextView mExposureNumTv;
        ImageView mComforIv;
        ImageView mHarmforIv;
        LinearLayout mNoDataLL;
        LinearLayout mHaveDataLL;
        RoundProgressBar mRoundProgressBar;
        RelativeLayout mRLChumailv;
        TextView mTvChumailv;
        TextView mTvChumailvUnit;
    }

    /**
     * Subclasses receive the row position read from the tapped view's tag, which must be an
     * Integer, as set on no-data rows above.
     */
    public abstract static class MeasureClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            onMeasureClick(tag, v);
        }

        public abstract void onMeasureClick(int position, View view);
    }

    /**
     * Loads the rounded-corner drawable and tints it with the given color; SRC_IN keeps the
     * drawable's shape and alpha but replaces its colors. The color string follows
     * Color.parseColor rules.
     */
    public Drawable GetRoundedCornerDrawable(Context context, String strColor) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.drawable_community_harmful_conner);
        drawable.setColorFilter(Color.parseColor(strColor), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

}
