/*
 * Shows the configuration success screen and registers itself with INSTANCE, so it can be closed
 * with the rest of the flow. The back key and the on-screen back button both end that flow.
 */
package com.raltelio.ck2bao.android.activity.cloudfileset;

import android.os.Bundle;
import android.view.View;

import com.raltelio.ck2bao.android.R;

public class ActivityConfigurationSuccess extends ActivityCloudFileSetMain {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		INSTANCE.addActivity(this);
		
		setContentView(R.layout.layout_configuration_success);
		
		findViewById(R.id.id_ibt_go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishAllConfigurationActivity();
		finish();
	}

}
