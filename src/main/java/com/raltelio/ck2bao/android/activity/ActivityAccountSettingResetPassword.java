/*
 * Lets a user reset the account password by phone. A valid phone number requests a verification
 * code through the LeanCloudAccount singleton, and the code is then sent with a new password to
 * reset it. The code field stays disabled until a code request is sent, and the new-password field
 * stays disabled until some code text is typed. Results from the singleton arrive as messages on
 * mHandler, which shows toasts and closes the screen after a successful reset. A second handler,
 * mhandler, runs a once-per-second runnable that counts the code button down from 60 before
 * enabling it again.
 */
package com.raltelio.ck2bao.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.raltelio.ck2bao.android.util.HealthVrificationUtil;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.HealthVibrator;
import com.welsavik.health.util.CLog;

public class ActivityAccountSettingResetPassword extends ActivityBaoPlusHealth implements View.OnClickListener, View.OnFocusChangeListener {


	protected static final String TAG = "ActivityAccountSettingResetPassword";
	private EditText mFregetPwdPhoneEdit;
	private EditText mVrification;
	private EditText mNewPwd;
    /**
     * Show/hide toggle state for the new password; true means the text is currently hidden. It
     * starts false, so the first tap hides the password and sets this to true.
     */
    private boolean mPasswords;

    /**
     * Countdown seconds for the code button; -1 means no countdown is running, and 0 means the
     * countdown has just reached its end.
     */
    private int mTime = -1;
    private Button mCheckCodeBtn;

    private String intentStr;
    private HealthVibrator mVibrator = new HealthVibrator();
    
    private Animation shake = null;
    
