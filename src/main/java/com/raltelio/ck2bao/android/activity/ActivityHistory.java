/*
 * Shows a paged list of past measurement records with pull-to-refresh and load-more, and opens a
 * share screen for the tapped record. LeanCloudMeasureResult fetches on a worker thread and
 * answers through mHandler. The handler appends each page to mHistroyList, which is the same list
 * the adapter renders, and fills in the share counters. Public static share flags are read and
 * cleared in onResume to mark the last tapped record as shared. The header text tracks the
 * measuring time of the record at the top of the visible list.
 */
package com.raltelio.ck2bao.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsavik.health.util.CLog;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AdapterHistoryListView;
import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;
import com.raltelio.ck2bao.android.model.HistoryDataModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.HistoryListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityHistory extends ActivityBaoPlusHealth implements
		HistoryListView.OnRefreshListener, HistoryListView.OnLoadListener {

	private HistoryListView mHistoryListView;
	private AdapterHistoryListView mAdapterHistory;
	/**
	 * Passed by reference to the adapter and never reassigned, so every clear or add here must be
	 * followed by notifyDataSetChanged for the list to redraw.
	 */
	private List<HistoryDataModel> mHistroyList = new ArrayList<HistoryDataModel>();
	private String TAG = "ActivityHistory";
	/**
	 * Read and reset only in onResume; mShareSuccessId is the mHistroyList index stored by the
	 * last item click.
	 */
	public static boolean mShareSuccess = false;
	public static boolean mShareWeiBo = false;
	public static boolean mShareWX = false;
	public static int mShareSuccessId = 0;
	private TextView mTotalShareTv;
	private TextView mMonthShareTv;
	private TextView mHearderTime;
	private RelativeLayout mHeaderLayout;
	private RelativeLayout mNoDataLayout;

	/**
	 * Created during activity construction, so messages posted by the worker thread in loadData
	 * are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UtilConstants.REQUEST_HISTORY_DATA_SUCCESS:

				// This is one page of results; it is appended to the accumulated list rather than
				// replacing it.
				List<HistoryDataModel> mHistoryList = (List<HistoryDataModel>) msg.obj;
				if (mHistoryList != null && mHistoryList.size() != 0) {
					mHistroyList.addAll(mHistoryList);
				}

				// Visibility depends on the accumulated list, so an empty later page does not hide
				// records that are already shown.
				if (null != mHistroyList && 0 != mHistroyList.size()) {
					mHeaderLayout.setVisibility(View.VISIBLE);
					mNoDataLayout.setVisibility(View.GONE);
				} else {
					mNoDataLayout.setVisibility(View.VISIBLE);
					mHeaderLayout.setVisibility(View.GONE);
				}

				mHistoryListView.onLoadComplete();

				// Reports the size of this page, not the accumulated total.
				mHistoryListView.setResultSize(mHistoryList.size());
				mAdapterHistory.notifyDataSetChanged();

				int firstVisibleItem = mHistoryListView
						.getFirstVisiblePosition();
				// No scroll event fires when data arrives, so the header date is refreshed here.
				updateHeartDate(firstVisibleItem);
				break;
			case UtilConstants.REQUEST_HISTORY_DATA_FAILED:
				Toast.makeText(ActivityHistory.this, "" + msg.obj,
						Toast.LENGTH_LONG).show();
				break;

			case UtilConstants.TOTAL_SHARE_SUCCESS:
				@SuppressWarnings("rawtypes")
				Map map = (Map) msg.obj;
				// The map is expected to hold Integer values under these two keys; each is shown
				// followed by the str_ci suffix.
				int totalShare = (Integer) map.get("totalShare");
				int monthShare = (Integer) map.get("monthShare");
				mTotalShareTv.setText(totalShare
						+ ActivityHistory.this.getString(R.string.str_ci));
				mMonthShareTv.setText(monthShare
						+ ActivityHistory.this.getString(R.string.str_ci));
				break;
			case UtilConstants.TOTAL_SHARE_FAILED:
				Toast.makeText(ActivityHistory.this, "" + msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_history);
		mNoDataLayout = (RelativeLayout) findViewById(R.id.id_no_data_relativelayout);
		mHeaderLayout = (RelativeLayout) findViewById(R.id.id_hearder_relativelayout);
		mHeaderLayout.setVisibility(View.GONE);
		mHistoryListView = (HistoryListView) findViewById(R.id.lstv);
		mTotalShareTv = (TextView) findViewById(R.id.id_tv_sum_share_number);
		mMonthShareTv = (TextView) findViewById(R.id.id_tv_month_share_number);
		mHearderTime = (TextView) findViewById(R.id.id_tv_header_time);
		mAdapterHistory = new AdapterHistoryListView(this, mHistroyList);
		mHistoryListView.setAdapter(mAdapterHistory);

		mHistoryListView.setOnRefreshListener(this);
		mHistoryListView.setOnLoadListener(this);

		mHistoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Mirrors scroll state into fields that HistoryListView reads when deciding
				// whether to load more.
				mHistoryListView.scrollState = scrollState;
				mHistoryListView.ifNeedLoad(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mHistoryListView.firstVisibleItem = firstVisibleItem;
				updateHeartDate(firstVisibleItem);
			}
		});

		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// Position 0 is not a data row and the rest are shifted by one, so pos 3 maps to
				// mHistroyList index 2.
				if (pos == 0) {
					return;
				}

				int position = pos - 1;
				// Ignores positions past the end of the data, for example an extra row below the
				// last record.
				if (position <= mHistroyList.size() - 1) {
					mShareSuccessId = position;
					HistoryDataModel mCurrentHistoryData = mHistroyList
							.get(position);
					CLog.d(TAG, "datamodel:" + mCurrentHistoryData.toString());
					// An exact "comprehensive" opens the plain measure share screen. Any other
					// type containing that word opens the 3Bao variant. All other types open the
					// HCHO share screen.
					if (mCurrentHistoryData.getMeasure_type()
							.contains("comprehensive")) {
						Intent ba = new Intent();
						if (mCurrentHistoryData.getMeasure_type().equals(
								"comprehensive")) {
							ba.setClass(ActivityHistory.this,
									ActivityHistoryMeasureShare.class);
						} else {
							ba.setClass(ActivityHistory.this,
									ActivityHistoryMeasureShare3Bao.class);
						}
						Bundle mbundle = new Bundle();
						// ActivityHistoryHchoShare reads the record back under this same
						// "HistoryData" key.
						mbundle.putSerializable("HistoryData",
								mCurrentHistoryData);
						ba.putExtras(mbundle);
						startActivity(ba);
					} else {
						Intent ba = new Intent();
						ba.setClass(ActivityHistory.this,
								ActivityHistoryHchoShare.class);
						Bundle mbundle = new Bundle();
						mbundle.putSerializable("HistoryData",
								mCurrentHistoryData);
						ba.putExtras(mbundle);
						startActivity(ba);
					}
				}
			}
		});

		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag first so the record is marked only once, then copies the platform flags
		// onto the record at the stored index.
		if (mShareSuccess) {
			mShareSuccess = false;
			mHistroyList.get(mShareSuccessId).setShared(true);
			if (mShareWeiBo) {
				mHistroyList.get(mShareSuccessId).setWeiboShare(true);
			}
			if (mShareWX) {
				mHistroyList.get(mShareSuccessId).setWxTimeLineShare(true);
			}
			mAdapterHistory.notifyDataSetChanged();
		}

		// The singleton is pointed back at this handler on every resume, and the share statistics
		// are requested again so the counters stay current.
		LeanCloudMeasureResult.getInstance().setmHandler(mHandler);
		LeanCloudMeasureResult.getInstance().getMeasureHistoryStat();
	}

	private void initData() {
		mHistroyList.clear();
		mHeaderLayout.setVisibility(View.GONE);
		mAdapterHistory.notifyDataSetChanged();
		if (!UtilMethod.checkNet(this)) {
			Toast.makeText(this, getString(R.string.str_net_unable), 1000)
					.show();
			return;
		}
		loadData(0);
	}

	/**
	 * The paging offset is the current list size, so a refresh, which clears the list first, sends
	 * "0", while a load-more after 20 records sends "20".
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				LeanCloudMeasureResult.getInstance().setmHandler(mHandler);
				LeanCloudMeasureResult.getInstance().getMeasureHistory(
						mHistroyList.size() + "");
				LeanCloudMeasureResult.getInstance().getMeasureHistoryStat();
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		// Clearing before loadData makes the offset sent zero, so the first page is fetched again.
		mHistroyList.clear();
		mAdapterHistory.notifyDataSetChanged();
		loadData(0);
	}

	@Override
	public void onLoad() {
		loadData(1);
	}

	public void onclick_go_back(View view) {
		finish();
	}

	/**
	 * Uses the same off-by-one mapping as item clicks: positions 0 and 1 both show record 0, and
	 * position 5 shows record 4.
	 */
	private void updateHeartDate(int firstVisibleItem) {
		if (mHistroyList != null && mHistroyList.size() > 0) {
			HistoryDataModel mModel = null;
			if (firstVisibleItem > 0) {
				mModel = mHistroyList.get(firstVisibleItem - 1);

			} else if (firstVisibleItem == 0) {
				mModel = mHistroyList.get(firstVisibleItem);
			}
			if (mModel != null) {
				String mTime = UtilMethod.parseDate(mModel.getMeasuring_time());
				mHearderTime.setText(mTime);
			}
		}
	}
}
