/*
 * Lets a user who has just entered a mobile number and password finish registration by authorizing
 * through WeChat. Tapping the login button puts this activity's handler into Util.mHandler and
 * starts the WeChat auth request. The auth result comes back as what 102 or 103. On success, the
 * auth code, the stored mobile and the stored password go to the shared LeanCloudAccount, whose
 * handler initView pointed here. When registration succeeds, the returned user id is written into
 * both local account tables and becomes the current account status, and the activity closes with
 * result 287.
 */
package com.raltelio.ck2bao.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.util.UtilTime;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.raltelio.ck2bao.android.share.Util;
import com.raltelio.ck2bao.android.share.WxShareUtil;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.welsavik.health.sql.bean.BeanSQLAccountInfo;
import com.welsavik.health.sql.bean.BeanSQLAccountStatus;
import com.welsavik.health.sql.engine.MethodDB_Account;
import com.welsavik.health.sql.engine.MethodDB_AccountStatus;

import java.util.Map;

/**
 * 注册--微信登录授权页面 
 */
public class ActivityRegistrationWX extends ActivityBaoPlusHealth implements View.OnClickListener {
	
	private ImageButton mIbtnLogin;
	
	private LeanCloudAccount mLeanCloudAccount;
	
	private String mobilePhoneNumber;
	private String password;

	private String TAG="ActivityRegistrationWX";

