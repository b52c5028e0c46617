/*
 * Lets the user report a wrong POI measurement picture together with a reason. The
 * CommunityDetailMeasureDataModel passed as "ErrorModel" supplies the picture shown and the
 * measurement id sent; without it the activity closes. The reason is either one of four preset
 * choices or free text, tracked by mReasonStr and isOtherReason. Submitting asks for confirmation,
 * then sends the report through LeanCloud_Commnunity_POI when a user id is present. With no user
 * id it opens login first and resends when login returns. mHandler closes the screen on success
 * and shows the error text on failure.
 */
package com.raltelio.ck2bao.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AsyncImageLoader;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_Commnunity_POI;
import com.raltelio.ck2bao.android.model.CommunityDetailMeasureDataModel;
import com.raltelio.ck2bao.android.util.UtilConstants;

public class ActivityReportErrorPoiPicture extends ActivityBaoPlusHealth {

	private EditText mOtherReasonEt;
	private TextView mOtherReasonTv;
	private RadioGroup mReasonRadioGroup;
	private ImageView mErrorImageIv;
	private AsyncImageLoader mLoader;
	
	/**
	 * True while the free-text reason is active; the submit button then reads the reason from the
	 * edit field.
	 */
	private boolean isOtherReason = false;
	/**
	 * Request code for the login screen, matched in onActivityResult before the report is resent.
	 */
	private int mRequestCode = 10;
	private CommunityDetailMeasureDataModel mDetailModel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_report_error);
		initViews();
	}
	
	private void initViews() {
		Intent intent = getIntent();
		if(intent != null) {
			mDetailModel = (CommunityDetailMeasureDataModel) intent.getSerializableExtra("ErrorModel");
		}
		
		mOtherReasonTv = (TextView) findViewById(R.id.other_reason_tv);
		mOtherReasonEt = (EditText) findViewById(R.id.other_reason_et);
		mReasonRadioGroup = (RadioGroup) findViewById(R.id.reason_radio_group);
		mErrorImageIv = (ImageView) findViewById(R.id.erro_image_iv);
		
		mLoader = new AsyncImageLoader(this);
		if(mDetailModel != null) {
			String imageUrl = mDetailModel.getImageUrl(); // 加载POI测量图片
			if(!TextUtils.isEmpty(imageUrl)) {
				// CENTER with adjustViewBounds off shows the loaded picture unscaled and centered
				// in the view's current bounds.
				mErrorImageIv.setScaleType(ImageView.ScaleType.CENTER);
				mErrorImageIv.setAdjustViewBounds(false);
				mLoader.loadImage(mErrorImageIv, imageUrl);
			}
		}else {//当数据异常的时候，关闭当前activity
			// finish() does not return from this method, so the rest of initViews, including the
			// submit listener, still runs.
			finish();
		}
		
		// 提交
		findViewById(R.id.data_detail_report_erro).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In free-text mode the field replaces mReasonStr, which may still hold an earlier
				// preset reason, so an empty field blocks submission even if a radio button was
				// picked before.
				if(isOtherReason) {
					mReasonStr = mOtherReasonEt.getText().toString();
				}
				if(mReasonStr == null || mReasonStr.equals("")) {
					Toast.makeText(getBaseContext(), R.string.str_reson_not_null, Toast.LENGTH_LONG).show();
				} else {
					showSubmitDialog();
				}
			}
		});
	}
	
	/**
	 * Reason text sent with the report; null until a preset is picked or a free-text submit reads
	 * the field.
	 */
	private String mReasonStr;
	/**
	 * Takes a single View parameter, the signature a layout's android:onClick needs. Each preset
	 * button stores its string resource and leaves free-text mode. Tapping the other-reason label
	 * or field unchecks the group, highlights the label and enters free-text mode without touching
	 * mReasonStr.
	 */
	public void onclick_reason(View v) {
		switch (v.getId()) {
		case R.id.reason_error_1_rb:
			resetOtherReason();
			mReasonStr = getResources().getString(R.string.reason_error_1);
			break;
		case R.id.reason_error_2_rb:
			resetOtherReason();
			mReasonStr = getResources().getString(R.string.reason_error_2);
			break;
		case R.id.reason_error_3_rb:
			resetOtherReason();
			mReasonStr = getResources().getString(R.string.reason_error_3);
			break;
		case R.id.reason_error_4_rb:
			resetOtherReason();
			mReasonStr = getResources().getString(R.string.reason_error_4);
			break;
		case R.id.other_reason_tv:
		case R.id.other_reason_et:
			mReasonRadioGroup.clearCheck();
			mOtherReasonTv.setTextColor(getResources().getColor(R.color.green_leader_color));
			isOtherReason = true;
			break;
		}
	}
	
	/**
	 * Greys the other-reason label and turns free-text mode off, so the next submit uses the
	 * preset reason stored in mReasonStr.
	 */
	private void resetOtherReason() {
		mOtherReasonTv.setTextColor(getResources().getColor(R.color.set_gray_color));
		mOtherReasonEt.clearComposingText();
		isOtherReason = false;
	}
	
	private void showSubmitDialog() {
		final Dialog mDialog = new Dialog(this, R.style.MyDialog);
		mDialog.setContentView(R.layout.layout_update_version_dialog);
		TextView titleTv = (TextView) mDialog.findViewById(R.id.tv_update_version_pro);
		titleTv.setText(R.string.str_please_confirm);
		TextView resonTv = (TextView) mDialog.findViewById(R.id.id_tv_basic_dialog_prompt);
		// The prompt is the confirmation string followed by the chosen reason and a question mark.
		resonTv.setText(getString(R.string.str_submit_reson) + mReasonStr + "?");
		Button mCancelBtn = (Button) mDialog.findViewById(R.id.id_btn_basic_dialog_cancel);
		mCancelBtn.setText(R.string.cancel);
		Button mSubmitBtn = (Button) mDialog.findViewById(R.id.id_btn_basic_dialog_determine);
		mSubmitBtn.setText(R.string.string_confirm);
		mDialog.show();
		
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();

		// Same width rule as elsewhere: 1080 / 4 = 270, times 3 = 810 pixels.
		lp.width = (int) (display.getWidth() / 4 * 3); // 设置宽度（根据屏幕宽度进行计算） 
		mDialog.getWindow().setAttributes(lp);
		
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// A null or empty uid means nobody is logged in. Login is started for result with
				// mRequestCode, and the same mReasonStr is sent later from onActivityResult.
				String accountUid = INSTANCE.getmCurrentAccountUID();
				if(accountUid != null && !accountUid.equals("")) {
					LeanCloud_Commnunity_POI leancloud_commnunity_POI = new LeanCloud_Commnunity_POI(mHandler);
					leancloud_commnunity_POI.reportMeasureError(accountUid, mDetailModel.getMeasId(), mReasonStr);
				}else {
					Intent intent = new Intent(ActivityReportErrorPoiPicture.this, ActivityLogin.class);
					startActivityForResult(intent, mRequestCode);
				}
			}
		});
		
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}
	
	// 登录成功返回后，重新提交报错
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a LOGIN_RESUTL_CODE result for the login request resends. Any other result leaves
		// the screen open with nothing submitted.
		if(resultCode == UtilConstants.LOGIN_RESUTL_CODE) {
			if(requestCode == mRequestCode) {
				String accountUid = INSTANCE.getmCurrentAccountUID();
				if(accountUid != null && !accountUid.equals("")) {
					LeanCloud_Commnunity_POI leancloud_commnunity_POI = new LeanCloud_Commnunity_POI(mHandler);
					leancloud_commnunity_POI.reportMeasureError(accountUid, mDetailModel.getMeasId(), mReasonStr);
				}else {
					Toast.makeText(getBaseContext(), R.string.str_not_found_id, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	private Handler mHandler = new Handler () {
		
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case UtilConstants.COMMUNITY_REPORT_ERRO_SUCCESS: // 报错提交成功
				Toast.makeText(ActivityReportErrorPoiPicture.this, R.string.str_thank_feedback, Toast.LENGTH_LONG).show();
				finish();
				break;
			case UtilConstants.COMMUNITY_REPORT_ERRO_FAILED: // 报错提交失败
				// Appending "" shows the text "null" when msg.obj is null.
				Toast.makeText(ActivityReportErrorPoiPicture.this, msg.obj + "", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	public void goback(View v) {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
