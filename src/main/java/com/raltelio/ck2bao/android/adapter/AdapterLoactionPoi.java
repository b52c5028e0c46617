/*
 * Binds a list of PoiModel entries to rows that show an address and a name, reusing recycled row
 * views through a ViewHolder kept as the view tag. When search mode is on and both the search text
 * and the name are non-null, the title goes through SpecifiedTextView.setSpecifiedTextsColor with
 * a resource color so the search text can be colored inside the name; otherwise the plain name is
 * set. The adapter keeps the list reference it was given, so callers change that list or the
 * search fields and the next getView picks them up.
 */
package com.raltelio.ck2bao.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.view.SpecifiedTextView;

import java.util.List;

public class AdapterLoactionPoi extends BaseAdapter {

    private Context mContext;
    private List<PoiModel> mList;
    /**
     * Search mode starts off and mSearchText starts null, so titles show as plain names until both
     * are set.
     */
    private boolean mSearch = false;
    private String mSearchText;

    public AdapterLoactionPoi(Context context, List<PoiModel> list) {
        super();
        this.mList = list;
        this.mContext = context;
    }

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

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public PoiModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows the slot and not the POI if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A row is inflated only when no recycled view is passed in; a null parent means the
            // root's layout parameters are not resolved against the list.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_poi_search_item, null);
            holder.mTvPoiAddress = (TextView) convertView
                    .findViewById(R.id.tv_poi_search_address);
            holder.mTvPoiTitle = (SpecifiedTextView) convertView
                    .findViewById(R.id.tv_poi_search_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiModel model = mList.get(position);
        holder.mTvPoiAddress.setText(model.getAddress());
        // Every path that cannot highlight falls back to setText, so a recycled title is always
        // overwritten with the current name.
        if (mSearch) {
            if (mSearchText != null && model.getName() != null) {
                int color = mContext.getResources().getColor(R.color.green_leader_color);
                holder.mTvPoiTitle.setSpecifiedTextsColor(model.getName(), mSearchText, color);
            } else {
                holder.mTvPoiTitle.setText(model.getName());
            }
        } else {
            holder.mTvPoiTitle.setText(model.getName());
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView mTvPoiAddress;
        SpecifiedTextView mTvPoiTitle;
    }
}