    /**
     * Receives result messages from LeanCloudAccount once setmHandler has been given this handler;
     * it is created with the activity on the main thread, so its toasts and view changes run
     * there.
     */
    private Handler mHandler = new Handler(){
    	public void dispatchMessage(Message msg){
    		switch (msg.what) {
			case UtilConstants.REQUEST_LEAN_CLOUD_SUCESS_VER_CODE:	//验证码请求成功
				CLog.d(TAG, "请求验证码成功");
	            Toast.makeText(ActivityAccountSettingResetPassword.this, "验证码请求成功", Toast.LENGTH_SHORT).show();
	            // Moves focus to the code field, which is now enabled, and switches it to a
	            // phone-style keypad for typing digits.
	            mVrification.requestFocus();
				mVrification.setInputType(InputType.TYPE_CLASS_PHONE);
				break;
			case UtilConstants.REQUEST_LEAN_CLOUD_FAILED_VER_CODE:	//验证码请求失败
				CLog.d(TAG, "请求验证码失败");
				Toast.makeText(ActivityAccountSettingResetPassword.this, msg.obj+"", Toast.LENGTH_SHORT).show();
				break;
			case UtilConstants.CHANGE_PASSWD_SUCCESS:	//重置密码成功
				Toast.makeText(ActivityAccountSettingResetPassword.this, "修改密码成功", Toast.LENGTH_SHORT).show();
				// Closes the screen only after the server confirms the new password; a failure
				// just shows the message carried in msg.obj.
				finish();
				break;
			case UtilConstants.CHANGE_PASSWD_FAILED:	//重置密码失败
				Toast.makeText(ActivityAccountSettingResetPassword.this, msg.obj+"", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
    	};
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_accountsetting_resetpassword_activity);
		BaoPlusApplication.getInstance().addActivity(this);
		
		mVibrator.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		shake = AnimationUtils.loadAnimation(this, R.anim.anim_view_shake);
		
		initView();
		
		// A caller may pass the phone number as the "phone" extra to prefill the field; a null or
		// empty value leaves it blank.
		intentStr = getIntent().getStringExtra("phone");
		if(intentStr!=null &&!intentStr.equals("")){
			mFregetPwdPhoneEdit.setText(intentStr);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes any pending countdown tick so the runnable cannot change the button after the
		// activity is destroyed.
		mhandler.removeCallbacks(runnable);
		super.onDestroy();
	}

    



	private void initView() {
		findViewById(R.id.id_ibt_account_reset_return).setOnClickListener(this);
		findViewById(R.id.id_btn_password_confirmation).setOnClickListener(this);
		mCheckCodeBtn = (Button) findViewById(R.id.id_btn_account_phone_reset);
		mCheckCodeBtn.setOnClickListener(this);
		mFregetPwdPhoneEdit = (EditText) findViewById(R.id.id_edt_phone);
		mVrification = (EditText) findViewById(R.id.id_edt_reset_verification);
		findViewById(R.id.id_btn_registration_initialpassword).setOnClickListener(this);
		mNewPwd = (EditText) findViewById(R.id.id_edt_reset_newpassword);
		//将新密码输入框失效
		mNewPwd.setEnabled(false);
		mNewPwd.setFocusable(false);
		mNewPwd.setFocusableInTouchMode(false);
		mNewPwd.setOnFocusChangeListener(this);
		
		//将验证码输入框失效
		mVrification.setEnabled(false);
		mVrification.setFocusable(false);
		mVrification.setFocusableInTouchMode(false);
		
		//判断密码格式是否正确
		mNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs when the field loses focus: a password that checkPasswd rejects is cleared,
				// the format hint is shown instead, and the field shakes with a vibration.
				if(!hasFocus && !HealthVrificationUtil.checkPasswd(mNewPwd.getText().toString())){
					mNewPwd.setText("");
					mNewPwd.setHint(getResources().getString(R.string.str_password_hint));
					mNewPwd.setHintTextColor(getResources().getColor(R.color.color_96d0e6));
					mNewPwd.startAnimation(shake);
					mVibrator.mVibrator();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ibt_account_reset_return:	//返回
			finish();
			break;
		case R.id.id_btn_account_phone_reset:	//获取验证码
			String phone = mFregetPwdPhoneEdit.getText().toString();
			//判断输入手机号格式是否正确
            if(!HealthVrificationUtil.checkMobileNO(phone)){
                Toast.makeText(ActivityAccountSettingResetPassword.this, getResources().getString(R.string.string_user_phone_number_error), Toast.LENGTH_SHORT).show();
                return;
            }
			// The singleton is handed this activity's handler before each request so its reply is
			// delivered here; without network the method returns before the code field or the
			// countdown is touched.
			if(UtilMethod.checkNet(ActivityAccountSettingResetPassword.this)){
				LeanCloudAccount.getInstance().setmHandler(mHandler);
				LeanCloudAccount.getInstance().sendMessCode(phone);
			}else{
				Toast.makeText(ActivityAccountSettingResetPassword.this, getString(R.string.str_net_unable), 1000).show();
				return;
			}
			//将验证码输入框有效
			mVrification.setEnabled(true);
			mVrification.setFocusable(true);
			mVrification.setFocusableInTouchMode(true);

            // Starts the 60-second lockout: the first tick, after one second, shows (59), and the
            // button stays disabled until the runnable counts down past zero.
            mTime = 60; //初始化时间
            mhandler.postDelayed(runnable, 1000); //1000ms后执行该runnable
            mCheckCodeBtn.setEnabled(false);
            mCheckCodeBtn.setClickable(false);

			//验证码不为空时启用新密码输入框
			mVrification.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Any non-empty code unlocks the new-password field; clearing the code
					// afterwards does not lock that field again.
					if(!mVrification.getText().toString().equals("")){
						mNewPwd.setEnabled(true);
						mNewPwd.setFocusable(true);
						mNewPwd.setFocusableInTouchMode(true);
					}
				}
			});
			break;
		case R.id.id_btn_registration_initialpassword: 
		    if (mPasswords) {
		        findViewById(R.id.id_btn_registration_initialpassword).setBackgroundResource(R.drawable.img_activity_basic_eye_select);
		        //显示密码
	            mNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
	            // Keeps the cursor at the end of the text after the input type changes.
	            mNewPwd.setSelection(mNewPwd.length());
	            mPasswords = false;
	        } else {
	            findViewById(R.id.id_btn_registration_initialpassword).setBackgroundResource(R.drawable.img_activity_basic_eye);
	            //隐藏密码
	            mNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
	            mNewPwd.setSelection(mNewPwd.length());
	            mPasswords = true;
	        }
			break;
		case R.id.id_btn_password_confirmation://确定修改
			String p = mFregetPwdPhoneEdit.getText().toString();
			if(!HealthVrificationUtil.checkMobileNO(p)){
				mFregetPwdPhoneEdit.startAnimation(shake);
			}
			// If either field is empty, each empty field shakes and the phone vibrates once, and
			// no reset request is sent.
			if((mNewPwd.getText().toString().equals("") || mVrification.getText().toString().equals(""))){	//新密码或验证码为空
				
				if(mNewPwd.getText().toString().equals("")){
					mNewPwd.startAnimation(shake);
				}
				if(mVrification.getText().toString().equals("")){
					mVrification.startAnimation(shake);
				}
				mVibrator.mVibrator();
			}else{
				if(UtilMethod.checkNet(ActivityAccountSettingResetPassword.this)){
					LeanCloudAccount.getInstance().setmHandler(mHandler);
					// Sends the phone, new password and code together; the result comes back as
					// CHANGE_PASSWD_SUCCESS or CHANGE_PASSWD_FAILED on mHandler.
					LeanCloudAccount.getInstance().resetPassword(p, mNewPwd.getText().toString(), mVrification.getText().toString());
				}else{
					Toast.makeText(ActivityAccountSettingResetPassword.this, getString(R.string.str_net_unable), 1000).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.id_edt_reset_newpassword:	//修改密码中
			if(!hasFocus && !HealthVrificationUtil.checkPasswd(mNewPwd.getText().toString())){
				mNewPwd.setText("");
				mNewPwd.setHint(getResources().getString(R.string.str_password_hint));
				mNewPwd.setHintTextColor(getResources().getColor(R.color.color_96d0e6));
				mNewPwd.startAnimation(shake);
				mVibrator.mVibrator();
				mNewPwd.setFocusable(true);
				mNewPwd.setFocusableInTouchMode(true);
			}
			break;

		default:
			break;
		}
	}

    Handler mhandler = new Handler();
    Runnable runnable = new Runnable() {

        public void run() {

            // Trace from mTime = 60: each tick decrements the count and reposts itself, showing
            // (59) down to (0); the tick after (0) restores the label, enables the button and sets
            // mTime back to -1.
            if(mTime!=-1 & mTime!=0){
                mTime--;
                mCheckCodeBtn.setText("(" + mTime + ")");
                mhandler.postDelayed(this, 1000);  //递归调用
            }
            else  if(mTime>=0)
            {
                mCheckCodeBtn.setText(getResources().getString(R.string.string_obtain));
                mCheckCodeBtn.setEnabled(true);
                mCheckCodeBtn.setClickable(true);
                mTime = -1 ;
            }
            else{
                // Reached only when mTime is already -1; it just makes sure the button can be
                // used.
                mCheckCodeBtn.setEnabled(true);
                mCheckCodeBtn.setClickable(true);
            }

        }
    };
    

}
