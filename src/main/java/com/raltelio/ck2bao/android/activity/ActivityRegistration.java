/*
 * Drives a phone-number sign-up screen: the user types an 11-character number, asks for an SMS
 * code, then enters the code and a password of at least six characters, and these entries are
 * checked locally before anything is sent. Requests go through the LeanCloudAccount singleton,
 * which is handed mHandler before each call so that its replies come back as messages whose what
 * codes pick the next step. A lookup reply leads to sending the code, a send success starts a
 * 60-second countdown on the button, and a verify success passes the mobile and password on to
 * ActivityRegistrationWX. Text watchers and focus listeners keep mMobileOk, mPasswordOk, mMobile
 * and mNOone current, and onClick reads them. A five-page ViewPager with dot indicators fills the
 * rest of the screen.
 */
package com.raltelio.ck2bao.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.util.UtilStaticFunc;
import cn.com.util.UtilTime;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.ViewPagerAdaper;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.raltelio.ck2bao.android.util.HealthVrificationUtil;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.HealthVibrator;
import com.welsavik.health.sql.bean.BeanSQLAccountInfo;
import com.welsavik.health.sql.bean.BeanSQLAccountStatus;
import com.welsavik.health.sql.engine.MethodDB_Account;
import com.welsavik.health.sql.engine.MethodDB_AccountStatus;
import com.welsavik.health.util.CLog;

import java.util.ArrayList;

public class ActivityRegistration extends ActivityBaoPlusHealth implements OnClickListener{

	/** 振动 */
	HealthVibrator mVibrator = new HealthVibrator();
	private ImageButton mBackIBtn; //返回按钮
	private EditText mPassword;
	private Button mDetermine,mObtain;
	private EditText mVerification;
	private EditText mPhone;
	LinearLayout mLLPassword,mLLPhone;
	public Intent mIntent;
	
