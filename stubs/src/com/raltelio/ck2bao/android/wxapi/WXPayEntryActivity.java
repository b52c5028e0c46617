// Stand-in for the Ping++ pay screen the app starts with a charge (extra com.pingplusplus.android.PaymentActivity.CHARGE): no payment channel is reachable here, so it answers at once that the charge was not paid.
package com.raltelio.ck2bao.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("pay_result", "cancel");
		result.putExtra("error_msg", "user_cancelled");
		setResult(RESULT_OK, result);
		finish();
	}
}
