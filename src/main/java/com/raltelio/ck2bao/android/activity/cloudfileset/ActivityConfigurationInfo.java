/*
 * Shows the Wi-Fi network and cloud file held in a WifiModel passed in the "wifi_model" extra, and
 * lets the user change either one or retry. Changing a choice starts a picker for a result, and
 * onActivityResult copies the chosen fields into mWifiModel. updateView then copies the model into
 * the string fields and the views. Both pickers and retry first store the typed password through
 * setPwd. Retry goes on to ActivityConfigurationWifi only when the password is accepted.
 */
package com.raltelio.ck2bao.android.activity.cloudfileset;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.WifiModel;
import com.raltelio.ck2bao.android.util.UtilMethod;

public class ActivityConfigurationInfo extends ActivityCloudFileSetMain implements View.OnClickListener {
	private TextView mWifiNameTv;
	private TextView mWifiMacTv;
	private TextView mCloudNameTv;
	private Button mChangeCloudBtn;
	private Button mChangWifiBtn;
	private Button mGiveUpBtn;
	private Button mRetryBtn;
	private EditText mWifiPasswdEt;
	private ImageView mSeePwdIv;
	private String mWifiNameStr;
	private String mWifiMacStr;
	private String mWifiPasswdStr;
	private String mCloudNameStr;
	private WifiModel mWifiModel;
	/**
	 * True while the password field shows plain text; flipped on each eye-icon tap.
	 */
	private boolean mSeePwdClicked = false;

