/*
 * Lets the user pick a point of interest (POI) to mark. It shows nearby POIs around the latest
 * measurement's coordinates, or around a fresh location fix, and supports keyword search with
 * paged loading. It returns the chosen PoiModel to the caller through setResult. Every network and
 * location reply arrives as a Message and is routed to processHandlerMsg, which updates the shared
 * mPoiList, mPageNumber and the list footer. Picking an item that has no object id first creates
 * it with addPoiFromBaidu, and the reply for that call completes the return.
 */
package com.raltelio.ck2bao.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AdapterLoactionPoi;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_Commnunity_POI;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_POI;
import com.raltelio.ck2bao.android.listener.LocationSearchListener;
import com.raltelio.ck2bao.android.model.LocationModel;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.PoiListView;
import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;
import com.welsavik.health.sql.engine.MethodDB_MeasureHistory;
import com.welsavik.health.util.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表页
 */
public class ActivityPoiMarkList extends ActivityBaoPlusHealth implements View.OnClickListener, PoiListView.OnRefreshListener, PoiListView.OnLoadListener {
    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Backing list of the adapter; it is cleared and appended in place, so each change is followed
     * by notifyDataSetChanged. onItemClick indexes it with position minus one.
     */
    private List<PoiModel> mPoiList;
    private AdapterLoactionPoi mPoiAdapter;
    private PoiListView mPoiListview;