	/**
	 * True while the password is masked; the eye button flips it together with the input type and
	 * the icon.
	 */
	boolean mPasswords=true;
	/**
	 * Seconds left on the resend countdown, or -1 when none is running.
	 */
	int time = -1;
	/**
	 * Loaded in onCreate and replayed on whichever row holds bad input.
	 */
	Animation mShake = null;
	/**
	 * These flags follow the text: true while the phone text is 11 characters or the password at
	 * least 6, false otherwise.
	 */
	private boolean mMobileOk = false;
	private boolean mPasswordOk = false;
	/**
	 * Set from the trimmed field text; the verify-success and register-success branches of
	 * mHandler read them, so they must be filled before verifyMobilePhoneCode is called.
	 */
	private String mMobile,mpassword;//手机号
	/**
	 * First character of the phone text as a one-letter string, or "0" while the phone field has
	 * focus; only "1" passes the checks. It stays null until the phone field first gains or loses
	 * focus, or until registration is pressed with text present.
	 */
	String mNOone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_registration_activity);
		INSTANCE.addActivity(this);
		mShake = AnimationUtils.loadAnimation(ActivityRegistration.this,
				R.anim.anim_view_shake);
		// HealthVibrator needs the system Vibrator assigned here before any error path calls its
		// mVibrator method.
		mVibrator.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mBackIBtn = (ImageButton) findViewById(R.id.id_ib_back);
		mBackIBtn.setOnClickListener(this);
		
		mLLPassword = (LinearLayout)findViewById(R.id.id_ll_registration_initialpassword);
		mLLPhone = (LinearLayout)findViewById(R.id.id_ll_registration_phone);
		
		// 确认
		mDetermine = (Button) findViewById(R.id.id_btn_registration);
		mDetermine.setOnClickListener(this);
		findViewById(R.id.id_btn_registration_initialpassword).setOnClickListener(this);
		// 获取验证码
		mObtain = (Button) findViewById(R.id.id_btn_obtain);
		mObtain.setOnClickListener(this);
		String phone = mMobile;
		// Must run before any click can arrive, because onClick and the focus listeners read the
		// edit fields it looks up.
		EditTextshow();

		TextView declaration = (TextView) findViewById(R.id.secret_textview);
		String ground =  getResources().getString(R.string.str_confirm_registr);
		SpannableString spannableString = new SpannableString(ground);
		URLSpan urlSpan=new URLSpan("http://www.vendor.example/declaration.html");
		// Only characters 19 to 22 of the confirmation string become the link, so changing that
		// string resource means re-checking these offsets.
		spannableString.setSpan(urlSpan, 19,23,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.BLUE);
		spannableString.setSpan(colorSpan, 19,23,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		declaration.setText(spannableString);
		// LinkMovementMethod is what makes the URLSpan respond to taps; without it the text is
		// only coloured.
		declaration.setMovementMethod(LinkMovementMethod.getInstance());
		//viewpager
		initViewPager();

	}

	/**
	 * Builds a five-page pager from separately inflated layouts and keeps five dot images, found
	 * in the activity layout, in step with the selected page.
	 */
	private void initViewPager() {
		ViewPager vp = (ViewPager) findViewById(R.id.viewpager_lead);
		ArrayList<View> alist = new ArrayList<>();
		View v1 = LayoutInflater.from(this).inflate(R.layout.layout_lead1, null, false);
		View v2 = LayoutInflater.from(this).inflate(R.layout.layout_lead2, null, false);
		View v3 = LayoutInflater.from(this).inflate(R.layout.layout_lead3, null, false);
		View v4 = LayoutInflater.from(this).inflate(R.layout.layout_lead4, null, false);
		View v5 = LayoutInflater.from(this).inflate(R.layout.layout_lead5, null, false);
		final ImageView imageView1 = (ImageView)findViewById(R.id.lead_img_point_1);
		final ImageView imageView2 = (ImageView)findViewById(R.id.lead_img_point_2);
		final ImageView imageView3 = (ImageView)findViewById(R.id.lead_img_point_3);
		final ImageView imageView4 = (ImageView)findViewById(R.id.lead_img_point_4);
		final ImageView imageView5 = (ImageView)findViewById(R.id.lead_img_point_5);
		// Page 0 is shown first, so its dot starts focused.
		imageView1.setImageResource(R.drawable.image_point_f);
		alist.add(v1);
		alist.add(v2);
		alist.add(v3);
		alist.add(v4);
		alist.add(v5);
		ViewPagerAdaper vpa = new ViewPagerAdaper(alist);
		vp.setAdapter(vpa);
		vp.setCurrentItem(0);

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Exactly one dot gets the focused image; for position 2 the third dot gets
				// image_point_f and the rest image_point_nf. A position outside 0 to 4 changes
				// nothing.
				switch (position) {
					case 0:
						imageView1.setImageResource(R.drawable.image_point_f);
						imageView2.setImageResource(R.drawable.image_point_nf);
						imageView3.setImageResource(R.drawable.image_point_nf);
						imageView4.setImageResource(R.drawable.image_point_nf);
						imageView5.setImageResource(R.drawable.image_point_nf);
						break;
					case 1:
						imageView1.setImageResource(R.drawable.image_point_nf);
						imageView2.setImageResource(R.drawable.image_point_f);
						imageView3.setImageResource(R.drawable.image_point_nf);
						imageView4.setImageResource(R.drawable.image_point_nf);
						imageView5.setImageResource(R.drawable.image_point_nf);
						break;
					case 2:
						imageView1.setImageResource(R.drawable.image_point_nf);
						imageView2.setImageResource(R.drawable.image_point_nf);
						imageView3.setImageResource(R.drawable.image_point_f);
						imageView4.setImageResource(R.drawable.image_point_nf);
						imageView5.setImageResource(R.drawable.image_point_nf);
						break;
					case 3:
						imageView1.setImageResource(R.drawable.image_point_nf);
						imageView2.setImageResource(R.drawable.image_point_nf);
						imageView3.setImageResource(R.drawable.image_point_nf);
						imageView4.setImageResource(R.drawable.image_point_f);
						imageView5.setImageResource(R.drawable.image_point_nf);
						break;
					case 4 :
						imageView1.setImageResource(R.drawable.image_point_nf);
						imageView2.setImageResource(R.drawable.image_point_nf);
						imageView3.setImageResource(R.drawable.image_point_nf);
						imageView4.setImageResource(R.drawable.image_point_nf);
						imageView5.setImageResource(R.drawable.image_point_f);
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Looks up the three edit fields and attaches listeners: text watchers update the OK flags on
	 * every change, while focus listeners warn with a toast, vibration and shake when the user
	 * leaves a field holding bad input.
	 */
	private void EditTextshow() {
		mPassword = (EditText) findViewById(R.id.id_edt_registration_initialpassword);
		mPassword.addTextChangedListener(new TextWatcher() {
			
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
				// Six characters is the minimum, so a five-character password leaves mPasswordOk
				// false.
				if(s.length()>=6){
					mPasswordOk=true;
				}else{
					mPasswordOk=false;
				}
			}
		});
		mPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the field with fewer than six characters warns; gaining focus, or
				// leaving with six or more, does nothing.
				if(!hasFocus && mPassword.getText().length()<6){
					Toast.makeText(ActivityRegistration.this, R.string.str_passwd_length_erro, Toast.LENGTH_SHORT).show();
					mVibrator.mVibrator();
					mLLPassword.startAnimation(mShake);
				}else{
					return;
				}
				
			}
		});
		mVerification = (EditText) findViewById(R.id.id_edt_registration_verification);

		mPhone = (EditText) findViewById(R.id.id_edt_registration_phone);
		mPhone.setEnabled(true);
		// 验证手机账号是否正确
		mPhone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,	int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked here; the leading digit is checked on focus loss and
				// at submit.
				if (s.length() == 11) {
					mMobileOk = true;
				} else {
					mMobileOk = false;
				}
			}
		});

		mPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss the first character decides the message: "1" with fewer than 11
				// characters warns that the number is short, and any other start asks for
				// re-entry. An empty field keeps the "0" set when focus was gained, so leaving it
				// empty also asks for re-entry.
				if(!hasFocus){
					if(mPhone.getText().length()>0){
						mMobile = mPhone.getText().toString().trim();
						mNOone = mMobile.charAt(0)+"";
					}
					if(mNOone.equals("1")){
						if(mPhone.getText().length()<11){
							Toast.makeText(ActivityRegistration.this, R.string.str_phone_number_error, Toast.LENGTH_SHORT).show();
							mVibrator.mVibrator();
							mLLPhone.startAnimation(mShake);
						}
					}else{
						Toast.makeText(ActivityRegistration.this, R.string.str_phone_number_erro_please_input_again, Toast.LENGTH_SHORT).show();
						mVibrator.mVibrator();
						mLLPhone.startAnimation(mShake);
					}
						
				}else{
					// Resets the start marker so that a "1" left from earlier text cannot pass the
					// check after the field is cleared.
					mNOone = "0";
				}
			}
		});
	}
	
	/**
	 * Dispatches on view id; the obtain and registration branches both need a network before
	 * calling LeanCloudAccount, and both register mHandler first so that replies reach this
	 * screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_obtain:
			try {
				String phone_number = mPhone.getText().toString();
				// Only a number accepted by checkMobileNO starts a request; anything else shakes
				// the phone row and returns.
				boolean b = HealthVrificationUtil.checkMobileNO(phone_number);
				if (b) {
					// 防连点高亮
					mObtain.setClickable(false);

					// The button stays unclickable until a 229, 230 or 204 reply arrives or the
					// countdown ends; without a network it is restored at once.
					if (UtilMethod.checkNet(this)) {
						LeanCloudAccount.getInstance().setmHandler(mHandler);
						LeanCloudAccount.getInstance().getUserByPhone(phone_number);
					} else {
						mObtain.setClickable(true);
						Toast.makeText(this, getString(R.string.str_net_unable), 1000).show();
					}
				}else{
					mLLPhone.startAnimation(mShake);
					Toast.makeText(ActivityRegistration.this, getResources().getString(R.string.string_user_phone_number_error), Toast.LENGTH_SHORT).show();
					return;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			case R.id.secret_textview:
				// Opens the declaration page in whatever app handles ACTION_VIEW for this URI.
				Uri uri = Uri.parse("http://www.vendor.example/declaration.html");
				Intent intent  = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent);
			break;
		case R.id.id_btn_registration:
			
			// Any failing check lands here. A bad first character warns and returns at once, while
			// a short number starting with "1" still falls through to the code and password
			// warnings below.
			if (!mMobileOk || !mPasswordOk
					|| !HealthVrificationUtil.checkVerificationCode(mVerification.getText().toString())) {
				
				if( mPhone.getText().length()>0){
					mMobile = mPhone.getText().toString().trim();
					mNOone = mMobile.charAt(0)+"";
				}
				// The null check covers a press made before the phone field has ever had focus or
				// text.
				if(mNOone != null && mNOone.equals("1")){
					if(mPhone.getText().length()<11){
						Toast.makeText(ActivityRegistration.this, R.string.str_phone_number_error, Toast.LENGTH_SHORT).show();
						mVibrator.mVibrator();
						mLLPhone.startAnimation(mShake);
					}
				}else{
					Toast.makeText(ActivityRegistration.this, R.string.str_phone_number_erro_please_input_again, Toast.LENGTH_SHORT).show();
					mVibrator.mVibrator();
					mLLPhone.startAnimation(mShake);
					return;
				}

				if (mMobileOk
						&& !HealthVrificationUtil.checkVerificationCode(mVerification.getText().toString())) { // 验证码不正确
					mVibrator.mVibrator();
					mVerification.startAnimation(mShake);
					Toast.makeText(ActivityRegistration.this, R.string.str_verification_code_erro, Toast.LENGTH_SHORT).show();

				}
				// The password warning needs a valid code, and the code warning needs an invalid
				// one, so at most one of the two appears; with a short number neither does.
				if (mMobileOk
						&& HealthVrificationUtil.checkVerificationCode(mVerification.getText().toString()) && !mPasswordOk ) {
					if(mPassword.getText().length()<6){
						Toast.makeText(ActivityRegistration.this, R.string.str_passwd_length_erro, Toast.LENGTH_SHORT).show();
						mVibrator.mVibrator();
						mLLPassword.startAnimation(mShake);
					}
				}

			} else {
				// 点击注册输入正确启动注册
				mMobile = mPhone.getText().toString().trim();
				// Trimmed copies are taken, so leading and trailing spaces in the password are
				// dropped before it is passed on.
				mpassword = mPassword.getText().toString().trim();

				if (UtilMethod.checkNet(this)) {
					LeanCloudAccount.getInstance().setmHandler(mHandler);
					// The server checks the code against the number; success arrives as
					// MSG_VERIFY_CODE_SUCCESS.
					LeanCloudAccount.getInstance().verifyMobilePhoneCode(mVerification.getText().toString(), mMobile);
				} else {
					Toast.makeText(this, getString(R.string.str_net_unable), 1000).show();
				}
			}
			break;
		case R.id.id_ib_back:
			finish();
			break;
		case R.id.id_btn_registration_initialpassword:
			if(mPassword!=null){
			// The first click reveals the text and shows the selected eye icon; the next click
			// masks it again.
			if(mPasswords){
				findViewById(R.id.id_btn_registration_initialpassword).setBackgroundResource(R.drawable.img_activity_basic_eye_select);
				mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				// Keeps the cursor at the end of the text after the input type changes.
				mPassword.setSelection(mPassword.length());
				mPasswords=false;
			}else{
				findViewById(R.id.id_btn_registration_initialpassword).setBackgroundResource(R.drawable.img_activity_basic_eye);
				mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
				mPassword.setSelection(mPassword.length());
				mPasswords=true;
			}
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Handles LeanCloudAccount replies; each case re-enables the obtain button, chains the next
	 * request, or leaves for another screen. It is created along with the activity, so it runs on
	 * the main thread and may touch views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {

			switch (msg.what) {
			case UtilConstants.MOBILE_PHONE_UNEABLE: // 失败 得到验证码
				
				// A failed lookup restores the button so the user can try again.
				mObtain.setEnabled(true);
				mObtain.setClickable(true);
				if (msg.obj != null)
					Toast.makeText(ActivityRegistration.this, "" + msg.obj.toString(), 1000).show();
				break;
			// With no user on the number, the code is requested at once; the button is re-enabled
			// here and disabled again when the send succeeds.
			case UtilConstants.MOBILE_PHONE_EABLE: // 手机号不存在用户 得到验证码
				mObtain.setEnabled(true);
				mObtain.setClickable(true);
				String mPhoneNumber = mPhone.getText().toString();
				if (UtilMethod.checkNet(ActivityRegistration.this)) { // 直接请求验证码方法实现
					LeanCloudAccount.getInstance().setmHandler(mHandler);
					LeanCloudAccount.getInstance().sendMessCode(mPhoneNumber);
				} else {
					Toast.makeText(ActivityRegistration.this, getString(R.string.str_net_unable), 1000).show();
				}
				break;
			case UtilConstants.REQUEST_LEAN_CLOUD_SUCESS_VER_CODE:
				CLog.d(TAG, "请求验证码成功");
				// Starting at 60, the first tick a second later shows "(59)"; removing pending
				// callbacks first stops a second success from running two countdowns at once.
				time = 60;
				mObtain.setClickable(false);
				mhandler.removeCallbacks(runnable);
				mhandler.postDelayed(runnable, 1000);
				String mMess = "验证码发送成功";
				Toast.makeText(ActivityRegistration.this, mMess, Toast.LENGTH_SHORT).show();
				mVerification.requestFocus();
				mVerification.setInputType(InputType.TYPE_CLASS_PHONE);// 拉出数字键盘

				break;

			case UtilConstants.REQUEST_LEAN_CLOUD_FAILED_VER_CODE:
				CLog.d(TAG, "请求验证码失败");
				String mErroInfo = "请求验证码失败";
				if (msg.obj != null) {
					// The server's reason, when present, is appended to the message.
					mErroInfo += msg.obj;
				}
				mObtain.setEnabled(true);
				mObtain.setClickable(true);
				Toast.makeText(ActivityRegistration.this, mErroInfo, Toast.LENGTH_SHORT).show();
				break;

			case UtilConstants.MSG_VERIFY_CODE_SUCCESS: // 查询都验证码是否是服务器发送信息 注册新用户实现
				Intent intent=new Intent(ActivityRegistration.this,ActivityRegistrationWX.class);
				intent.putExtra("mobile", mMobile);	
				intent.putExtra("password", mpassword);
				// FLAG_ACTIVITY_FORWARD_RESULT hands any result expected from this screen on to
				// ActivityRegistrationWX, since this screen finishes straight away.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				finish();
				break;

			case UtilConstants.MSG_VERIFY_CODE_FAILED:
				if (msg.obj != null)
					Toast.makeText(ActivityRegistration.this, "" + msg.obj.toString(), 1000).show();
				break;
				
			case UtilConstants.REGISTER_USER_SUCCESS:
				CLog.d(TAG, "注册成功");
				// Builds local status and info rows from mMobile and the uid in msg.obj, makes the
				// status current in INSTANCE, writes both rows to mDB, then moves on to
				// ActivitySelectDevice.
				BeanSQLAccountStatus mAccountStatus = new BeanSQLAccountStatus();
				BeanSQLAccountInfo mAccountInfo =  new BeanSQLAccountInfo();
				mAccountStatus.setMobile(mMobile);
				mAccountInfo.setMobile(mMobile);
				mAccountStatus.setStatus(100);
				mAccountStatus.setCreated_at(UtilTime.getNowTimeLong());
				String createUid = (String) msg.obj;
				mAccountStatus.setAccountToken(createUid);
				mAccountStatus.setUid(createUid);
				
				mAccountInfo.setUid(createUid);

				INSTANCE.setmCurrentAccountStatus(mAccountStatus);//获取刚才出入的账号信息给全局变量
				MethodDB_Account.saveAccoutToDB(mDB, mAccountInfo);
				MethodDB_AccountStatus.addAccountStatus(mDB,mAccountStatus);
				
				if(createUid!=null)
					MethodDB_AccountStatus.deleteAccountStatusByStatus(mDB,createUid);

				mIntent = new Intent(ActivityRegistration.this, ActivitySelectDevice.class);
				UtilStaticFunc.startActivity(ActivityRegistration.this, mIntent);
				finish();
				break;

			case UtilConstants.REGISTER_USER_FAILED: // 注册失败
					CLog.d(TAG, "注册失败"+msg.obj);
					Toast.makeText(ActivityRegistration.this, "失败信息："+msg.obj, Toast.LENGTH_SHORT).show();
				
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Plain Handler used only to schedule the countdown runnable.
	 */
	Handler mhandler = new Handler();
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Counts down while time is above zero: at 1 it shows "(0)" and reposts, and the next
			// run sees 0, restores the button text and clickability, and sets time to -1 so that
			// later runs do nothing.
			if (time != -1 &time != 0) {
				time--;
				mObtain.setText("(" + time + ")");
				mhandler.postDelayed(this, 1000);
			} else {
				if (time >= 0) {
					mObtain.setText(getResources().getString(R.string.string_obtain));
					mObtain.setClickable(true);
					time = -1;
				}
			}
		}
	};

	/**
	 * Log tag for the CLog calls in mHandler.
	 */
	private String TAG = "ActivityRegistration";

}
