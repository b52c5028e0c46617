/*
 * Scans for nearby Bluetooth devices whose name contains "CG3", lists them, and hands the tapped
 * device's address to a binding screen. onCreate builds the views, attaches listeners, then
 * subscribes to the BLE event bus and starts a scan. Discovery and scan-status events are moved
 * onto the UI thread before they touch the shared device list or either of the two status-label
 * and retry-button pairs (one in the layout, one in the list header). A successful bind result is
 * passed back and the screen closes, while a failed bind or a newly enabled adapter starts a fresh
 * scan. onDestroy stops scanning and drops the subscription.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AdapterBluetoothDeviceListView;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.welsavik.health.util.CLog;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventAdapter;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.DiscoveredDevicesEvent;
import com.valnobex.android.BleEventAdapter.events.ScanningEvent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class ActivityBindThirdGenerationSearch extends ActivityBaoPlusHealth implements View.OnClickListener {

	/**
	 * log标志
	 */
	protected static final String TAG = "ActivityBindThirdGeneration";

	/**
	 * bluetooth
	 */
	private BluetoothAdapter mBluetoothAdapter = BaoPlusApplication.getInstance().getmBluetoothAdapter();

	/**
	 * requestcode
	 */
	private int REQUEST_ENABLE_BT = 1;

	/**
	 * whether the enable prompt has already been shown
	 */
	private boolean mEnableBtRequested = false;

	/**
	 * 设备列表
	 */
	private ListView mDeviceListView;

	/**
	 * 蓝牙设备列表
	 */
	private List<BluetoothDevice> mListBluetoothDevices;

	/**
	 * 蓝牙设备Adapter
	 */
	private AdapterBluetoothDeviceListView mBluetoothListViewAdapter;

	/**
	 * 重试按钮
	 */
	private Button mRetrySearchBtn;
	
	/**
	 * 重试按钮son
	 */
	private Button mRetrySearchBtnSon;

	/**
	 * 搜索状态Tv
	 */
	private TextView mSearchDeviceStatusTv;
	
	/**
	 * 搜索状态Tvson
	 */
	private TextView mSearchDeviceStatusTvSon;

	/**
	 * mac
	 */
	private String mMac;

	/**
	 * Tracks the bus subscription so that register subscribes at most once and unRegister
	 * unsubscribes only after a successful register.
	 */
	private int m_register_status = UtilConstants.UNREGISTER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE.addActivity(this);
		setContentView(R.layout.layout_activity_bind_third_generation_search);
		// Defaults to false when the launching intent lacks the extra.
		mGoMy = getIntent().getBooleanExtra("mGoMy", false);

		// initView must run first because bindListener uses mDeviceListView; register runs last so
		// that events arrive only after the list and views exist.
		initView();
		bindListener();
		register();
	}

	private void bindListener() {
		findViewById(R.id.go_back_imb).setOnClickListener(this);
		
		mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				if(position==0) {
					return;
				}
				// The header shifts positions by one, so tapping position 1 selects list index 0.
				BluetoothDevice _device = mListBluetoothDevices.get(position-1);
				mMac = _device.getAddress();
				// Scanning stops before the bind screen opens; a failed bind restarts it through
				// reScan.
				BleEventAdapter.getInstance().stopScanning(ActivityBindThirdGenerationSearch.this);
				Intent _intent = new Intent(ActivityBindThirdGenerationSearch.this, ActivityBindThirdGeneration.class);
				_intent.putExtra("mac", mMac);
				startActivityForResult(_intent, UtilConstants.BIND_REQUEST_CODE);
			}
		});
	}

	/**
	 * @Description: 初始化View
	 */
	private void initView() {
		mDeviceListView = (ListView) findViewById(R.id.lv_scan_device);
		mSearchDeviceStatusTv = (TextView) findViewById(R.id.tv_scan_status);

		mRetrySearchBtn = (Button) findViewById(R.id.btn_retry_scan);
		mRetrySearchBtn.setOnClickListener(this);
		
		// The header is added before setAdapter, which older platform versions require.
		View _headerView = View.inflate(this,R.layout.layout_bind_third_generation_search_son_view,null);
		mDeviceListView.addHeaderView(_headerView);
		
		// The header reuses the layout's view ids, so the lookup goes through _headerView to reach
		// the header's copies rather than the activity's.
		mSearchDeviceStatusTvSon = (TextView) _headerView.findViewById(R.id.tv_scan_status);

		mRetrySearchBtnSon = (Button) _headerView.findViewById(R.id.btn_retry_scan);
		// Both retry buttons share the id btn_retry_scan, so the single case in onClick handles
		// either one.
		mRetrySearchBtnSon.setOnClickListener(this);

		mListBluetoothDevices = new ArrayList<BluetoothDevice>();
		mBluetoothListViewAdapter = new AdapterBluetoothDeviceListView(this, mListBluetoothDevices);
		mDeviceListView.setAdapter(mBluetoothListViewAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag limits the prompt to one per activity instance; onResume runs again once the
		// prompt closes, and without the flag a refusal would raise the prompt again.
		if (!mBluetoothAdapter.isEnabled() && !mEnableBtRequested) {
			mEnableBtRequested = true;
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}

	@Subscribe
	public void onDiscoveredDevice(DiscoveredDevicesEvent event) {
		final BluetoothDevice _bluetoothDevice = event.getDevice();
		// Null or empty names are filtered out before the substring test, so unnamed devices are
		// never listed.
		if (_bluetoothDevice != null && _bluetoothDevice.getName() != null && !_bluetoothDevice.getName().equals("")) {
			if (_bluetoothDevice.getName().contains("CG3")) {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CLog.e(TAG, "mac :" + _bluetoothDevice.getAddress() + "  name:" + _bluetoothDevice.getName());
						// BluetoothDevice equality compares addresses, so repeated discovery
						// events for one device add only one row.
						if (!mListBluetoothDevices.contains(_bluetoothDevice)) {
							mListBluetoothDevices.add(_bluetoothDevice);
							mBluetoothListViewAdapter.notifyDataSetChanged();
						}

					}
				});

			}

		}
	}

	@Subscribe
	public void onScanning(ScanningEvent event) {
		// Status values other than 1 and 3 leave the screen unchanged.
		int mSacnning = event.getMScanning();
		// 1: scanning started, 3: scanning finished
		if (mSacnning == 1) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					mRetrySearchBtn.setVisibility(View.GONE);
					mSearchDeviceStatusTv.setText(R.string.str_searching);
					mSearchDeviceStatusTvSon.setText(R.string.str_searching);
					mRetrySearchBtnSon.setVisibility(View.GONE);
				}
			});
		} else if (mSacnning == 3) {
			// mMac stays null here unless a row has been tapped.
			CLog.d(TAG, this.getString(R.string.string_scan_no_device) + "  mMac:" + mMac);
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					 mRetrySearchBtn.setVisibility(View.VISIBLE);
					 mSearchDeviceStatusTv.setText(R.string.str_search_over);
					 mSearchDeviceStatusTvSon.setText(R.string.str_search_over);
					 mRetrySearchBtnSon.setVisibility(View.VISIBLE);
				}
			});
		}

	}

	/**
	 * 
	 * @Description: 点击返回按钮
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void register() {
		if (m_register_status == UtilConstants.UNREGISTER) {
			BleEventBus.getInstance().register(this);
			BleEventAdapter.getInstance().startScanning(this);
			m_register_status = UtilConstants.REGISTED;
		}

	}

	private void unRegister() {
		// Scanning is stopped even when no subscription was made.
		BleEventAdapter.getInstance().stopScanning(this);
		if (m_register_status == UtilConstants.REGISTED) {
			BleEventBus.getInstance().unregister(this);
			m_register_status = UtilConstants.UNREGISTER;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegister();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.go_back_imb:
				finish();
				break;
			case R.id.btn_retry_scan:
				reScan();
				break;
			default:
				break;
		}

	}

	/**
	 * 
	 * @Description: 重新扫描
	 */
	private void reScan() {
		// Resets both status pairs to the searching state, as a scan-start event would, and clears
		// the list so devices from an earlier scan disappear before the new one starts.
		mRetrySearchBtn.setVisibility(View.GONE);
		mSearchDeviceStatusTv.setText(R.string.str_searching);
		mSearchDeviceStatusTvSon.setText(R.string.str_searching);
		mRetrySearchBtnSon.setVisibility(View.GONE);
		mListBluetoothDevices.clear();
		mBluetoothListViewAdapter.notifyDataSetChanged();
		BleEventAdapter.getInstance().startScanning(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 287: pass the result on and close; 299: scan again
		if(requestCode == UtilConstants.BIND_REQUEST_CODE && resultCode == UtilConstants.BIND_RESUTL_CODE){
			setResult(UtilConstants.BIND_RESUTL_CODE);
			finish();
		}else if(requestCode == UtilConstants.BIND_REQUEST_CODE && resultCode == UtilConstants.BIND_RESUTL_FAILED_CODE){
			reScan();
		}else if(requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK){
			reScan();
		}
	}
}
