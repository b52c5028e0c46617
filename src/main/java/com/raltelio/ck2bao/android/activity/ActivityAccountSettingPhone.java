/*
 * Lets the user move their account to a new mobile number in two steps: request an SMS code for
 * the new number, then confirm with the number, the password and the code. Clicks and focus
 * changes check the fields first. Network requests go through the LeanCloudAccount singleton, and
 * its replies come back as messages on mHandlerSetPhone. That handler starts the resend countdown,
 * requests the code once the number is reported usable, and on success writes the new number into
 * the local account status row. The countdown runs on a separate handler, mhandler, and shares its
 * state with the click logic through mTime.
 */
package com.raltelio.ck2bao.android.activity;

import android.app.Service;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.util.UtilTime;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.raltelio.ck2bao.android.util.HealthVrificationUtil;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.HealthVibrator;
import com.welsavik.health.sql.bean.BeanSQLAccountStatus;
import com.welsavik.health.sql.engine.MethodDB_AccountStatus;
import com.welsavik.health.util.CLog;

import java.util.List;

/**
 * 更改账户绑定的手机号：获取验证码，验证手机号、密码和验证码后提交更改
 */
public class ActivityAccountSettingPhone extends ActivityBaoPlusHealth implements OnClickListener,OnFocusChangeListener{
	private final String TAG = "ActivityAccountSettingPhone";
	private EditText mVerificationEtt,mPasswordEtt;
	private Button mCheckCodeBtn;
	private EditText mPhoneEtt;
	/**
	 * Seconds left on the resend countdown; -1 means no countdown is running.
	 */
	private int mTime = -1;
	private HealthVibrator mVibrator = new HealthVibrator();
	private TextView mShowAccountPhoneText;
	/**
	 * Loaded in init(); every listener that shakes a field needs it set first.
	 */
	private Animation shake = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_accountsetting_phone_activity);
		INSTANCE.addActivity(this);
		
		// Must run before the listeners below, because it assigns the fields they use.
		init();
	
		// Registered after init(), so it replaces the activity-level listener that init() set on
		// the password field.
		mPasswordEtt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// On leaving the field, an invalid password is cleared, the hint is shown again,
				// and the field shakes and vibrates.
				if (!hasFocus) {
					String password = mPasswordEtt.getText().toString();
					boolean vPassward = HealthVrificationUtil.checkPasswd(password);
					if (!vPassward) {
						mPasswordEtt.setText("");
						mPasswordEtt.setHint(getResources().getString(R.string.str_password_hint));
						mPasswordEtt.setHintTextColor(getResources().getColor(R.color.color_96d0e6));
						mPasswordEtt.startAnimation(shake);
						mVibrator.mVibrator();
					}
				}
			}
		});
		
		mPhoneEtt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Only enables the code button, for an 11-character entry starting with '1' that
				// differs from the current number; nothing in this watcher disables it.
				if (s != null && s.length() != 0) {
					char c = s.charAt(0);
					if (s.length() == 11 && c=='1') {
						if (s.toString().equals(INSTANCE.getmCurrentAccountPhone())) {
							Toast.makeText(ActivityAccountSettingPhone.this, getResources().getString(R.string.string_mobile_original), 1000).show();
						}else{
							//允许请求验证码
							mCheckCodeBtn.setClickable(true);
						}
					}
				}
				
			}
		});
		
	}
	
	private void init() {
		mVibrator.vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		shake = AnimationUtils.loadAnimation(this, R.anim.anim_view_shake);
		findViewById(R.id.id_ibt_account_phone_return).setOnClickListener(this);
		findViewById(R.id.id_btn_newphone_confirmation).setOnClickListener(this);
		
		mPhoneEtt = (EditText) findViewById(R.id.id_edt_newphone_new);
		mPhoneEtt.setEnabled(true);
		mVerificationEtt = (EditText) findViewById(R.id.id_edt_newphone_verification);
		mVerificationEtt.setOnFocusChangeListener(this);
		mPhoneEtt.setOnFocusChangeListener(this);
		mPasswordEtt = (EditText) findViewById(R.id.id_edt_newphone_password);
		mPasswordEtt.setOnFocusChangeListener(this);
		
		mCheckCodeBtn = (Button) findViewById(R.id.id_btn_account_phone);
		mCheckCodeBtn.setOnClickListener(this);
		
		mShowAccountPhoneText = (TextView)findViewById(R.id.show_user_phone_text);
		// Shows the number currently bound to the account, read from INSTANCE.
		mShowAccountPhoneText.setText(INSTANCE.getmCurrentAccountPhone());
		
		
	}
	
	// 验证码按钮倒计时
	Runnable runnable = new Runnable() {	
		@Override
		public void run() {
			// Example: after a successful send mTime is 60, so ticks show "(59)" down to "(0)" one
			// second apart. The next tick sees 0, restores the label, re-enables the button and
			// resets mTime to -1.
			if (mTime != -1 & mTime != 0) {
				mTime--;
				mCheckCodeBtn.setText("(" + mTime + ")");
				mhandler.postDelayed(this, 1000);
			} else if(mTime >= 0){
				mCheckCodeBtn.setText(getResources().getString(R.string.string_obtain));
				mCheckCodeBtn.setClickable(true);
				mTime = -1;
			}else{
				// Reached when the runnable fires with no countdown active; it only re-enables the
				// button.
				mCheckCodeBtn.setClickable(true);
			}
		}
	};
	
	Handler mhandler = new Handler();
	
	@Override
	protected void onDestroy() {
		// Stops any pending countdown tick so it doesn't update the button after the activity is
		// destroyed.
		mhandler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_ibt_account_phone_return:
			finish();
			break;
		case R.id.id_btn_newphone_confirmation:
			// The code format is checked before the empty-field test, so a blank code gets this
			// toast rather than the shake on each empty field.
			if (!HealthVrificationUtil.checkVerificationCode(mVerificationEtt.getText().toString())) {
				mVerificationEtt.startAnimation(shake);
				Toast.makeText(getBaseContext(), getResources().getString(R.string.string_verificattion_error), 1000).show();
				break;
			}
			if (mPhoneEtt != null && mVerificationEtt != null && mPhoneEtt.length() != 0 && mVerificationEtt.length() != 0 && mPasswordEtt.length() != 0) {
				try {
					// The current number is rejected again here, because the watcher only blocks
					// requesting a code for it.
					if (mPhoneEtt.getText().toString().equals(INSTANCE.getmCurrentAccountPhone())) {
						Toast.makeText(ActivityAccountSettingPhone.this, getResources().getString(R.string.string_mobile_original), 1000).show();
						break;
					}
					CLog.d(TAG, "发送请求更改号码：" + mPhoneEtt.getText().toString());
					if(UtilMethod.checkNet(ActivityAccountSettingPhone.this)){
						
						// The singleton holds one reply handler, so each request points it back at
						// this activity before the call is made.
						LeanCloudAccount.getInstance().setmHandler(mHandlerSetPhone);
						LeanCloudAccount.getInstance().changeMobilePhoneNumber(mPhoneEtt.getText().toString(),
																(mPasswordEtt.getText()).toString(),
																 mVerificationEtt.getText().toString(),
																 INSTANCE.getmCurrentAccountUID());
					}else {
						Toast.makeText(ActivityAccountSettingPhone.this, getString(R.string.str_net_unable), 1000).show();
					}
					
				} catch (Exception e) {
					// Failures are only printed; the user sees no message.
					e.printStackTrace();
				}
			}else{
				// Each empty field shakes, followed by a single vibration.
				if (mPhoneEtt.length() == 0) {
					mPhoneEtt.startAnimation(shake);
				}
				
				if (mVerificationEtt.length() == 0) {
					mVerificationEtt.startAnimation(shake);
				}
				
				if (mPasswordEtt.length() == 0) {
					mPasswordEtt.startAnimation(shake);
				}
				
				mVibrator.mVibrator();
			}
			break;
		case R.id.id_btn_account_phone: 
			
			try {
				String phone = mPhoneEtt.getText().toString();
				// 验证手机号是否合法
				if(!HealthVrificationUtil.checkMobileNO(phone)) {
					mPhoneEtt.startAnimation(shake);
					mVibrator.mVibrator();
					Toast.makeText(ActivityAccountSettingPhone.this, getResources().getString(R.string.string_user_phone_number_error), 1000).show();
				}else if(phone.equals(INSTANCE.getmCurrentAccountPhone())) {
					Toast.makeText(ActivityAccountSettingPhone.this, getResources().getString(R.string.string_mobile_original), 1000).show();
				} else {
					if(UtilMethod.checkNet(ActivityAccountSettingPhone.this)){
						LeanCloudAccount.getInstance().setmHandler(mHandlerSetPhone);
						// The MOBILE_PHONE_EABLE case in mHandlerSetPhone continues this flow by
						// sending the SMS code to the number still in the field.
						LeanCloudAccount.getInstance().getUserByPhone(phone);//获取用户对象
					}else{
						Toast.makeText(ActivityAccountSettingPhone.this, getString(R.string.str_net_unable), 1000).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.id_edt_newphone_new:
			if(!hasFocus) {
				// Uses the same 11-character, leading-'1' rule as the text watcher, but only
				// warns; the text is kept.
				if (mPhoneEtt.getText().toString().length() != 11 || mPhoneEtt.getText().charAt(0) != '1') {
					mPhoneEtt.startAnimation(shake);
					mVibrator.mVibrator();
				}
				mPhoneEtt.setFocusable(true);
				mPhoneEtt.setFocusableInTouchMode(true);
			}
			break;
		case R.id.id_edt_newphone_verification:
			if(!hasFocus){
				if (mVerificationEtt.getText().toString().length() == 0) {
					mVerificationEtt.startAnimation(shake);
					mVibrator.mVibrator();
				}
				mVerificationEtt.setFocusable(true);
				mVerificationEtt.setFocusableInTouchMode(true);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Receives LeanCloudAccount replies by overriding dispatchMessage and switching on msg.what.
	 */
	private Handler mHandlerSetPhone = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case UtilConstants.REQUEST_LEAN_CLOUD_SUCESS_VER_CODE:	//发送短信验证码成功
				CLog.d(TAG,getString(R.string.str_request_code_success));
				// Removing pending callbacks before posting keeps a repeated success from running
				// two countdowns at once.
				mTime = 60;
				mhandler.removeCallbacks(runnable);
				mhandler.postDelayed(runnable, 1000);
				// Locks the code button until the countdown reaches its end branch.
				mCheckCodeBtn.setClickable(false);
				Toast.makeText(ActivityAccountSettingPhone.this, R.string.str_request_code_success, Toast.LENGTH_SHORT).show();
				mVerificationEtt.requestFocus();
				mVerificationEtt.setEnabled(true);
				// The phone input type gives a numeric keypad for entering the SMS code.
				mVerificationEtt.setInputType(InputType.TYPE_CLASS_PHONE);
				break;
			case UtilConstants.REQUEST_LEAN_CLOUD_FAILED_VER_CODE:		//发送短信验证码失败
				CLog.d(TAG,"请求验证码失败");
				// The failure text arrives in msg.obj; the empty-string concatenation shows "null"
				// if it is absent.
				Toast.makeText(ActivityAccountSettingPhone.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case UtilConstants.CHANGE_PHONE_NUM_SUCCESS:	//更改手机号成功，更新本地账户状态
				Toast.makeText(ActivityAccountSettingPhone.this, R.string.str_modify_success, Toast.LENGTH_SHORT).show();
				// Rows are looked up by the current account UID; only the first match is updated.
				// With no match, local state stays as it was, but the activity still closes.
				List<BeanSQLAccountStatus> result = MethodDB_AccountStatus.findAccountStatusByPhone(ActivityAccountSettingPhone.this.mDB, INSTANCE.getmCurrentAccountUID());
				if (result.size() > 0) {
					BeanSQLAccountStatus status = result.get(0);
					status.setMobile(mPhoneEtt.getText().toString());
					status.setStatus(200);
					// The update time is the current time from UtilTime, and status is set to 200.
					status.setUpdated_at(UtilTime.getNowTimeLong());
					MethodDB_AccountStatus.updateAccountStatus(ActivityAccountSettingPhone.this.mDB, status);
					// Keeps the in-memory account status in step with the database row.
					ActivityAccountSettingPhone.this.INSTANCE.setmCurrentAccountStatus(status);
				}
				ActivityAccountSettingPhone.this.finish();
				break;
			case UtilConstants.CHANGE_PHONE_NUM_FAILED:
				// Like the code-request failure, the server's text in msg.obj is shown as-is.
				Toast.makeText(ActivityAccountSettingPhone.this, "" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case UtilConstants.MOBILE_PHONE_UNEABLE:
				Toast.makeText(ActivityAccountSettingPhone.this, getResources().getString(R.string.str_unenable_phone), Toast.LENGTH_SHORT).show();
				break;
			case UtilConstants.MOBILE_PHONE_EABLE:	//手机号可用，请求验证码
				// The field is read again at reply time, so if the text was edited after the
				// lookup, the code goes to the edited number.
				String phone = mPhoneEtt.getText().toString();
				if(UtilMethod.checkNet(ActivityAccountSettingPhone.this)){
					LeanCloudAccount.getInstance().setmHandler(mHandlerSetPhone);
					LeanCloudAccount.getInstance().sendMessCode(phone);
				}else{
					Toast.makeText(ActivityAccountSettingPhone.this, getString(R.string.str_net_unable), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
}
