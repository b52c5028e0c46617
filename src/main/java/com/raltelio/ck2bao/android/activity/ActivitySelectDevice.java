/*
 * Lets the user pick which device generation to bind, then opens the matching bind screen. Both
 * choices are started for a result with the same request code, and both carry the incoming mGoMy
 * flag along unchanged. When a bind screen finishes with BIND_RESUTL_CODE, this screen sets that
 * same result and closes too, so a chain of screens can shut down in one step.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.util.UtilConstants;

@SuppressLint("ShowToast")
public class ActivitySelectDevice extends ActivityBaoPlusHealth
		implements View.OnClickListener {
	protected static final String TAG = "ActivitySelectDevice";
	private Dialog mDialog;
	/**
	 * Read once in onCreate from the launching intent, false when absent, and forwarded untouched
	 * to either bind screen.
	 */
	private boolean mGoMy = false;

	View.OnClickListener mSureClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActivitySelectDevice.this,
					ActivityPrize.class);
			intent.putExtra("url",
					"http://shop.example/productsCollectionPage?p=collection-jiance");
			startActivity(intent);
			// Opens the shop page screen, then closes this one with the close-all result.
			goback(ActivitySelectDevice.this);
		}
	};

	View.OnClickListener mCancleClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			goback(ActivitySelectDevice.this);
		}
	};

	View.OnClickListener mStopClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE.addActivity(this);
		setContentView(R.layout.layout_activity_select_device);
		mGoMy = getIntent().getBooleanExtra("mGoMy",false);
		initView();
	}

	private void initView() {
		findViewById(R.id.ll_third_generation).setOnClickListener(this);
		findViewById(R.id.ll_second_generation).setOnClickListener(this);
		findViewById(R.id.go_back_imb).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * The result is always set on this activity, even when a different activity is passed in to be
	 * finished.
	 */
	protected void goback(Activity activity) {
		// 287: 通知上级界面一并关闭
		setResult(UtilConstants.BIND_RESUTL_CODE);
		activity.finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
				case R.id.ll_third_generation:
					 intent = new Intent(this,
							ActivityBindThirdGenerationSearch.class);
					 intent.putExtra("mGoMy",mGoMy);
					this.startActivityForResult(
							intent,
							UtilConstants.BIND_REQUEST_CODE);
					break;
				case R.id.ll_second_generation:
					 intent = new Intent(this,
							ActivityBindSecondGeneration.class);
					 intent.putExtra("mGoMy",mGoMy);
					this.startActivityForResult(
							intent,
							UtilConstants.BIND_REQUEST_CODE);
					break;
				case R.id.go_back_imb:
					onBackPressed();
					break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 绑定界面要求全部关闭时，本界面也一并关闭
		if (requestCode == UtilConstants.BIND_REQUEST_CODE && resultCode ==
				UtilConstants.BIND_RESUTL_CODE) {
			// Forwarding the code means the screen below receives the same result that arrived
			// here.
			setResult(UtilConstants.BIND_RESUTL_CODE);
			finish();
		}
	}

}
