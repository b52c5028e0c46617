/*
 * Builds the list screen, then asks the nearby-places query for the category, and the results come
 * back through mHandler. The handler is created with the activity, so messages are handled on the
 * main thread, where the list may be changed. The adapter and the handler share mList, so results
 * are added to it in place and the adapter is told to redraw. Tapping a row starts the detail
 * screen with the model as a serializable extra and also stores that model in the shared INSTANCE.
 */
package com.raltelio.ck2bao.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AdapterCommunityListView;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_Commnunity_POI;
import com.raltelio.ck2bao.android.model.CommunityDataModel;
import com.raltelio.ck2bao.android.util.UtilConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Places of one category (extra "Title") within 5 km of the extras "lat"/"lon". A tap opens the
 * place's detail.
 */
public class ActivityCommunityClassDetail extends ActivityBaoPlusHealth {

	/**
	 * The adapter is given this same list, so it is only ever added to and never replaced.
	 */
	private List<CommunityDataModel> mList = new ArrayList<CommunityDataModel>();
	private AdapterCommunityListView mAdapter;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// 267 carries the list; 268 carries the error text, or nothing when no place was found.
			if (msg.what == UtilConstants.COMMUNITY_REQUEST_POI_SUCCESS) {
				// Each success message adds to the rows already shown.
				mList.addAll((List<CommunityDataModel>) msg.obj);
				mAdapter.notifyDataSetChanged();
			} else if (msg.obj != null) {
				Toast.makeText(ActivityCommunityClassDetail.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_community_class_detail);
		Intent intent = getIntent();
		String title = intent.getStringExtra("Title");
		((TextView) findViewById(R.id.tv_class_detail_title)).setText(title);
		ListView listView = (ListView) findViewById(R.id.lv_class_detail);
		// The empty view shows until a success message brings at least one place.
		listView.setEmptyView(findViewById(R.id.tv_class_detail_no_data));
		mAdapter = new AdapterCommunityListView(this, mList, null);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommunityDataModel model = mList.get(position);
				Intent detail = new Intent(ActivityCommunityClassDetail.this, ActivityCommunityDataDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("CommunityDataModel", model);
				detail.putExtras(bundle);
				startActivity(detail);
				// The detail screen gets the model both as an extra and through this shared field.
				INSTANCE.mCommunityDataModel = model;
			}
		});
		// The query starts last, once mAdapter exists for the handler to notify. Missing lat or
		// lon extras default to 0.
		new LeanCloud_Commnunity_POI(mHandler).bdGetNearbyPoisByCatog(intent.getDoubleExtra("lat", 0),
				intent.getDoubleExtra("lon", 0), "5", title);
	}

	public void onclick_go_back(View view) {
		finish();
	}
}
