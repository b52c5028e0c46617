/*
 * Binds WifiModel entries to rows showing the SSID, the MAC, a signal icon chosen by
 * UtilMethod.getDrawable from the entry's level, and a lock icon whose visibility follows
 * UtilMethod.authMode for the entry's auth mode, reusing recycled rows through a ViewHolder tag.
 */
package com.raltelio.ck2bao.android.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.WifiModel;
import com.raltelio.ck2bao.android.util.UtilMethod;

import java.util.List;

public class AdapterWifiModelList extends BaseAdapter {

	private List<WifiModel> list;

	/**
	 * Reassigned on every getView call, so it only refers to the row being bound.
	 */
	private ViewHolder holder;

	private Activity mActivity;

	public AdapterWifiModelList(Activity pActivity, List<WifiModel> pList) {
		list = pList;
		mActivity = pActivity;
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
					R.layout.layout_wifi_item, null);
			convertView.setTag(holder);
			holder.mIvSignal = (ImageView) convertView
					.findViewById(R.id.iv_wifi_signal);
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.tv_wifi_name);
			holder.mIvPwd = (ImageView) convertView.findViewById(R.id.iv_wifi_pwd);
            holder.mTvMac = (TextView) convertView.findViewById(R.id.tv_wifi_mac);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list is read only when it is non-empty; otherwise the row is returned without being
		// bound.
		if (list.size() > 0) {
			WifiModel model = list.get(position);
			holder.mTvName.setText(model.getmSSID());
			// Appending "" turns a null MAC into the text "null" instead of passing null to
			// setText.
			holder.mTvMac.setText(model.getmMac() + "");
			Drawable drawable = UtilMethod.getDrawable(mActivity,
					model.getmLeve());
			if (drawable != null) {
				// When getDrawable returns null the signal icon is not touched.
				holder.mIvSignal.setImageDrawable(drawable);
			}
			// show the lock icon for secured networks
			if (UtilMethod.authMode( model.getmAuthMode() )) {
				holder.mIvPwd.setVisibility(View.VISIBLE);
			} else {
				// GONE rather than INVISIBLE, so the lock icon also gives up its layout space.
				holder.mIvPwd.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private static class ViewHolder {

		ImageView mIvSignal;

		TextView mTvName;
		
		ImageView mIvPwd;

        TextView mTvMac;
		
	}
}