    /**
     * Receives the nearby-POI query, location replies, POI creation replies and non-search loads,
     * all handled on the main thread by processHandlerMsg.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            processHandlerMsg(msg);
        }
    };

    /**
     * Page to request next; reset to 1 for a new keyword or on cancel, and incremented only when a
     * page returns at least one entry, so a value of 1 after an empty reply means the first page
     * was empty.
     */
    private int mPageNumber = 1;//从第1页开始查询
    private EditText mSearchContentEt;
    private String mSearchKeyWords;
    /**
     * Set when the search box becomes empty; while the adapter is in search mode,
     * processHandlerMsg then discards list results that arrive late.
     */
    private boolean mClearText;
    /**
     * Client used by loadPoiData; replaced on each keyword change so paging replies reach that
     * search's handler.
     */
    private LeanCloud_POI mLeanCloudPOI;
    /**
     * Search centre, set from the last measurement record or from the location fix in case 101;
     * stays 0.0 until one of them sets it.
     */
    private double mLon;
    private double mLat;
    private TextView mTvSearchTitle;
    private ImageView mDelIcon;
    private LinearLayout mSearchNOPoiLayout;
    private LinearLayout mSearchContentLL;
    private ImageButton mSearchPoiIBtn;
    private Button mCancleSearch;
    /**
     * Item picked in the list, kept so the POI-creation reply can fill in its object id before it
     * is returned.
     */
    private PoiModel mSelectPoimodel;
    /**
     * Handler of the newest search; earlier handlers find they no longer match this field and drop
     * their messages.
     */
    private Handler mSearchHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_location_poi);
        initView();
        mSearchContentEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                CLog.d(TAG, "afterTextChanged  s:" + s);
                // Non-empty text starts a fresh search: the list is emptied, the footer shows the
                // searching text, paging restarts at page 1, and the adapter switches to search
                // mode with the keyword.
                if (s.length() > 0) {
                    mClearText = false;

                    mPoiList.clear();
                    // The list's last result size is reset to a full page before the first page of
                    // the new search arrives.
                    mPoiListview.setResultSize(mPoiListview.pageSize);
                    mPoiListview.footer.setVisibility(View.VISIBLE);
                    mPoiListview.more.setText(R.string.str_searching_poi);
                    mSearchKeyWords = s.toString();
                    mPageNumber = 1;
                    mPoiAdapter.setmSearch(true);
                    mDelIcon.setVisibility(View.VISIBLE);
                    mPoiAdapter.setmSearchText(mSearchKeyWords);
                    mPoiAdapter.notifyDataSetChanged();
                    // A new handler is made per text change, so replies to a search started for
                    // earlier text reach an older handler, fail the identity check and are
                    // ignored; typing "ab" quickly leaves only the results for "ab" applied.
                    mSearchHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (this == mSearchHandler) {
                                processHandlerMsg(msg);
                            }
                        }
                    };
                    // Binding the client to the new handler makes onLoad paging for this keyword
                    // report to it as well.
                    mLeanCloudPOI = new LeanCloud_POI(mSearchHandler);
                    loadPoiData(mSearchKeyWords, mPageNumber);
                } else {
                    // Empty text hides the results, and mClearText makes processHandlerMsg drop
                    // results still in flight for the deleted keyword.
                    mSearchKeyWords = null;
                    mClearText = true;

                    mPoiList.clear();
                    mSearchNOPoiLayout.setVisibility(View.GONE);
                    mPoiAdapter.notifyDataSetChanged();
                    mPoiListview.footer.setVisibility(View.GONE);
                    mDelIcon.setVisibility(View.GONE);
                }

            }
        });
        mPoiListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scrolling drives load-more only in search mode; otherwise the footer is hidden.
                if (mPoiAdapter.ismSearch()) {
                    mPoiListview.scrollState = scrollState;
                    mPoiListview.ifNeedLoad(view, scrollState);
                } else {
                    mPoiListview.footer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }


        });
        mPoiListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 需减去列表头部所占的一行
                mSelectPoimodel = mPoiList.get(position - 1);

                String objectId = mSelectPoimodel.getObjectId();
                // A non-empty object id lets the selection be returned at once; a null or empty
                // one first sends addPoiFromBaidu, whose ADD_PRIVATE_POI_SUCCESS reply supplies
                // the id before returning.
                if (objectId != null && !objectId.equals("")) {
                    CLog.d(TAG, "_poimodel:" + mSelectPoimodel.toString());
                    // 执行POI选择后操作
                    returnPoiMark();
                } else //创建POI
                {
                    String name = mSelectPoimodel.getName();
                    String address = mSelectPoimodel.getAddress();
                    double lat = mSelectPoimodel.getLat();
                    double lon = mSelectPoimodel.getLon();
                    String baiduId = mSelectPoimodel.getBaidu_id();
                    int lbs_id = mSelectPoimodel.getLbs_id();
                    //创建POI
                    showWaitDialog();
                    // Uses mHandler rather than the search handler, so the creation reply is still
                    // handled if the search text changes in the meantime.
                    LeanCloud_POI leanCloud_poi = new LeanCloud_POI(mHandler);
                    leanCloud_poi.addPoiFromBaidu(baiduId, name, address, lat, lon, objectId, null, lbs_id);

                }
            }
        });
        // The latest measurement record sets the starting point: with no latitude or no city a
        // location fix is requested, which replies to mHandler as 101 or 102, otherwise its
        // coordinates go straight to the nearby-POI query. With no record at all, nothing is
        // loaded here.
        List<BeanSQL_MeasureHistory> mMeasureDHList = MethodDB_MeasureHistory.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB(), INSTANCE.getmCurrentAccountUID(), INSTANCE.isThirdBao());
        if (mMeasureDHList != null && mMeasureDHList.size() != 0) {
            mMeasureDataHistory = mMeasureDHList.get(0);
            if (mMeasureDataHistory != null && (mMeasureDataHistory.getLatitude() == 0 || mMeasureDataHistory.getMeasuring_location_city() == null)) {
                CLog.d(TAG, "开始定位");
                LocationSearchListener.getinstance(mHandler).InitLocation();
            } else {
                mLat = mMeasureDataHistory.getLatitude();
                mLon = mMeasureDataHistory.getLongitude();
                new LeanCloud_Commnunity_POI(mHandler).bdGetNearbyPoisMark(mLat, mLon);
            }
        }
    }

    /**
     * Creates the list and adapter, wires the click and list callbacks to this activity and
     * creates the default LeanCloud_POI bound to mHandler; it runs before the text watcher and the
     * queries in onCreate that rely on these fields.
     */
    private void initView() {
        mPoiList = new ArrayList<PoiModel>();
        mPoiAdapter = new AdapterLoactionPoi(this, mPoiList);
        mPoiListview = (PoiListView) findViewById(R.id.loaction_list_view);
        // The footer starts visible with the address-search hint and a loading indicator while the
        // first nearby query runs.
        mPoiListview.footer.setVisibility(View.VISIBLE);
        mPoiListview.more.setText(R.string.str_search_poi_address);
        mPoiListview.loading.setVisibility(View.VISIBLE);

        mSearchPoiIBtn = (ImageButton) findViewById(R.id.id_ib_poi_search);
        mCancleSearch = (Button) findViewById(R.id.id_poi_btn_cancle);
        mSearchContentLL = (LinearLayout) findViewById(R.id.ll_search_poi);
        mSearchContentEt = (EditText) findViewById(R.id.et_search_poi);

        mDelIcon = (ImageView) findViewById(R.id.iv_remove_search);
        mSearchNOPoiLayout = (LinearLayout) findViewById(R.id.ll_search_no_poi);

        mPoiListview.setAdapter(mPoiAdapter);
        mPoiListview.setOnRefreshListener(this);
        mPoiListview.setOnLoadListener(this);

        findViewById(R.id.iv_search).setOnClickListener(this);
        mDelIcon.setOnClickListener(this);
        mSearchPoiIBtn.setOnClickListener(this);
        findViewById(R.id.id_ib_go_back).setOnClickListener(this);//返回键
        mCancleSearch.setOnClickListener(this);
        findViewById(R.id.iv_add_poi).setOnClickListener(this);
        mTvSearchTitle = (TextView) findViewById(R.id.tv_search_title);
        mLeanCloudPOI = new LeanCloud_POI(mHandler);
    }

    /**
     * A POI created in ActivityCreateUserPoi is passed straight back to the caller with the same
     * result code and extra key as returnPoiMark; a null intent leaves this activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UtilConstants.REQUEST_POI_ADDRESS_CODE && resultCode == UtilConstants.RESULT_POI_ADDRESS_CODE) {
            if (data == null)
                return;
            PoiModel _poimodel = (PoiModel) data.getSerializableExtra("PoiModel");
            Intent intent = new Intent(this, ActivityShowCameraPicture.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("PoiModel", _poimodel);
            intent.putExtras(bundle);
            setResult(UtilConstants.RESULT_POI_ADDRESS_CODE, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_ib_go_back:
                finish();
                break;
            // Entering search only opens the search box and empties the list; the adapter's search
            // flag is set once text is typed.
            case R.id.id_ib_poi_search:
                mSearchContentLL.setVisibility(View.VISIBLE);
                mSearchPoiIBtn.setVisibility(View.GONE);
                mCancleSearch.setVisibility(View.VISIBLE);
                mPoiListview.footer.setVisibility(View.GONE);
                mPoiList.clear();
                mPoiAdapter.notifyDataSetChanged();
                break;
            // Search mode is switched off before the text is cleared, so the watcher's empty
            // branch setting mClearText does not drop the result of the page-1 reload with a null
            // keyword.
            case R.id.id_poi_btn_cancle:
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
                loadPoiData(mSearchKeyWords, mPageNumber);
                break;
            case R.id.iv_add_poi:
                // The detail address is the record's city; if that is empty and a district exists,
                // it is built from city, district, street and street number, otherwise it stays
                // null or empty.
                String address = mMeasureDataHistory.getCity();
                if (address == null || address.equals("")) {
                    if (mMeasureDataHistory.getMeasuring_location_district() != null && !mMeasureDataHistory.getMeasuring_location_district().equals("")) {
                        address = mMeasureDataHistory.getMeasuring_location_city() + mMeasureDataHistory.getMeasuring_location_district() + mMeasureDataHistory.getMeasuring_location_street() + mMeasureDataHistory.getMeasuring_location_street_number();
                    }
                }
                Intent i = new Intent(this, ActivityCreateUserPoi.class);
                // The title sent is whatever the search title view shows, which processHandlerMsg
                // sets to the last keyword that found nothing.
                String title = mTvSearchTitle.getText().toString();
                double lat = mMeasureDataHistory.getLatitude();
                double lon = mMeasureDataHistory.getLongitude();
                i.putExtra("AddressTitle", title);
                i.putExtra("AddressDetail", address);
                i.putExtra("lon", lon);
                i.putExtra("lat", lat);
                startActivityForResult(i, UtilConstants.REQUEST_POI_ADDRESS_CODE);

                break;
            // Clearing the text here also runs the watcher's empty branch.
            case R.id.iv_remove_search:
                mSearchContentEt.setText("");
                mDelIcon.setVisibility(View.GONE);
                mSearchNOPoiLayout.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Pull-to-refresh is accepted but does nothing; only load-more paging is handled.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Shows a non-cancellable loading dialog three quarters of the screen width, for example 1080
     * / 4 * 3 = 810 on a 1080-pixel display (integer division comes first). If one is already
     * showing, it is dismissed instead.
     */
    private void showWaitDialog() {
        if (mDialogLoading != null && mDialogLoading.isShowing()) {
            mDialogLoading.dismiss();
        } else {
            mDialogLoading = new Dialog(this, R.style.loading_dialog_style);
            DialogUitl.getInstance().showWaitDialog(mDialogLoading);
            mDialogLoading.setCancelable(false);
            mDialogLoading.setCanceledOnTouchOutside(false);
            Display defaultDisplay = this.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = mDialogLoading.getWindow().getAttributes();
            params.width = defaultDisplay.getWidth() / 4 * 3;
            mDialogLoading.getWindow().setAttributes(params);

        }
    }

    private void dismissDialog() {
        if (mDialogLoading != null && mDialogLoading.isShowing()) {
            mDialogLoading.dismiss();
        }
    }

    /**
     * The distance of the last loaded entry is passed as distanceOriginal, and an empty list
     * passes 0. The stored distance must be an integer string, or parseInt throws
     * NumberFormatException.
     */
    private void loadPoiData(String keyword, int pageNumber) {
        int distanceOriginal = 0;//建议距离初始值0
        if (mPoiList != null && mPoiList.size() > 0)//最后一条数据
        {
            PoiModel poiModel = mPoiList.get(mPoiList.size() - 1);
            distanceOriginal = Integer.parseInt(poiModel.getDistanceOriginal());
        }
        mLeanCloudPOI.bdSearchPoi(mLat, mLon, keyword, pageNumber, distanceOriginal);
    }

    /**
     * Load-more requests the next page for the current keyword only in search mode; mPageNumber
     * already points past the last non-empty page.
     */
    @Override
    public void onLoad() {
        if (mPoiAdapter.ismSearch()) {
            //往后翻页
            CLog.d(TAG, "动态加载mPageNumber:" + mPageNumber + "  mSearchKeyWords:" + mSearchKeyWords);
            loadPoiData(mSearchKeyWords, mPageNumber);

        }
    }

    /**
     * Single dispatcher for replies from both mHandler and the current search handler,
     * distinguished only by msg.what.
     */
    private void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case UtilConstants.GET_POI_LIST_SUCCESS:
                //成功
                List<PoiModel> entities = (List<PoiModel>) msg.obj;
                mSearchNOPoiLayout.setVisibility(View.GONE);
                mPoiListview.footer.setVisibility(View.VISIBLE);
                CLog.d(TAG, "mClearText:" + mClearText);
                if (mPoiAdapter.ismSearch() && mClearText)//正在处于搜索状态 而搜索的关键词被全部删除后  直接返回空数据，无需操作
                {
                    mPoiList.clear();
                    mPoiAdapter.notifyDataSetChanged();
                    mPoiListview.onLoadComplete();
                    mPoiListview.setResultSize(0);
                    return;
                }
                mPoiListview.footer.setVisibility(View.VISIBLE);

                CLog.d(TAG, "请求返回了" + entities.size() + "条数据。");
                // A non-empty page is appended and advances mPageNumber; after pages 1 and 2
                // return items, mPageNumber is 3 and onLoad requests page 3.
                if (entities != null && entities.size() > 0) {
                    mPageNumber++;
                    mPoiList.addAll(entities);
                    mPoiListview.onLoadComplete();
                    mPoiListview.setResultSize(entities.size());
                    mPoiAdapter.notifyDataSetChanged();
                } else {
                    //数据请求结束
                    if (entities != null) {


                        mPoiAdapter.notifyDataSetChanged();
                        mPoiListview.onLoadComplete();
                        if (mPoiList != null && mPoiList.size() > 0) {
                            mPoiListview.loadFull.setText("已经是最后一条了。");
                            mPoiListview.loadFull.setVisibility(View.VISIBLE);
                            mPoiListview.loading.setVisibility(View.GONE);
                            mPoiListview.more.setVisibility(View.GONE);
                            mPoiListview.noData.setVisibility(View.GONE);
                        } else {//首次返回无数据的情况
                            mPoiListview.setResultSize(0);
                        }
                    }


                    // The no-result layout appears only when the first page of a search is empty
                    // and the box still has text; that text also becomes the title used by the
                    // add-POI screen.
                    if (mPoiAdapter.ismSearch() && mPageNumber == 1) {
                        //判断当前文本框输入文字是否为空，若为空则不显示空布局
                        String text = mSearchContentEt.getText().toString();
                        if (text != null && !text.equals("")) {
                            mPoiListview.footer.setVisibility(View.GONE);
                            mSearchNOPoiLayout.setVisibility(View.VISIBLE);
                            mTvSearchTitle.setText(text);
                        }
                    } else {
                        mSearchNOPoiLayout.setVisibility(View.GONE);
                    }
                }

                break;
            // On failure, loading ends with no results and the message object is shown as the
            // toast text.
            case UtilConstants.GET_POI_LIST_FAILED:
                mPoiListview.onLoadComplete();
                mPoiListview.setResultSize(0);
                UtilMethod.showToast(this, "" + msg.obj);
                break;
            // The location listener is removed and the client stopped; if the stored measurement
            // has a longitude, a search runs with the current keyword and page, otherwise loading
            // ends with no results.
            case 102:
                INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);//注销掉监听
                INSTANCE.mLocationClient.stop(); //停止定位服务
                INSTANCE.setmLocationModel(null);
                if (mMeasureDataHistory.getLongitude() != 0.0) {
                    loadPoiData(mSearchKeyWords, mPageNumber);
                } else {
                    mPoiListview.onLoadComplete();
                    mPoiListview.setResultSize(0);
                }

                break;
            // msg.obj carries a BDLocation; its coordinates become the search centre and the
            // shared location model, then the nearby-POI query is sent. The listener is stopped
            // whether or not a location arrived.
            case 101:
                BDLocation bdLocation = (BDLocation) msg.obj;
                if (bdLocation != null) {
                    mLat = bdLocation.getLatitude();
                    mLon = bdLocation.getLongitude();

                    LocationModel locationModel = new LocationModel(bdLocation.getLatitude(),
                            bdLocation.getLongitude(), bdLocation.getAddrStr(), bdLocation.getStreet(),
                            bdLocation.getDistrict(), bdLocation.getCity(), bdLocation.getProvince(),
                            bdLocation.getStreetNumber());
                    locationModel.setmMyLat(mLat);
                    locationModel.setmMyLon(mLon);
                    INSTANCE.setmLocationModel(locationModel);
                    new LeanCloud_Commnunity_POI(mHandler).bdGetNearbyPoisMark(mLat, mLon);
                }
                INSTANCE.mLocationClient.unRegisterLocationListener(INSTANCE.mLoactionListener);//注销掉监听
                INSTANCE.mLocationClient.stop(); //停止定位服务
                break;

            // msg.obj is the new POI's id, which is set on the selected model before that model is
            // returned.
            case UtilConstants.ADD_PRIVATE_POI_SUCCESS:
                dismissDialog();
                String poiId=(String)msg.obj;
                mSelectPoimodel.setObjectId(poiId);
                returnPoiMark();
                break;

            case UtilConstants.ADD_PRIVATE_POI_FAILED:
                dismissDialog();
                UtilMethod.showToast(this, "" + msg.obj);
                break;
        }
    }

    /**
     * Returns the selected POI under the key PoiModel with RESULT_POI_ADDRESS_CODE and closes;
     * setResult does not start the target class, the intent only carries the result.
     */
    private void returnPoiMark() {
        Intent intent = new Intent(ActivityPoiMarkList.this, ActivityShowCameraPicture.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PoiModel", mSelectPoimodel);
        intent.putExtras(bundle);
        setResult(UtilConstants.RESULT_POI_ADDRESS_CODE, intent);
        finish();
    }

}