	/**
	 * Both pickers share one request code; the result code tells which picker replied (0x02 Wi-Fi,
	 * 0x03 cloud file).
	 */
	public static int mRequstCode = 0x01;
	public static int mWifiResultCode = 0x02;
	public static int mCloudResultCode = 0x03;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_configuration_info);

		// The view fields must be found before listeners are attached and before updateView writes
		// to them.
		initView();
		initListenner();

		initData();

		updateView();
	}

	private void initData() {

		if (getIntent() != null) {
			mWifiModel = (WifiModel) getIntent().getSerializableExtra("wifi_model");
		}
	}

	private void updateView() {
		// With no model, the string fields keep their earlier values; on first creation they are
		// null, so the views keep their layout text.
		if (mWifiModel != null) {
			mWifiNameStr = mWifiModel.getmSSID();
			mWifiMacStr = mWifiModel.getmMac();
			mWifiPasswdStr = mWifiModel.getmWifiPwd();
			mCloudNameStr = mWifiModel.getmCloudFileName();
			mPlaceIdStr = mWifiModel.getmPlaceID();
		}

		if (mWifiNameStr != null) {
			mWifiNameTv.setText(mWifiNameStr);
		}

		if (mWifiMacStr != null) {
			mWifiMacTv.setText(mWifiMacStr);
		}

		// A disabled field holds the "no password needed" text set in onActivityResult, and this
		// check keeps that text from being overwritten.
		if (mWifiPasswdStr != null && mWifiPasswdEt.isEnabled()) {
			mWifiPasswdEt.setText(mWifiPasswdStr);
		}

		if (mCloudNameStr != null) {
			mCloudNameTv.setText(mCloudNameStr);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == mRequstCode && resultCode == mWifiResultCode) {
			if (data != null) {
				WifiModel selectWifiModel = (WifiModel) data.getSerializableExtra("wifi_model");

				// When UtilMethod.authMode reports false for the chosen mode, the stored password
				// is cleared and the field is locked, with the eye icon hidden.
				if (!UtilMethod.authMode(selectWifiModel.getmAuthMode())) {
					mWifiModel.setmWifiPwd("");
					mWifiPasswdEt.setText(getString(R.string.str_no_need_paw));
					mWifiPasswdEt.setEnabled(false);
					mSeePwdIv.setVisibility(View.GONE);
				} else {
					mWifiPasswdEt.setEnabled(true);
					mSeePwdIv.setVisibility(View.VISIBLE);
				}

				// Only auth mode, MAC and SSID are copied, so the cloud file and place ID stay as
				// they were.
				mWifiModel.setmAuthMode(selectWifiModel.getmAuthMode());
				mWifiModel.setmMac(selectWifiModel.getmMac());
				mWifiModel.setmSSID(selectWifiModel.getmSSID());

				updateView();
			}

		} else if (requestCode == mRequstCode && resultCode == mCloudResultCode) {
			if (data != null) {
				WifiModel selectWifiModel = (WifiModel) data.getSerializableExtra("wifi_model");
				// Only the cloud file name and place ID are taken from the cloud picker's reply.
				mWifiModel.setmCloudFileName(selectWifiModel.getmCloudFileName());
				mWifiModel.setmPlaceID(selectWifiModel.getmPlaceID());

				updateView();
			}
		}
	}

	private void initView() {
		mWifiNameTv = (TextView) findViewById(R.id.tv_wifi_name);
		mWifiMacTv = (TextView) findViewById(R.id.tv_wifi_mac);
		mCloudNameTv = (TextView) findViewById(R.id.tv_cloud_file_name);
		mChangeCloudBtn = (Button) findViewById(R.id.btn_change_cloud_file);
		mChangWifiBtn = (Button) findViewById(R.id.btn_change_wifi);
		mGiveUpBtn = (Button) findViewById(R.id.btn_give_up);
		mRetryBtn = (Button) findViewById(R.id.btn_retry);
		mWifiPasswdEt = (EditText) findViewById(R.id.wifi_passwd_et);
		mSeePwdIv = (ImageView) findViewById(R.id.see_pwd_iv);
	}

	private void initListenner() {
		mChangeCloudBtn.setOnClickListener(this);
		mChangWifiBtn.setOnClickListener(this);
		mGiveUpBtn.setOnClickListener(this);
		mRetryBtn.setOnClickListener(this);
		mSeePwdIv.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The back key and the give-up button both end the whole configuration flow.
		finishAllConfigurationActivity();
	}

	private void startConfigurationWifi() {
		Intent intent = new Intent(this, ActivityConfigurationWifi.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("wifi_model", mWifiModel);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing here keeps this screen from being returned to after configuration starts.
		finish();
	}

	/**
	 * Sends the current model with "from_con_info" set to true, and the reply arrives in
	 * onActivityResult.
	 */
	private void startActivity(Class calzz) {
		Intent intent = new Intent(this, calzz);
		intent.putExtra("from_con_info", true);
		Bundle bundle = new Bundle();
		bundle.putSerializable("wifi_model", mWifiModel);
		intent.putExtras(bundle);
		startActivityForResult(intent, mRequstCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_cloud_file:
			// The typed password is saved before leaving, but a rejected password does not block
			// changing the selection.
			setPwd();
			startActivity(ActivitySelectCloudFile.class);
			break;

		case R.id.btn_change_wifi:
			setPwd();
			startActivity(ActivitySearchWifi.class);
			break;

		case R.id.btn_give_up:
			onBackPressed();
			break;

		case R.id.btn_retry:
			if (setPwd()) {
				startConfigurationWifi();
			}
			break;

		case R.id.see_pwd_iv:
			// Tapping the eye icon does nothing while the field is empty.
			if (mWifiPasswdEt.getText().toString().length() > 0) {
				if (!mSeePwdClicked) {
					mSeePwdClicked = true;
					mSeePwdIv.setImageResource(R.drawable.img_activity_basic_eye_select);
					mWifiPasswdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					// Puts the cursor back at the end after the input type changes.
					mWifiPasswdEt.setSelection(mWifiPasswdEt.length());
				} else {
					mSeePwdClicked = false;
					mSeePwdIv.setImageResource(R.drawable.img_activity_basic_eye);
					mWifiPasswdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mWifiPasswdEt.setSelection(mWifiPasswdEt.length());
				}
			}

			break;
		}
	}

	/**
	 * Returns false only when the auth mode needs a password and fewer than 8 characters were
	 * typed. For example, "abc1234" (7) shows a toast and leaves the model unchanged, while
	 * "abcd1234" is stored.
	 */
	private boolean setPwd() {
		boolean ret = true;
		mWifiPasswdStr = mWifiPasswdEt.getText().toString();

		if (!UtilMethod.authMode(mWifiModel.getmAuthMode())) {
			mWifiModel.setmWifiPwd("");
		} else {
			if (mWifiPasswdStr == null || mWifiPasswdStr.length() < 8) {
				Toast.makeText(getBaseContext(), R.string.str_pwd_length_not_enough, Toast.LENGTH_SHORT).show();

				ret = false;
			} else {
				mWifiModel.setmWifiPwd(mWifiPasswdStr);
			}
		}

		return ret;
	}

}
