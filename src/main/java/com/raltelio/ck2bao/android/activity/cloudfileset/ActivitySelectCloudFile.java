/*
 * Lists the account's cloud files and lets the user either create a new file or pick an existing
 * one as the data source. onCreate reads the passed WifiModel and flag, then initView wires the
 * list and buttons and loadingData requests the list. Results come back as messages to mHandler.
 * Picking a row copies its place ID and name into the shared mWifiModel and opens a confirm
 * dialog. Confirming calls assignCloudStorageDataSource, and a success message leads to
 * startConfigurationWifi.
 */
package com.raltelio.ck2bao.android.activity.cloudfileset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AdapterCloudFilelList;
import com.raltelio.ck2bao.android.leancloud.LeanCloudCloudStorage;
import com.raltelio.ck2bao.android.model.WifiModel;
import com.raltelio.ck2bao.android.util.UtilConstants;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectCloudFile extends ActivityCloudFileSetMain implements OnClickListener {
	protected final String TAG = getClass().getSimpleName();
	/**
	 * Backs the list adapter; the handler fills this same list object in place, so the adapter
	 * sees new rows after notifyDataSetChanged.
	 */
	private List<WifiModel> mWifiModelList;
	private AdapterCloudFilelList mAdapterCloudFilelList;
	/**
	 * Model received from the launching screen; row clicks overwrite its place ID and cloud file
	 * name, and it is handed to the next screen.
	 */
	private WifiModel mWifiModel;
	private ListView mListView;
	private Button mExistBtn;
	public static int mResultCode = 2;
	/**
	 * Set from the from_con_info extra; it decides whether a successful assignment returns a
	 * result or opens the Wifi setup screen.
	 */
	public boolean mFromConInfo = false;

	private LeanCloudCloudStorage mLeanCloudCloudStorage;

	/**
	 * 消息处理handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Receives results from the storage object built in loadingData; each branch first closes
		// the wait dialog opened before the request.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case UtilConstants.MSG_SET_NEW_DATA_SOURCE_SUCCESS:// 跳转Wifi信息设置界面
				dismissLoadingDialog();
				startConfigurationWifi();
				break;
			case UtilConstants.MSG_GET_CLOUD_FILE_LIST_SUCCESS:// 获取云文件列表
				dismissLoadingDialog();
				if (msg.obj != null) {
					// Rows are appended rather than replaced, so a second list result would add to
					// the rows already shown.
					mWifiModelList.addAll((ArrayList<WifiModel>)msg.obj);
					mAdapterCloudFilelList.notifyDataSetChanged();
					
					// Runs after adding, so a non-null but empty result keeps the no-file image,
					// while a null result shows a toast instead.
					if (mWifiModelList != null && mWifiModelList.size() == 0) {// 没有云文件
						mExistBtn.setBackgroundResource(R.drawable.img_no_cloud_file);
					} else {
						mExistBtn.setBackgroundResource(R.drawable.img_select_exiting_file);
					}
				} else {// 没有云文件
					Toast.makeText(getBaseContext(), getString(R.string.str_no_cloud_data), Toast.LENGTH_LONG).show();
				}
				
				break;
			case UtilConstants.MSG_GET_CLOUD_FILE_LIST_FAILED:// 显示返回的信息
				dismissLoadingDialog();
				// The failure object is shown by string concatenation, so any object type is
				// accepted.
				Toast.makeText(getBaseContext(), msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			case UtilConstants.MSG_SET_NEW_DATA_SOURCE_FAILED:// 显示返回的信息
				dismissLoadingDialog();
				Toast.makeText(getBaseContext(), msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private OnClickListener negateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissLoadingDialog();
		}
	};

	/**
	 * Confirm action for both dialogs. It sends the place ID already copied into mWifiModel by the
	 * row click, the account UID and the paired device serial, and the outcome arrives as a
	 * SET_NEW_DATA_SOURCE message.
	 */
	private OnClickListener changeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showWaitDialog(getString(R.string.string_please_wait_moment));
			mLeanCloudCloudStorage.assignCloudStorageDataSource(mWifiModel.getmPlaceID(), INSTANCE.getmCurrentAccountUID(), INSTANCE.getmAccountInfo().getDevicesn());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_cloud_file);
		INSTANCE.addActivity(this);
		mActivity = this;

		if (getIntent() != null) {
			mWifiModel = (WifiModel) (getIntent().getSerializableExtra("wifi_model"));
			mFromConInfo = getIntent().getBooleanExtra("from_con_info", false);

			initView();
		}else{
			finish();
		}
	}

	/**
	 * 初始化UI界面
	 */
	private void initView() {
		findViewById(R.id.id_ib_go_back).setOnClickListener(this);
		findViewById(R.id.btn_create_new_file).setOnClickListener(this);
		mExistBtn = (Button) findViewById(R.id.btn_select_exist_file);
		mExistBtn.setBackgroundResource(R.drawable.img_no_cloud_file);

		mListView = (ListView) findViewById(R.id.list_view_cloud_file);
		mWifiModelList = new ArrayList<WifiModel>();
		mAdapterCloudFilelList = new AdapterCloudFilelList(this, mWifiModelList);
		mListView.setAdapter(mAdapterCloudFilelList);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WifiModel model = mWifiModelList.get(position);
				String deviceSN = model.getmDeviceSN();

				// Copied before any dialog opens, so changeListener, which reads mWifiModel, uses
				// the row the user picked.
				mWifiModel.setmPlaceID(model.getmPlaceID());
				mWifiModel.setmCloudFileName(model.getmCloudFileName());
				
				// A file whose stored serial does not contain the paired device's serial asks
				// whether to switch. For example, a file stored for device A while the phone is
				// paired with B shows the switch dialog. A null serial matches neither branch, so
				// no dialog appears.
				if (deviceSN != null && !deviceSN.contains(INSTANCE.getmAccountInfo().getDevicesn())) {// 与手机绑定设备不同，询问是否切换
					String content = model.getmCloudFileName() + getString(R.string.str_original_data) + deviceSN + getString(R.string.str_now_pair_device) + INSTANCE.getmAccountInfo().getDevicesn() + getString(R.string.str_change_it);
					showDialog(getString(R.string.str_data_souce_to_change), content,
							getString(R.string.str_no),
							getString(R.string.str_change),
							negateListener, changeListener);
				} else {
					if(deviceSN!=null){
						showDialog(model.getmCloudFileName(), getString(R.string.str_confir_upload_this_file),
							getString(R.string.str_no),
							getString(R.string.string_confirm),
							negateListener,
							changeListener);
					}
				}
			}
		});

		loadingData();
	}

	/**
	 * 加载首次进入时数据
	 */
	private void loadingData() {
		showWaitDialog(getString(R.string.str_loading));
		// The handler must exist before this, since results are sent to it; changeListener reuses
		// this storage object.
		mLeanCloudCloudStorage = new LeanCloudCloudStorage(mHandler);
		mLeanCloudCloudStorage.listCloudStorage(INSTANCE.getmCurrentAccountUID());
	}

	/**
	 * 启动创建新云文件界面
	 */
	private void startCreateCloudFileActivity() {
		Intent intent = new Intent(this, ActivityCreateCloudFile.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("wifi_model", mWifiModel);
		intent.putExtras(bundle);
		intent.putExtra("from_con_info", mFromConInfo);

		startActivity(intent);
		// Finishing here removes this screen, so going back from the create screen skips it.
		finish();
	}

	/**
	 * 启动Wifi信息设置界面
	 */
	private void startConfigurationWifi() {
		// Coming from the info screen, the updated model goes back as a result with
		// ActivityConfigurationInfo.mCloudResultCode and this screen closes. Otherwise the Wifi
		// setup screen opens on top, and this one stays.
		if (mFromConInfo) {
			Intent intent = new Intent(this, ActivityConfigurationInfo.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("wifi_model", mWifiModel);
			intent.putExtra("from_con_info", mFromConInfo);
			intent.putExtras(bundle);
			setResult(ActivityConfigurationInfo.mCloudResultCode, intent);
			finish();
		} else {
			Intent intent = new Intent(this, ActivityConfigurationWifi.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("wifi_model", mWifiModel);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ib_go_back:// 返回键
			onBackPressed();
			break;
		case R.id.btn_create_new_file://创建新云文件按钮
			startCreateCloudFileActivity();
			break;
		default:
		}
	}

	public void onBackPressed() {
		finish();
	}
}
