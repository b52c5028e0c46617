/*
 * Asks for the password of the Wi-Fi network in the incoming wifi_model extra, then passes the
 * model on to ActivitySelectCloudFile. When UtilMethod.authMode returns false for the model's auth
 * mode, input is skipped: the password is set to an empty string, the selection screen opens at
 * once and this screen closes. Otherwise the user types a password of at least 8 characters and
 * can toggle its visibility with the eye icon. The next button forwards the model and leaves this
 * screen open underneath.
 */
package com.raltelio.ck2bao.android.activity.cloudfileset;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.WifiModel;
import com.raltelio.ck2bao.android.util.UtilMethod;

public class ActivityInputWifiPwd extends ActivityCloudFileSetMain implements View.OnClickListener{

	protected final String TAG=this.getClass().getSimpleName();

	private EditText mWifiPasswdEt;
	private TextView mStateTv;
	private ImageView mSeePwdIv;
	/**
	 * True while the password is shown as plain text; it keeps the eye icon and the input type in
	 * step.
	 */
	private boolean mSeePwdClicked = false;
	private String mInputWifiPwd;
	private WifiModel mWifiModel;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cloud_file_set_wifi);
		INSTANCE.addActivity(this);
		mActivity = this;
		// initView must run before initData because initData writes into mStateTv.
		initView();
		initData();
	}

	private void initData() {
		if(getIntent() != null){
			mWifiModel = (WifiModel) getIntent().getSerializableExtra("wifi_model");
			// Without a model nothing can be configured, so the screen shows a message and closes.
			if(mWifiModel == null){
				Toast.makeText(this, R.string.str_wifi_not_empt, Toast.LENGTH_LONG).show();
				finish();
				return;
			}else{
				boolean open = UtilMethod.authMode(mWifiModel.getmAuthMode());
				if(!open){
					// Stored as an empty string rather than null, so the next screens always get a
					// string.
					mWifiModel.setmWifiPwd("");
					startCloudFileActivity();
					finish();
				}else{
					mStateTv.setText(getString(R.string.str_please_input)+mWifiModel.getmSSID()+getString(R.string.str_s_passwd));
				}
			}
		}
	}

	private void startCloudFileActivity(){
		Intent intent = new Intent(this, ActivitySelectCloudFile.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("wifi_model", mWifiModel);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void initView() {
		findViewById(R.id.id_ib_go_back).setOnClickListener(this);
		findViewById(R.id.go_next_step_btn).setOnClickListener(this);
		mSeePwdIv = (ImageView) findViewById(R.id.see_pwd_iv);
		mSeePwdIv.setOnClickListener(this);
		mStateTv = (TextView) findViewById(R.id.device_state_tv);
		mWifiPasswdEt = (EditText) findViewById(R.id.wifi_passwd_et);
	}

	@Override
	public void onBackPressed() {
		// Back only closes this screen and passes nothing back.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.see_pwd_iv:
			// The toggle is ignored while the field is empty.
			if(this.mWifiPasswdEt.getText().toString().length() > 0){
				if(!mSeePwdClicked){
					mSeePwdClicked = true;
					mSeePwdIv.setImageResource(R.drawable.img_activity_basic_eye_select);
					mWifiPasswdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					// Changing the input type can move the cursor, so it is put back at the end of
					// the text.
					mWifiPasswdEt.setSelection(mWifiPasswdEt.length());
				}else{
					mSeePwdClicked = false;
					mSeePwdIv.setImageResource(R.drawable.img_activity_basic_eye);
					mWifiPasswdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mWifiPasswdEt.setSelection(mWifiPasswdEt.length());
				}
			}
			break;
		case R.id.id_ib_go_back:
			onBackPressed();
			break;
		case R.id.go_next_step_btn:
			mInputWifiPwd = this.mWifiPasswdEt.getText().toString();
			// Empty input gets its own message. Non-empty text shorter than 8 characters is
			// refused, so a 7-character entry shows the length warning and the screen stays as it
			// is. Spaces are not trimmed and count toward the length.
			if(mInputWifiPwd!=null && !mInputWifiPwd.equals("")){
				if(mInputWifiPwd.length()<8){
					Toast.makeText(getBaseContext(), R.string.str_pwd_length_not_enough, Toast.LENGTH_SHORT).show();
					return ;
				}
				mWifiModel.setmWifiPwd(mInputWifiPwd);
				// This screen is not finished, so going back from the selection screen returns
				// here with the typed password still in the field.
				startCloudFileActivity();
			}else{
				Toast.makeText(getBaseContext(), R.string.str_please_input_pwd, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
