/*
 * Shows the names of a list of BluetoothDevice objects, one row per device, reusing inflated rows
 * through a ViewHolder kept in the row's tag. Names that start with "3G" are shown with that
 * prefix removed; other names longer than two characters are shown whole and raise a long toast.
 * Only the name view is filled, although the holder also looks up an address view.
 */
package com.raltelio.ck2bao.android.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;

import java.util.List;

public class AdapterBluetoothDeviceListView extends BaseAdapter {

    private List<BluetoothDevice> list;
    private ViewHolder holder;
    private Activity mActivity;
    /**
     * Created on the first warning and then kept for the adapter's lifetime.
     */
    private Toast mToast;

    public AdapterBluetoothDeviceListView(Activity mActivity,List<BluetoothDevice> list){
        this.list=list;
        this.mActivity = mActivity;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_bluetooth_device_item, null);
            convertView.setTag(holder);
            holder.mTvName = (TextView) convertView
                    .findViewById(R.id.tv_bluetooth_device_name);
            holder.mTvAddress = (TextView) convertView
                    .findViewById(R.id.tv_bluetooth_device_address);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        String name = list.get(position).getName();
        // Null names and names of one or two characters skip the check and are shown as they are;
        // e.g. "3GX1" becomes "X1", while "3G" alone stays "3G".
        if(name != null && name.length()>2){
        	if(name.substring(0, 2).equals("3G")){
        		name = name.substring(2);
        	} else {
        		// The name is still shown in full. One toast is reused, so further binds of such rows
        		// do not queue more warnings.
        		if (mToast == null) {
        			mToast = Toast.makeText(mActivity, mActivity.getString(R.string.str_lanyaxuliehaoyouwenti), Toast.LENGTH_LONG);
        		}
        		mToast.show();
        	}
        }

        holder.mTvName
                .setText(name);


        return convertView;
    }



    private static class ViewHolder {
        ImageView mIvModify;
        TextView mTvName;
        TextView mTvPhone;
        TextView mTvAddress;
        LinearLayout mLlNamePhoneAddress;
    }
}
