/*
 * Runs the login screen: a five-page intro ViewPager with dot indicators, username and password
 * fields, and buttons for login, registration, back and password reset. A login click validates
 * the trimmed fields, checks the network, shows a loading dialog and hands the credentials to
 * LeanCloudAccount, which reports back through mHandler. On success the handler writes account
 * status and account info rows to the local database, stores the status on INSTANCE, sets the
 * login result code and finishes. Registration is started for a result, and a 287 result from it
 * closes this screen as well.
 */
package com.raltelio.ck2bao.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.util.UtilStaticFunc;
import cn.com.util.UtilTime;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.ViewPagerAdaper;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.HealthVibrator;
import com.welsavik.health.sql.bean.BeanSQLAccountInfo;
import com.welsavik.health.sql.bean.BeanSQLAccountStatus;
import com.welsavik.health.sql.engine.MethodDB_Account;
import com.welsavik.health.sql.engine.MethodDB_AccountStatus;
import com.welsavik.health.util.CLog;

import java.util.ArrayList;
import java.util.List;

public class ActivityLogin extends ActivityBaoPlusHealth implements View.OnClickListener {
	protected static final String TAG = "ActivityLogin";
	Intent intent;
	EditText mUserName, mPassWord;
	LinearLayout mLlytName, mLlytPassWord;
	/**
	 * mUserNameText starts as the mobile number from the launching intent and is replaced by the
	 * trimmed field text on each login click; the reset-password screen and the saved account rows
	 * use whichever value it holds at that moment.
	 */
	private String mUserNameText, mPassWordText;
	private ImageButton mBackIBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_activity);
		INSTANCE.addActivity(this);
		findViewById(R.id.id_btn_login).setOnClickListener(this);
		findViewById(R.id.id_bt_registration).setOnClickListener(this);
		mBackIBtn = (ImageButton) findViewById(R.id.id_ib_back);
		mBackIBtn.setOnClickListener(this);

		findViewById(R.id.id_tv_forfet).setOnClickListener(this);

		mLlytName = (LinearLayout) findViewById(R.id.id_llyt_edit_username);
		mLlytPassWord = (LinearLayout) findViewById(R.id.id_llyt_edit_password);

		mUserName = (EditText) findViewById(R.id.id_edt_username);
		mPassWord = (EditText) findViewById(R.id.id_edt_password);

		Intent mIntent = getIntent();
		if (null != mIntent) {
			mUserNameText = mIntent.getStringExtra("CONSTANTS_INTENT_PARAM_USERMOBILE");
		}
		mLlytName.setVisibility(View.VISIBLE);
		mUserName.setText(mUserNameText);
		// Reused intent for the registration screen; its target class is set on each registration
		// click.
		intent = new Intent();

		// Gives the vibrator helper the system service that the validation branches in onClick
		// use; the field is initialized before onCreate runs, so it already exists here.
		mVibrator.vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		initViewPager();
	}

	@SuppressWarnings("deprecation")
	private void initViewPager() {// 初始化viewpager
		ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager_lead);
		List<View> listViews = new ArrayList<View>();

		LayoutInflater mInflater = LayoutInflater.from(this);
		View mLeadView1 = mInflater.inflate(R.layout.layout_lead1, null);
		View mLeadView2 = mInflater.inflate(R.layout.layout_lead2, null);
		View mLeadView3 = mInflater.inflate(R.layout.layout_lead3, null);
		View mLeadView4 = mInflater.inflate(R.layout.layout_lead4, null);
		View mLeadView5 = mInflater.inflate(R.layout.layout_lead5, null);

		final ImageView mImagePoint1 = (ImageView) findViewById(R.id.lead_img_point_1);
		final ImageView mImagePoint2 = (ImageView) findViewById(R.id.lead_img_point_2);
		final ImageView mImagePoint3 = (ImageView) findViewById(R.id.lead_img_point_3);
		final ImageView mImagePoint4 = (ImageView) findViewById(R.id.lead_img_point_4);
		final ImageView mImagePoint5 = (ImageView) findViewById(R.id.lead_img_point_5);

		// The first dot is set here because the page listener is attached only after
		// setCurrentItem(0), so nothing else marks the starting page.
		mImagePoint1.setImageResource(R.drawable.image_point_f);

		listViews.add(mLeadView1);
		listViews.add(mLeadView2);
		listViews.add(mLeadView3);
		listViews.add(mLeadView4);
		listViews.add(mLeadView5);

		ViewPagerAdaper mViewPagerAdaper = new ViewPagerAdaper(listViews);

		mViewPager.setAdapter(mViewPagerAdaper);

		mViewPager.setCurrentItem(0);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each case marks exactly one dot focused and the other four unfocused; with five
				// pages the positions run 0 to 4, matching the five cases.
				switch (position) {
				case 0:
					mImagePoint1.setImageResource(R.drawable.image_point_f);
					mImagePoint2.setImageResource(R.drawable.image_point_nf);
					mImagePoint3.setImageResource(R.drawable.image_point_nf);
					mImagePoint4.setImageResource(R.drawable.image_point_nf);
					mImagePoint5.setImageResource(R.drawable.image_point_nf);
					break;
				case 1:
					mImagePoint1.setImageResource(R.drawable.image_point_nf);
					mImagePoint2.setImageResource(R.drawable.image_point_f);
					mImagePoint3.setImageResource(R.drawable.image_point_nf);
					mImagePoint4.setImageResource(R.drawable.image_point_nf);
					mImagePoint5.setImageResource(R.drawable.image_point_nf);
					break;
				case 2:
					mImagePoint1.setImageResource(R.drawable.image_point_nf);
					mImagePoint2.setImageResource(R.drawable.image_point_nf);
					mImagePoint3.setImageResource(R.drawable.image_point_f);
					mImagePoint4.setImageResource(R.drawable.image_point_nf);
					mImagePoint5.setImageResource(R.drawable.image_point_nf);
					break;
				case 3:
					mImagePoint1.setImageResource(R.drawable.image_point_nf);
					mImagePoint2.setImageResource(R.drawable.image_point_nf);
					mImagePoint3.setImageResource(R.drawable.image_point_nf);
					mImagePoint4.setImageResource(R.drawable.image_point_f);
					mImagePoint5.setImageResource(R.drawable.image_point_nf);
					break;
				case 4:
					mImagePoint1.setImageResource(R.drawable.image_point_nf);
					mImagePoint2.setImageResource(R.drawable.image_point_nf);
					mImagePoint3.setImageResource(R.drawable.image_point_nf);
					mImagePoint4.setImageResource(R.drawable.image_point_nf);
					mImagePoint5.setImageResource(R.drawable.image_point_f);
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_view_shake);
		switch (v.getId()) {
		case R.id.id_btn_login:
			// Both fields are trimmed, so input of only spaces counts as empty; the checks below
			// return before any network work, in the order both-empty, username-empty,
			// password-empty, each with its own toast, vibration and shake of the empty rows.
			mUserNameText = mUserName.getText().toString().trim();
			mPassWordText = mPassWord.getText().toString().trim();
			if (mUserNameText.equals("") && mPassWordText.equals("")) {
				android.widget.Toast.makeText(this, "请输入您注册的手机号和密码！", android.widget.Toast.LENGTH_SHORT).show();
				mVibrator.mVibrator();
				findViewById(R.id.id_llyt_edit_username).startAnimation(mAnimation);
				findViewById(R.id.id_llyt_edit_password).startAnimation(mAnimation);
				return;
			} else if (mUserNameText.equals("")) {// 手机号未输入，请输入您的账号！
				android.widget.Toast.makeText(this, "请输入您的账号！", android.widget.Toast.LENGTH_SHORT).show();
				mVibrator.mVibrator();
				findViewById(R.id.id_llyt_edit_username).startAnimation(mAnimation);
				return;
			} else if (mPassWordText.equals("")) {// 密码未输入，请输入您的密码！
				android.widget.Toast.makeText(this, "请输入您的密码！", android.widget.Toast.LENGTH_SHORT).show();
				mVibrator.mVibrator();
				findViewById(R.id.id_llyt_edit_password).startAnimation(mAnimation);
				return;
			}
			try {
				boolean flag = UtilMethod.checkNet(this);
				if (flag) {// 有网络
					// The loading dialog is created once and reused on later login attempts.
					if (null == mDialogLoading) {
						mDialogLoading = new Dialog(this, R.style.loading_dialog_style);
					}
					DialogUitl.getInstance().showWaitDialog(mDialogLoading);
					// The dialog width is three quarters of the screen width with integer division
					// done first: a 1081-pixel screen gives 1081 / 4 = 270, then 270 * 3 = 810.
					Display d = this.getWindowManager().getDefaultDisplay();
					// 为获取屏幕宽、高
					WindowManager.LayoutParams p = mDialogLoading.getWindow().getAttributes();
					// 获取对话框当前的参数值
					p.width = (int) (d.getWidth() / 4 * 3);
					// 宽度设置为屏幕的3/4
					mDialogLoading.getWindow().setAttributes(p);
					// The handler is registered before login is called, so the result message
					// reaches this screen's mHandler.
					LeanCloudAccount.getInstance().setmHandler(mHandler);
					LeanCloudAccount.getInstance().login(mUserNameText, mPassWordText);
				} else {
					Toast.makeText(this, getString(R.string.str_net_unable), 1000).show();
				}

			} catch (Exception e) {
				// Any exception from the network check, dialog setup or login call is printed and
				// the click ends there.
				e.printStackTrace();
			}
			break;
		case R.id.id_bt_registration:
			intent.setClass(this, ActivityRegistration.class);
			// Request code 286 pairs with the check in onActivityResult.
			startActivityForResult(intent, 286);
			break;
		case R.id.id_ib_back:
			finish();
			break;
		case R.id.id_tv_forfet:
			Intent mIntent = new Intent(ActivityLogin.this, ActivityAccountSettingResetPassword.class);
			// stype 2 and the current mUserNameText go to the reset screen; that phone is the
			// intent value or the last trimmed input from a login click, not necessarily what the
			// field shows now.
			mIntent.putExtra("stype", 2);
			mIntent.putExtra("phone", mUserNameText);
			UtilStaticFunc.startActivity(ActivityLogin.this, mIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 286:
			// A 287 result from the registration screen closes this screen too; any other result
			// leaves it open.
			if (resultCode == 287) {
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key finishes this screen and returns true so the key is consumed; other keys go
		// to the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	HealthVibrator mVibrator = new HealthVibrator();

	// Handles the login result posted by LeanCloudAccount
	private Handler mHandler = new Handler() {
		// dispatchMessage is overridden, so every message sent to this handler goes through this
		// switch; a what other than the two login codes is ignored.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case UtilConstants.LOGIN_FAILED:// 登陆失败
				dismissLoadingDialog();
				// msg.obj is turned into text by string concatenation, so a null obj shows as the
				// word null.
				Toast.makeText(getBaseContext(), msg.obj + "", Toast.LENGTH_LONG).show();
				CLog.d(TAG, "登陆失败");
				break;
			case UtilConstants.LOGIN_SUCCESS:// 更新account information
				CLog.d(TAG, "登陆成功");
				dismissLoadingDialog();
				BeanSQLAccountStatus mBeanSQLAccountStatus;
				// On success msg.obj carries the account UID, which is stored as both token and
				// UID with status 200.
				String mAccountUid = (String) msg.obj;
				mBeanSQLAccountStatus = new BeanSQLAccountStatus();
				mBeanSQLAccountStatus.setMobile(mUserNameText);
				mBeanSQLAccountStatus.setStatus(200);
				mBeanSQLAccountStatus.setAccountToken(mAccountUid);
				mBeanSQLAccountStatus.setUid(mAccountUid);
				// 1） 判断是否有用户数据，有执行update 没有则执行save
				List<BeanSQLAccountStatus> mListBeanSQLAccountStatus = MethodDB_AccountStatus
						.findAccountStatusByPhone(mDB, mBeanSQLAccountStatus.getUid());
				// The existing-row lookup is keyed by the UID even though the method name mentions
				// a phone; a match is updated with a new updated_at, otherwise a row is added with
				// created_at.
				if (mListBeanSQLAccountStatus.size() > 0) {
					mBeanSQLAccountStatus.setUpdated_at(UtilTime.getNowTimeLong());
					MethodDB_AccountStatus.updateAccountStatus(mDB, mBeanSQLAccountStatus);
				} else {
					mBeanSQLAccountStatus.setCreated_at(UtilTime.getNowTimeLong());
					MethodDB_AccountStatus.addAccountStatus(mDB, mBeanSQLAccountStatus);
				}

				// 2) 更新状态机

				INSTANCE.setmCurrentAccountStatus(mBeanSQLAccountStatus);

				// 3) 更新数据库AccountInfo
				// 3.1) 查询AccountInfo 没有就添加 有就更新
				BeanSQLAccountInfo mBeanSQLAccount = MethodDB_Account.getCurrentUserInfo(mDB,
						INSTANCE.getmCurrentAccountUID());
				// 3.2) 有就更新
				if (null != mBeanSQLAccount) {
					// Both branches write the same mobile and UID, either to the row found through
					// the UID read from INSTANCE after step 2 or to a new row.
					mBeanSQLAccount.setMobile(mUserNameText);
					mBeanSQLAccount.setUid(mAccountUid);
					MethodDB_Account.upDateAccountInfo(mDB, mBeanSQLAccount);
				} else {
					// 3.3 没有添加
					mBeanSQLAccount = new BeanSQLAccountInfo();
					mBeanSQLAccount.setMobile(mUserNameText);
					mBeanSQLAccount.setUid(mAccountUid);
					MethodDB_Account.saveAccoutToDB(mDB, mBeanSQLAccount);
				}
				/* 4) 删除 login 状态 */

				if (null != mAccountUid) {
					// Skipped when the UID is null; it runs after the status row for that UID was
					// written in step 1.
					MethodDB_AccountStatus.deleteAccountStatusByStatus(mDB, mAccountUid);
				}
				// The caller receives LOGIN_RESUTL_CODE as the result before this screen finishes.
				setResult(UtilConstants.LOGIN_RESUTL_CODE);

				finish();
				break;

			}
		}
	};
}
