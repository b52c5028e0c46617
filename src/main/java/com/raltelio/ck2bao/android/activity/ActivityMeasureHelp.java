/*
 * Shows a measurement help screen with one of two help images, chosen from the stored ck3_bao
 * flag, and closes through onclick_go_back or the back key.
 */
package com.raltelio.ck2bao.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;

public class ActivityMeasureHelp extends ActivityBaoPlusHealth {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_help);
		initView();
	}

	private void initView() {
		ImageView ck3 = (ImageView) findViewById(R.id.help_ck3);
		ImageView ck2 = (ImageView) findViewById(R.id.help_ck2);
		// When the flag is true only help_ck3 is visible, otherwise only help_ck2, so exactly one
		// image shows.
		boolean is_ck3_bao = BaoPlusSharepreference.getInstance(ActivityMeasureHelp.this).getBoolean("ck3_bao");
		if (is_ck3_bao) {
			ck3.setVisibility(View.VISIBLE);
			ck2.setVisibility(View.GONE);
		} else {
			ck3.setVisibility(View.GONE);
			ck2.setVisibility(View.VISIBLE);
		}
	}

	public void onclick_go_back(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
