/*
 * Lets the user pick a nearby point of interest, or search for one by keyword, in a paged list.
 * The centre comes from the intent extras; if the longitude is zero, it is requested through
 * LocationSearchListener. Location and POI replies all arrive as messages on mHandler and are
 * handled in processHandlerMsg. loadPoiData asks LeanCloud_POI for a page, passing the distance of
 * the last loaded item, and each non-empty page raises mPageNumber and is appended to mPoiList. A
 * tapped item is either returned to ActivitySwitchLoaction as the result or passed on to
 * ActivityCommunityDataDetail, depending on the switchLocation extra.
 */
package com.raltelio.ck2bao.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AdapterLoactionPoi;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_POI;
import com.raltelio.ck2bao.android.listener.LocationSearchListener;
import com.raltelio.ck2bao.android.model.LocationModel;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.PoiListView;
import com.raltelio.ck2bao.android.view.PoiListView.OnLoadListener;
import com.raltelio.ck2bao.android.view.PoiListView.OnRefreshListener;
import com.welsavik.health.util.CLog;

import java.util.ArrayList;
import java.util.List;

public class ActivityPoiSearchList extends ActivityBaoPlusHealth implements OnClickListener,OnRefreshListener,OnLoadListener {
	private String TAG = this.getClass().getSimpleName();
	/**
	 * Loaded POIs in display order; given to the adapter at creation and afterwards only cleared
	 * or appended to, never replaced.
	 */
	private List<PoiModel> mPoiList;
	/**
	 * Location and POI callbacks are posted here, so processHandlerMsg runs on the looper of the
	 * thread that built the activity, the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			processHandlerMsg(msg);
		};
	};
	private AdapterLoactionPoi mPoiAdapter;
	private PoiListView mPoiListview;
	private ImageButton mSearchPoiIBtn;     //搜  索
	private Button mCancleSearch;			//取     消
	private LinearLayout mSearchContentLL;  //搜索栏
	private EditText mSearchContentEt;      //搜索栏
	private String mSearchKeyWords;
	/**
	 * Next page to request; reset to 1 on each new search or cancel, and raised only when a page
	 * returns at least one item.
	 */
	private int mPageNumber = 1;			//分页加载
	private LinearLayout mSearchNOPoiLayout;//没有结果提示
	/**
	 * Search centre; onCreate treats mLon == 0 and loadPoiData treats mLat == 0 as having no
	 * location yet, and start locating instead.
	 */
	private double mLat;
	private double mLon;
	/**
	 * Set when the delete icon empties the box and cleared when a keyword search is submitted;
	 * while set in search mode, arriving POI pages are discarded.
	 */
	private boolean mClearText;
	private boolean mFromSwitchLocation;  				//是否是从切换位置跳转来的
	private LeanCloud_POI mLeanCloudPOI;				//获取周边poi
	private ImageView mDelIcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search_poi);
		initView();
		mSearchContentEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPoiListview.footer.setVisibility(View.GONE);
					InputMethodManager manager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				} 
			}
		});
		mSearchContentEt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action with non-empty text starts a search; returning
				// false leaves the event to the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Editable _content = mSearchContentEt.getEditableText();
					CLog.d(TAG, "onEditorAction  _content:" + _content);
					if (_content.length() > 0) {
						//点击了键盘上的搜索，同时输入内容字数大于0时，
						//进行搜索。
						InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mClearText = false;
						// Old results are cleared before loadPoiData so its paging distance falls
						// back to 0 and the keyword search starts from the centre.
						mPoiList.clear();
						mPoiListview.setResultSize(mPoiListview.pageSize);
						mPoiListview.footer.setVisibility(View.VISIBLE);
						mPoiListview.more.setText("正在搜索");
						//清空之前的数据
						//开始搜索
						mSearchKeyWords = _content.toString();
						mPageNumber = 1;
						//更新ListView
						mPoiAdapter.setmSearch(true);//启动搜索状态
						mDelIcon.setVisibility(View.VISIBLE);
						mPoiAdapter.setmSearchText(mSearchKeyWords);
						mPoiAdapter.notifyDataSetChanged();
						loadPoiData(mSearchKeyWords,mPageNumber);
					}
				}
				return false;
			}
		});
		
		//底部加载更多
		mPoiListview.setOnScrollListener(new OnScrollListener() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Load-more on scroll applies only in search mode; otherwise the footer is hidden.
				if (mPoiAdapter.ismSearch()) {
					mPoiListview.scrollState = scrollState;
					mPoiListview.footer.setVisibility(View.VISIBLE);
					mPoiListview.ifNeedLoad(view, scrollState);
				}else {
					mPoiListview.footer.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		//listView 的点击
		mPoiListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of mPoiList indexes, so position 0 is ignored and
				// position 3 maps to mPoiList index 2.
				if (mPoiList != null && position > 0 && mPoiList.size() > (position - 1)) {
					PoiModel _model = mPoiList.get(position - 1);
					// Switch-location callers get the model back as the activity result; other
					// callers get a new detail screen, and either way this screen then closes.
					if (mFromSwitchLocation) {
						//从切换位置跳转来的
						Intent _intent = new Intent(ActivityPoiSearchList.this,ActivitySwitchLoaction.class);
						Bundle _bundle = new Bundle();
						_bundle.putSerializable("poiModel", _model);
						_intent.putExtras(_bundle);
						setResult(ActivitySwitchLoaction.mSearchResultCode, _intent);
					}else {
						//从添加位置跳转来的
						Intent _intent = new Intent(ActivityPoiSearchList.this,ActivityCommunityDataDetail.class);
						Bundle _bundle = new Bundle();
						_bundle.putSerializable("PoiModel", _model);
						_intent.putExtras(_bundle);
						startActivity(_intent);
					}
					finish();
				}
			}
		});
		
		//开始加载poi
		//1、先判断是否已有坐标
		if (mLon == 0) {
			CLog.d(TAG, "开始定位");
			//启动定位
			LocationSearchListener.getinstance(mHandler).InitLocation();
		}else {
			loadPoiData(mSearchKeyWords,mPageNumber);
		}
	}
	
	@Override
	public void finish() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(mSearchContentEt.getWindowToken(), 0);
		super.finish();
	}
	
	private void initView() {
		mPoiList = new ArrayList<>();
		mPoiAdapter = new AdapterLoactionPoi(this, mPoiList);
		
		mPoiListview = (PoiListView) findViewById(R.id.loaction_list_view);

		mPoiListview.footer.setVisibility(View.GONE);
		mPoiListview.more.setText(R.string.str_search_poi_address);
		mPoiListview.more.setVisibility(View.GONE);
		mSearchPoiIBtn = (ImageButton) findViewById(R.id.id_ib_poi_search);  //搜索
		mSearchPoiIBtn.setVisibility(View.GONE);
		mCancleSearch = (Button) findViewById(R.id.id_poi_btn_cancle);//取消
	    
		mSearchContentLL = (LinearLayout) findViewById(R.id.ll_search_poi);//搜索框
		mSearchContentEt = (EditText) findViewById(R.id.et_search_poi);    //输入框
		mDelIcon = (ImageView) findViewById(R.id.iv_remove_search);/***移动到编辑框右侧的图标*/
		mDelIcon.setVisibility(View.VISIBLE);
		mSearchNOPoiLayout = (LinearLayout) findViewById(R.id.ll_search_no_poi);//无结果布局
		
		mPoiListview.setAdapter(mPoiAdapter);
		mPoiListview.setOnRefreshListener(this);
		mPoiListview.setOnLoadListener(this);
		
		findViewById(R.id.iv_search).setOnClickListener(this);
		mDelIcon.setOnClickListener(this);
		mSearchPoiIBtn.setOnClickListener(this);
		findViewById(R.id.id_ib_go_back).setOnClickListener(this);
		mCancleSearch.setOnClickListener(this);
		findViewById(R.id.iv_add_poi).setOnClickListener(this);
		
		mLeanCloudPOI = new LeanCloud_POI(mHandler);
		
		Intent _intent = getIntent();
		if (_intent != null) {
			// Missing extras default to 0, which the location checks read as not yet located.
			mLon = _intent.getDoubleExtra("lon", 0);
			mLat = _intent.getDoubleExtra("lat", 0);
			mFromSwitchLocation = _intent.getBooleanExtra("switchLocation", false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A POI the user created in ActivityCreateUserPoi is forwarded unchanged as this screen's
		// result with RESULT_POI_ADDRESS_CODE.
		if (requestCode == UtilConstants.REQUEST_POI_ADDRESS_CODE && resultCode == UtilConstants.RESULT_POI_ADDRESS_CODE) {
			if (data != null) {
				//返回的位置数据
				PoiModel _model = (PoiModel) data.getSerializableExtra("PoiModel");
				//添加到图片详情上
				Intent _intent = new Intent(ActivityPoiSearchList.this,ActivityShowCameraPicture.class);
				Bundle _bundle = new Bundle();
				_bundle.putSerializable("PoiModel", _model);
				_intent.putExtras(_bundle);
				setResult(UtilConstants.RESULT_POI_ADDRESS_CODE, _intent);
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.id_ib_go_back:
			//退出当前的activity
			finish();
			break;
			
		case R.id.id_ib_poi_search:
			//点击了搜索
			mSearchContentLL.setVisibility(View.VISIBLE);
			mSearchPoiIBtn.setVisibility(View.GONE);
			mCancleSearch.setVisibility(View.VISIBLE);
			mPoiListview.footer.setVisibility(View.GONE);
			//清空已经加载到的poi列表
			mPoiList.clear();
			mPoiAdapter.notifyDataSetChanged();
			break;
			
        // Leaves search mode and reloads the nearby list from page 1 with a null keyword.
        case R.id.id_poi_btn_cancle:
        	//取消搜索
        	mSearchContentLL.setVisibility(View.GONE);
        	mSearchPoiIBtn.setVisibility(View.VISIBLE);
			mCancleSearch.setVisibility(View.GONE);
			mPoiAdapter.setmSearch(false);
			mPoiAdapter.setmSearchText("");
			mSearchContentEt.setText("");
			mPageNumber = 1;
			mPoiList.clear();
			mPoiListview.footer.setVisibility(View.VISIBLE);
			mPoiListview.more.setText(R.string.str_search_poi_address);
			mSearchKeyWords = null;
			loadPoiData(mSearchKeyWords,mPageNumber);
			break;
			
        // Empties the search text and list without leaving search mode; mClearText makes a page
        // still in flight be dropped when it arrives.
        case R.id.iv_remove_search:
        	//全部删除
        	mSearchContentEt.setText("");
        	mSearchNOPoiLayout.setVisibility(View.GONE);
        	mSearchKeyWords = null;
        	mClearText = true;
        	CLog.d(TAG, "afterTextChanged 清空list");
        	mPoiList.clear();
        	mSearchNOPoiLayout.setVisibility(View.GONE);
        	mPoiAdapter.notifyDataSetChanged();
        	mPoiListview.footer.setVisibility(View.GONE);
        	mSearchContentEt.requestFocus();
			break;

        case R.id.iv_add_poi:
        	// The typed text goes along as the default title with the current coordinates; the
        	// created POI comes back in onActivityResult.
        	startActivityForResult(new Intent(this, ActivityCreateUserPoi.class).putExtra("AddressTitle", mSearchContentEt.getText().toString())
        			.putExtra("lat", mLat).putExtra("lon", mLon), UtilConstants.REQUEST_POI_ADDRESS_CODE);
        	break;
			
         default:
			break;
		}
	}
	
	//加载poi
	private void loadPoiData(String keyWords,int page_num){
		// Without a latitude, locating starts instead, and the location message calls back into
		// this method once a fix arrives.
		if (mLat == 0) {
			//启动定位
			LocationSearchListener.getinstance(mHandler).InitLocation();
		}else {
			int _distance = 0;
			// The last loaded item's distance is the paging cursor: if it is "850", the next
			// request passes 850; with an empty list it passes 0.
			if (mPoiList != null && mPoiList.size() > 0) {//获取下一页的poi
				PoiModel _model = mPoiList.get(mPoiList.size() - 1);
				_distance = Integer.parseInt(_model.getDistanceOriginal());
			}
			CLog.d(TAG, "mLat:" + mLat + "  mLon:" + mLon + " keyword:" + keyWords + "  page_num:" + page_num + " distance: " + _distance);
			mLeanCloudPOI.bdSearchPoi(mLat, mLon, keyWords, page_num,_distance);
		}
	}
	
	//加载更多
	@Override
	public void onLoad() {
		// Paging driven by the list runs only in search mode, reusing the current keyword and page
		// number.
		if (mPoiAdapter.ismSearch()) {
			CLog.d(TAG, "动态加载mPageNumber:" + mPageNumber + "  mSearchKeyWords:" + mSearchKeyWords);
			loadPoiData(mSearchKeyWords,mPageNumber);
		}
	}
	//刷新
	@Override
	public void onRefresh() {
		
	}
	//处理消息
	private void processHandlerMsg(Message msg){
		switch (msg.what) {

		//请求定位成功
		case 101:
			// A fix updates the centre, stores a LocationModel on INSTANCE and loads a page; a
			// null fix ends loading with no results.
			BDLocation _location = (BDLocation) msg.obj;
			if (_location != null) {
				CLog.d(TAG, "定位成功  开始请求poi");
				mLat = _location.getLatitude();
				mLon = _location.getLongitude();
				LocationModel _model = new LocationModel(_location.getLatitude(), _location.getLongitude(), _location.getAddrStr(), _location.getStreet(), _location.getDistrict(), _location.getCity(), _location.getProvince(),_location.getStreetNumber());
				_model.setmMyLat(mLat);
				_model.setmMyLon(mLon);
				INSTANCE.setmLocationModel(_model);
				loadPoiData(mSearchKeyWords,mPageNumber);
			}else {
				mPoiListview.onLoadComplete();
				mPoiListview.setResultSize(0);
			}
			//关闭定位
			INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);
			INSTANCE.mLocationClient.stop();
			break;

		//定位失败
		case 102:
			// On this message the stored location model is cleared and the list shows no results.
			INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);
			INSTANCE.mLocationClient.stop();
			INSTANCE.setmLocationModel(null);
			mPoiListview.onLoadComplete();
			mPoiListview.setResultSize(0);
			break;

		//poi的搜索结果
		case UtilConstants.GET_POI_LIST_SUCCESS:

			List<PoiModel> _poiList = (List<PoiModel>) msg.obj;
			mSearchNOPoiLayout.setVisibility(View.GONE);
			mPoiListview.footer.setVisibility(View.VISIBLE);
			CLog.d(TAG, "mClearText:" + mClearText);
			// A page that lands after the delete icon cleared the text is discarded so the emptied
			// list stays empty.
			if (mPoiAdapter.ismSearch() && mClearText) {
				//如果清空了搜索文字,清空list
				mPoiList.clear();
				mPoiAdapter.notifyDataSetChanged();
				mPoiListview.onLoadComplete();
				mPoiListview.setResultSize(0);
				return;
			}
			mPoiListview.footer.setVisibility(View.VISIBLE);
			CLog.d(TAG, "请求返回了" + _poiList.size() + "条数据。");
			// A non-empty page advances mPageNumber and is appended; an empty page shows the
			// end-of-list text when items already exist, or the no-result state when none do.
			if (_poiList != null && _poiList.size() > 0) {
				mPageNumber ++;
				mPoiList.addAll(_poiList);
				mPoiListview.onLoadComplete();
				mPoiListview.setResultSize(_poiList.size());
				mPoiAdapter.notifyDataSetChanged();
			}else {
				if (_poiList != null) {
					mPoiAdapter.notifyDataSetChanged();
					mPoiListview.onLoadComplete();
					if (mPoiList != null && mPoiList.size() > 0) {
						mPoiListview.loadFull.setText(R.string.str_already_last_one);
						mPoiListview.loadFull.setVisibility(View.VISIBLE);
						mPoiListview.loading.setVisibility(View.GONE);
						mPoiListview.more.setVisibility(View.GONE);
						mPoiListview.noData.setVisibility(View.GONE);
					}else {
						//第一次就未搜索到结果
						mPoiListview.setResultSize(0);
					}
				}
			}
			break;

		// The failure text carried in msg.obj is shown as a toast and loading ends with no
		// results.
		case UtilConstants.GET_POI_LIST_FAILED:
			mPoiListview.onLoadComplete();
			mPoiListview.setResultSize(0);
			UtilMethod.showToast(ActivityPoiSearchList.this, "" + msg.obj);
			break;
            default:
			break;
		}
	}
}
