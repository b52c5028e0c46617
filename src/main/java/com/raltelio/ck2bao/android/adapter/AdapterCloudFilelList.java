/*
 * Backs a ListView with the caller's WifiModel list using the platform two-line row layout. The
 * list is held by reference, so the caller's changes show after notifyDataSetChanged. A row is
 * inflated only when the ListView offers none to reuse, and both texts are set every time, so a
 * reused row never keeps old values.
 */
package com.raltelio.ck2bao.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelio.ck2bao.android.model.WifiModel;

import java.util.List;

/**
 * Lists cloud files: the file name with the serial of the device that feeds it below.
 */
public class AdapterCloudFilelList extends BaseAdapter {

	private List<WifiModel> list;

	private Activity mActivity;

	public AdapterCloudFilelList(Activity pActivity, List<WifiModel> pList) {
		list = pList;
		mActivity = pActivity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id follows the row's place, not its item, when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		WifiModel model = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(model.getmCloudFileName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(model.getmDeviceSN());
		return convertView;
	}
}
