/*
 * Shows the user's charge orders in a list and reloads them whenever the activity resumes or an
 * order is completed, paid or deleted. Requests go through the LeanCloudChargeOrder singleton,
 * which is handed mHandler before each call. Replies come back as messages whose what code picks a
 * toast, a list rebind or another reload. A message carrying a charge string opens the payment
 * entry activity for a result. A successful result reports the static mOrderNumber as paid, and
 * the confirm dialog's sure button completes that same number.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AdapterOderListManager;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.raltelio.ck2bao.android.leancloud.LeanCloudChargeOrder;
import com.raltelio.ck2bao.android.model.OrderListModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.HistoryListView;
import com.welsavik.health.util.CLog;

import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ActivityOrderManager extends ActivityBaoPlusHealth implements View.OnClickListener{

	private final String TAG = this.getClass().getSimpleName();;
	
	private HistoryListView mListView;
	
	private RelativeLayout mNoDataLayout;
	
	/**
	 * Static, so every instance shares it; the payment result and the sure button both act on
	 * whatever number it holds at that moment.
	 */
	public static String mOrderNumber;
	
	private Dialog mDialog;
	
	/**
	 * Matched in onActivityResult to pick out the payment screen's reply.
	 */
	public static int REQUEST_CODE_PAYMENT = 101;
	
	/**
	 * Overrides dispatchMessage, so every message is handled here directly, whether it was posted
	 * or sent.
	 */
	public Handler mHandler = new Handler() {

		private List<OrderListModel> mOrderList;

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case UtilConstants.ORDER_OVER_SUCCESS:
				Toast.makeText(ActivityOrderManager.this, R.string.str_opreat_success, 1000).show();
				// The singleton is shared, so the handler is set again before each reload to make
				// its reply land in this switch.
				LeanCloudChargeOrder.getInstance().setmHandler(mHandler);
				LeanCloudChargeOrder.getInstance().getOrdersForUser();
				break;
			case 216:
				Toast.makeText(ActivityOrderManager.this, ""+msg.obj, Toast.LENGTH_LONG).show();
				break;
			case UtilConstants.ORDER_LIST_SUCCESS:
				mOrderList = (List<OrderListModel>) msg.obj;
				// A non-empty list gets a fresh adapter and hides the empty view. An empty list is
				// cleared and rebound so stale rows disappear. A null list keeps the old adapter
				// and only shows the empty view.
				if (mOrderList != null && mOrderList.size() > 0) {
					mListView.setAdapter(new AdapterOderListManager(ActivityOrderManager.this, mOrderList));
					mNoDataLayout.setVisibility(View.GONE);
				} else {
					if (mOrderList != null) {
						mOrderList.clear();
						mListView.setAdapter(new AdapterOderListManager(
								ActivityOrderManager.this, mOrderList));
					}
					mNoDataLayout.setVisibility(View.VISIBLE);
				}
				break;
			// Falls through, so code 224 shows the same message toast as a failed completion.
			case 224:
			case UtilConstants.ORDER_OVER_FAILED:
				Toast.makeText(ActivityOrderManager.this, ""+msg.obj, Toast.LENGTH_LONG).show();
				break;
			case UtilConstants.ORDER_LIST_FAILED:
				Toast.makeText(ActivityOrderManager.this, ""+msg.obj, Toast.LENGTH_LONG).show();
				break;
				
			case 223:
				Toast.makeText(ActivityOrderManager.this, R.string.str_pay_over, 1000).show();
				LeanCloudChargeOrder.getInstance().setmHandler(mHandler);
				LeanCloudChargeOrder.getInstance().getOrdersForUser();
				break;
			case 215:
				// Expects a HashMap holding a "charge_string" entry; any other payload type fails
				// the cast.
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				String charge = map.get("charge_string");
				Intent intent = new Intent();
				String packageName = getPackageName();
				// The target is resolved by class name under the app's own package, e.g. package
				// "a.b" gives "a.b.wxapi.WXPayEntryActivity".
				ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"); 
				intent.setComponent(componentName);
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",charge);
				startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				break;

			case UtilConstants.CHANGE_ORDER_STATUS_FAILED:
				Toast.makeText(ActivityOrderManager.this, ""+msg.obj, 1000).show();
				break;
			case UtilConstants.ORDER_DEL_FAILED:
				Toast.makeText(ActivityOrderManager.this, ""+msg.obj, Toast.LENGTH_LONG).show();
				break;
				
			// Unlike completion and deletion, no reload follows this reply.
			case UtilConstants.CHANGE_ORDER_STATUS_SUCCESS:
				//重置标记
				INSTANCE.mVisibleOrderState = false;
				break;
				
			case UtilConstants.ORDER_DEL_SUCCESS:
				LeanCloudChargeOrder.getInstance().setmHandler(mHandler);
				LeanCloudChargeOrder.getInstance().getOrdersForUser();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_manager);
		initView();
		// The account singleton gets the same handler, so replies to the badge clear also go
		// through the dispatch switch.
		LeanCloudAccount.getInstance().setmHandler(mHandler);
		LeanCloudAccount.getInstance().clearBadgeOrderList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also refreshes the list after the payment screen returns.
		setTextData();
	}

	private void initView()
	{
		mListView = (HistoryListView) findViewById(R.id.listview_order);
		// Turns off load-more paging, because the whole order list arrives in one reply.
		mListView.setLoadEnable(false);
		
		mNoDataLayout = (RelativeLayout) findViewById(R.id.id_no_data_relativelayout);
	}
	private void setTextData() {
		LeanCloudChargeOrder.getInstance().setmHandler(mHandler);
		LeanCloudChargeOrder.getInstance().getOrdersForUser();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * 返回事件
	 * @param view
	 */
	public void goback(View view)
	{
		finish();
	}
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	

	@Override
	public void onClick(View v) {
		int id =v.getId();
		switch (id)
		{
			default:
				break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
		    if (resultCode == Activity.RESULT_OK) {
		        String result = data.getExtras().getString("pay_result");
		        // Only the exact string "success" marks the order paid; any other result shows the
		        // failure toast.
		        if (result.equals("success")) {
		        	LeanCloudChargeOrder.getInstance().clientPayOrderOk(mOrderNumber);
				}else {
					Toast.makeText(this, getString(R.string.str_pay_filad), Toast.LENGTH_LONG).show();
				}
		        String errorMsg = data.getExtras().getString("error_msg");
		        String extraMsg = data.getExtras().getString("extra_msg");
		         CLog.d(TAG,"result:"+result + " " + "errorMsg:"+errorMsg + "  " + "extraMsg:" +extraMsg);
		        
		    }
		}
	}
	
	/**
	 * Runs on the UI thread, so callers on any thread may use it. Any earlier dialog is dismissed
	 * first so mDialog holds a single one.
	 */
	public void showAlertDialog(final int pMessageID, final int pBtnStrID1, final int pBtnStrID2) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dismissDialog();
				mDialog = new Dialog(ActivityOrderManager.this, R.style.loading_dialog_style);
				// Touching outside does nothing, so the user must pick a button.
				mDialog.setCanceledOnTouchOutside(false);
				DialogUitl.getInstance().showDialog(ActivityOrderManager.this, mDialog, pMessageID, onSure, onCancel, pBtnStrID1,
						pBtnStrID2);
			}
		});
	}
	
	View.OnClickListener onSure = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LeanCloudChargeOrder.getInstance().setmHandler(mHandler);
			// The outcome comes back to mHandler, which reloads the list on success or shows the
			// error text.
			LeanCloudChargeOrder.getInstance().orderComplete(mOrderNumber);
			dismissDialog();
		}
	};

	View.OnClickListener onCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissDialog();
		}
	};
	
	private void dismissDialog() {
		// The reference is cleared only when the dialog is still showing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