	/** 标记Activity生命周期，来标识Activity的运行状态，Activity是否存在或者可见（即pause状态）,当处于onPause时为false */
	private boolean mActivityState = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_registration_wx_activity);
		INSTANCE.addActivity(ActivityRegistrationWX.this);
		Intent intent = getIntent();
		if(intent!=null){
			mobilePhoneNumber=intent.getStringExtra("mobile");
			password = intent.getStringExtra("password");
			initView();
		}
	}

	/**
	 * Closes any open loading dialog first. It then returns without showing anything while the
	 * activity is paused (mActivityState is false between onPause and onResume). Otherwise it
	 * reuses the one Dialog object, creating it on first use.
	 */
	private void showDialog() {
		dismissLoadingDialog();

		if(!mActivityState) {
			return;
		}

		if(mDialogLoading == null) {
			mDialogLoading = new Dialog(this, R.style.loading_dialog_style);
		}
		DialogUitl.getInstance().showWaitDialog(mDialogLoading);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialogLoading.getWindow().getAttributes();

		// Integer division runs before the multiply: a 1080-pixel-wide display gives 1080 / 4 =
		// 270, times 3 = 810, and a 1083-pixel display also gives 810.
		lp.width = (int) (display.getWidth() / 4 * 3); // 设置宽度（根据屏幕宽度进行计算） 
		mDialogLoading.getWindow().setAttributes(lp);
	}
	  
	private void initView(){
		mIbtnLogin = (ImageButton)findViewById(R.id.ibtn_wx_login_link);
		mIbtnLogin.setOnClickListener(this);
		mLeanCloudAccount = LeanCloudAccount.getInstance();
		// Gives the shared LeanCloudAccount this activity's handler before any registration call;
		// registerUserWithWx takes no handler argument, and the registration cases in mHandler
		// expect its results.
		mLeanCloudAccount.setmHandler(mHandler);
		findViewById(R.id.id_ibt_wx_link_return).setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mActivityState = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		mActivityState = true;
	}

	@Override
	protected void onDestroy() {
		// Util.mHandler is a static slot set on each login tap; it is cleared only if it still
		// holds this activity's handler, so a handler another screen installed later is left
		// alone.
		if(Util.mHandler == mHandler) {
			Util.mHandler = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_wx_login_link:
			if(INSTANCE.mWxApi.isWXAppInstalled()){
				// The button stays disabled until what 102 or 103 arrives, which blocks a second
				// auth request while one is pending.
				mIbtnLogin.setEnabled(false);
				Util.mHandler=mHandler;
				WxShareUtil.getInstance(ActivityRegistrationWX.this).sendAuth();
			}else{
				UtilMethod.showToast(ActivityRegistrationWX.this, "请安装微信后重试");
			}
			break;
		case R.id.id_ibt_wx_link_return:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 103: // 微信授权失败（不进行任何操作，仍然留在当前界面）
				mIbtnLogin.setEnabled(true);
				Toast.makeText(ActivityRegistrationWX.this, R.string.str_wx_auth_failed, Toast.LENGTH_SHORT).show();
				break;
			case 102: // 微信登录授权成功之后的结果
				mIbtnLogin.setEnabled(true);
				String code = (String) msg.obj; // 微信登录验证成功，获取认证的code
				// A null code is handled like a failed authorization: the button is re-enabled and
				// only the failure toast is shown.
				if(code != null) {
					// 请求LeanCloud并注册用户
					showDialog();
					mLeanCloudAccount.registerUserWithWx(mobilePhoneNumber, password, code);
				}else{
					Toast.makeText(ActivityRegistrationWX.this, R.string.str_wx_auth_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case UtilConstants.MSG_REGISTRATION_WX_SUCCESS: // 注册登陆成功,获取accessToken
				dismissLoadingDialog();
				// The map's "userid" entry serves as uid and account token for both tables;
				// wxNickName and wxHeadImgUrl are copied into the account info record.
				Map<String,String>userInfo=(Map<String, String>) msg.obj;
				String accessToken=userInfo.get("userid");
				String wxNickName=userInfo.get("wxNickName");
				String wxHeadImgUrl=userInfo.get("wxHeadImgUrl");
				// Each table is upserted: a row found for this uid is updated in place, otherwise
				// a new row with the uid set is inserted.
				BeanSQLAccountStatus localAccount=MethodDB_AccountStatus.findAccountStatusByUid(mDB, accessToken);
				BeanSQLAccountInfo localInfo=MethodDB_Account.getCurrentUserInfo(mDB, accessToken);
				if(localInfo!=null){
					localInfo.setMobile(mobilePhoneNumber);
					localInfo.setWxHeadImgUrl(wxHeadImgUrl);
					localInfo.setWxNickName(wxNickName);
					MethodDB_Account.upDateAccountInfo(mDB, localInfo);
				}else{
					localInfo=new BeanSQLAccountInfo();
					localInfo.setMobile(mobilePhoneNumber);
					localInfo.setUid(accessToken);
					localInfo.setWxHeadImgUrl(wxHeadImgUrl);
					localInfo.setWxNickName(wxNickName);
					MethodDB_Account.saveAccoutToDB(mDB, localInfo);
				}
				if(localAccount != null) {
					localAccount.setMobile(mobilePhoneNumber);
					localAccount.setStatus(100);
					localAccount.setCreated_at(UtilTime.getNowTimeLong());
					localAccount.setAccountToken(accessToken); // 手动设置accountToken为返回的accessToken
					MethodDB_AccountStatus.updateAccountStatus(mDB, localAccount);
				}else{
					localAccount = new BeanSQLAccountStatus();
					localAccount.setMobile(mobilePhoneNumber);
					localAccount.setStatus(100);
					localAccount.setCreated_at(UtilTime.getNowTimeLong());
					localAccount.setAccountToken(accessToken); // 手动设置accountToken为返回的accessToken
					localAccount.setUid(accessToken);
					MethodDB_AccountStatus.addAccountStatus(mDB, localAccount);
				}
				// The status object, new or updated, becomes the application's current account
				// status before the cleanup call and before the caller receives result 287.
				INSTANCE.setmCurrentAccountStatus(localAccount);
				MethodDB_AccountStatus.deleteAccountStatusByStatus(mDB, accessToken);
				setResult(287);
				finish();
				break;
			case UtilConstants.MSG_REGISTRATION_WX_FAILED: // 注册登陆失败
				dismissLoadingDialog();
				// Concatenating msg.obj with "" shows the text "null" for a null object instead of
				// throwing.
				Toast.makeText(ActivityRegistrationWX.this, ""+msg.obj, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
}
