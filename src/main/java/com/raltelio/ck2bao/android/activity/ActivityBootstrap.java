package com.raltelio.ck2bao.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.avos.avoscloud.AVInstallation;
import com.raltelio.ck2bao.android.BaoPlusMainActivity;

/**
 * Launcher: takes this phone's push installation id (logout gives it up), then, without a stored account it opens the guide (BaoPlusMainActivity with need_guide),
 * otherwise the main menu, and then closes itself.
 */
public class ActivityBootstrap extends ActivityBaoPlusHealth {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE.mInstallationId = AVInstallation.getCurrentInstallation().getInstallationId();
		Intent intent;
		if (INSTANCE.getmCurrentAccountStatus() == null) {
			intent = new Intent(this, BaoPlusMainActivity.class);
			intent.putExtra("need_guide", true);
		} else {
			intent = new Intent(this, ActivityBaoPlusMenu.class);
		}
		startActivity(intent);
		finish();
	}
}
