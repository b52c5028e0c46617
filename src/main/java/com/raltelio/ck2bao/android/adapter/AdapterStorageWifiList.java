/*
 * Lists stored Wi-Fi configurations with an index, SSID, cloud file name and a status cell. Each
 * status cell forwards clicks to the BtnClickCallBack given at construction, with the row position
 * stored as the cell's tag so the callback can tell which row was tapped. The current
 * configuration shows a state text derived from its Wi-Fi and cloud states; the others show a
 * start-use button whose background depends on the adapter-wide mClickable flag.
 */
package com.raltelio.ck2bao.android.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.WifiModel;

import java.util.List;

public class AdapterStorageWifiList extends BaseAdapter {

    private List<WifiModel> list;

    private ViewHolder holder;

    private Activity mActivity;

    private BtnClickCallBack mCallback;

    /**
     * Only switches the start-use background between green and gray-green; clicks still reach the
     * callback either way, so the callback decides what a disabled tap does.
     */
    private boolean mClickable = true;

    public AdapterStorageWifiList(Activity pActivity, List<WifiModel> pList, BtnClickCallBack pCallBack) {
        list = pList;
        mActivity = pActivity;
        mCallback = pCallBack;
    }

    public boolean ismClickable() {
        return mClickable;
    }

    public void setmClickable(boolean mClickable) {
        this.mClickable = mClickable;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.layout_adapter_storage_wifi_set_item, null);
            convertView.setTag(holder);
            holder.mTvWifiIndex = (TextView) convertView.findViewById(R.id.tv_wifi_index);
            holder.mTvWifiName = (TextView) convertView.findViewById(R.id.tv_wifi_name);
            holder.mTvCloudFileName = (TextView) convertView
                    .findViewById(R.id.tv_cloud_name);
            holder.mTvStatus = (TextView) convertView.findViewById(R.id.tv_status);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When the position is past the end of the list, the row is returned without being
        // rebound.
        if (position < list.size()) {
            WifiModel model = list.get(position);
            // A null SSID or cloud file name below is shown as an empty string, so a recycled row
            // never keeps the previous configuration's text.
            holder.mTvWifiIndex.setText(mActivity.getString(R.string.str_configuration) + model.getmIndex());
            String _ssid = model.getmSSID();
            if (_ssid != null) {
                holder.mTvWifiName.setText(_ssid);
            } else {
                holder.mTvWifiName.setText("");
            }
            String _cloudFileName = model.getmCloudFileName();
            if (_cloudFileName != null) {
                holder.mTvCloudFileName.setText(_cloudFileName);
            } else {
                holder.mTvCloudFileName.setText("");
            }
            // The Integer position tag is what the callback reads to find the row, and it is
            // refreshed on every bind because rows are recycled.
            holder.mTvStatus.setTag(position);
            if (model.ismCurrentWifi()) {
                String _status = mActivity.getString(R.string.str_trying);
                // The text stays at trying unless the Wi-Fi state is 5; then a cloud state of 1
                // shows running and any other cloud state shows the cloud-impassability text, so
                // Wi-Fi 5 with cloud 0 gives impassability and Wi-Fi 3 gives trying.
                if (model.getmWifiState() == 5) {
                    _status = model.getmCloudState() == 1 ? mActivity.getString(R.string.str_running) : mActivity.getString(R.string.str_cloud_impassability);
                }
                holder.mTvStatus.setText(_status);
                holder.mTvStatus.setTextColor(mActivity.getResources().getColor(R.color.set_color));
                // Removing the background keeps a recycled cell from still looking like a
                // start-use button.
                holder.mTvStatus.setBackground(null);
            } else {
                holder.mTvStatus.setText(R.string.str_start_use);
                holder.mTvStatus.setTextColor(Color.WHITE);
                if (mClickable) {
                    holder.mTvStatus.setBackgroundResource(R.drawable.green_bg_circle_corner);
                } else {
                    holder.mTvStatus.setBackgroundResource(R.drawable.gray_green_bg_circle_corner);
                }
            }

            // The listener ignores the position and passes the view itself, whose tag carries the
            // position.
            holder.mTvStatus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCallback.btnOnClick(v);
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {

        TextView mTvWifiIndex;

        TextView mTvWifiName;

        TextView mTvCloudFileName;

        TextView mTvStatus;

    }

    /**
     * Receives the tapped status view; its tag holds the Integer row position.
     */
    public interface BtnClickCallBack {

        void btnOnClick(View pView);
    }

}
