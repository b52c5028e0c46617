/*
 * Runs the order confirmation screen: it shows the product from the OrderModel passed in the
 * launching intent, lets the user change the quantity, receiver address, invoice text and payment
 * channel, and submits the order through the LeanCloudChargeOrder singleton. Results come back
 * asynchronously as messages on mHandler, which is registered with that singleton just before each
 * submission. A message carrying a charge string starts a payment activity, whose result in
 * onActivityResult either confirms the order or opens a failure dialog. After a failed payment,
 * choosing retry locks the inputs and makes the next confirm pay the stored order number instead
 * of creating a new order. Prize orders reuse the same screen with price zero and the quantity and
 * payment controls disabled.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AsyncImageLoader;
import com.raltelio.ck2bao.android.leancloud.LeanCloudChargeOrder;
import com.raltelio.ck2bao.android.model.OrderModel;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.ChargeItemPopup;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.welsavik.health.sql.bean.BeanSQLAddress;
import com.welsavik.health.sql.engine.MethodDB_Address;
import com.welsavik.health.util.CLog;

import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ActivityCheckOrder extends ActivityBaoPlusHealth implements
		OnClickListener {

	 private final String TAG = getClass().getSimpleName();
	private TextView mConfirmChargeTv;// 确认支付
	private TextView mChareMethodTV;
	/**
	 * Starts as the same channel string that onClikAli sets, so an untouched selector submits that
	 * channel.
	 */
	private String mPaymentMethod = "alipay";
	private ImageView mIVGoodsPicture;
	private TextView mTVProductName;
	private TextView mTVProSpec;
	private LinearLayout mActivityLinear;
	
	private LinearLayout mChargeFapiaoLinear;
	private Button mCancleOrder;
	
	private TextView mTitleTv;

	private Button mBtnJian;
	private Button mBtnAdd;
	private TextView mTVNum;
	private TextView mTvSubtotal;

	private TextView mTVAddressName;
	private TextView mTVAddressDetail;
	private TextView mTvAddressPhone;

	private LinearLayout mAddressLinear;
	private EditText mETfapiao;

	private OrderModel mOrderModel;
	private int mProductNumber;
	/**
	 * Unit price in the smallest currency unit, since every subtotal shown divides by 100.
	 */
	private int mProductPrice;// 货物的单价
	/**
	 * Request codes that let onActivityResult tell the payment result apart from the address
	 * picker result.
	 */
	private int REQUEST_CODE_PAYMENT = 0;
	private int REQUEST_CODE_SELECT_ADDRESS = 10;

	/**
	 * Set from the order_no entry of the charge message on the first attempt; a retry pays this
	 * number again.
	 */
	String mOrderNumber = "";// 实体连传过来的订单号

	private String mAddressNameStr = "";
	private String mAddressDetailStr = "";
	private String mAddressPhoneStr="";

	/**
	 * Fixed value passed as the client IP on the retry payment call.
	 */
	private String mClientIp = "127.0.0.1";

	private Dialog mDialog;

	private ChargeItemPopup mPopupSpec;// 支付方式选择

	/**
	 * Once true, quantity, invoice and address are locked and confirm calls payOrder rather than
	 * makeOrder.
	 */
	private boolean mIsTryAgain = false;// 重新支付

	/**
	 * Each channel listener stores the channel string sent with the order, updates the label and
	 * closes the popup it was passed to.
	 */
	public OnClickListener onClickWx = new OnClickListener() {
		public void onClick(View v) {
			 mPaymentMethod = "wx";
			 mChareMethodTV.setText(getString(R.string.str_payment_wx));
			mPopupSpec.dismiss();
		}
	};

	public OnClickListener onClikAli = new OnClickListener() {
		public void onClick(View v) {
			mPaymentMethod = "alipay";
			mChareMethodTV.setText(getString(R.string.str_payment_zfb));
			mPopupSpec.dismiss();
		}
	};
	public OnClickListener onClikUpacp = new OnClickListener() {
		public void onClick(View v) {
			mPaymentMethod = "upacp";
			mChareMethodTV.setText(getString(R.string.str_payment_yl));
			mPopupSpec.dismiss();
		}
	};
	
	/**
	 * Closes the dialog and finishes both this screen and any open ActivityGoodsDetail, returning
	 * past the product page.
	 */
	View.OnClickListener onSeeOther = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissDialog();
			BaoPlusApplication.getInstance().finishActivity(
					ActivityGoodsDetail.class);
			finish();
		}
	};

	/**
	 * Leaves the order details fixed so the retry pays for exactly what the stored order number
	 * covers.
	 */
	View.OnClickListener onTryAgain = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissDialog();
			mBtnAdd.setEnabled(false);
			mBtnJian.setEnabled(false);
			mETfapiao.setEnabled(false);
			mAddressLinear.setClickable(false);
			mIsTryAgain = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_create_order);
		initView();
		setTextData();

	}

	private void initView() {

		mConfirmChargeTv = (TextView) findViewById(R.id.comfirm_charge_tv);
		mConfirmChargeTv.setOnClickListener(this);

		mChareMethodTV = (TextView) findViewById(R.id.tv_charge_method);
		mChareMethodTV.setOnClickListener(this);

		mIVGoodsPicture = (ImageView) findViewById(R.id.iv_goods_picture);

		mTVProductName = (TextView) findViewById(R.id.tv_product_name);

		mTVProSpec = (TextView) findViewById(R.id.tv_spec_product);

		mBtnJian = (Button) findViewById(R.id.bt_jian_num);
		mBtnAdd = (Button) findViewById(R.id.bt_add_num);

		mBtnJian.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);

		mTVNum = (TextView) findViewById(R.id.tv_num);
		mTvSubtotal = (TextView) findViewById(R.id.tv_price_sum);

		mTVAddressName = (TextView) findViewById(R.id.tv_address_name);

		mTVAddressDetail = (TextView) findViewById(R.id.tv_address_address);
		mTvAddressPhone=(TextView)findViewById(R.id.tv_address_phone);
		
		mETfapiao = (EditText) findViewById(R.id.et_fapiao_content);

		mAddressLinear = (LinearLayout) findViewById(R.id.linear_add_address);
		mAddressLinear.setOnClickListener(this);
		
		mChargeFapiaoLinear=(LinearLayout)findViewById(R.id.id_linear_charge_way);
		mChargeFapiaoLinear.setVisibility(View.VISIBLE);
		
		mCancleOrder=(Button)findViewById(R.id.id_cancle_order_btn);
		
		mTitleTv=(TextView)findViewById(R.id.id_tv_goods_name);
		
		mActivityLinear=(LinearLayout)findViewById(R.id.id_linear_activity);
	}

	/**
	 * Fills the screen from the OrderModel extra, loads the saved address and switches between
	 * normal and prize mode.
	 */
	private void setTextData() {

		Intent _intent = getIntent();
		if (_intent != null) {
			mOrderModel = (OrderModel) _intent
					.getSerializableExtra("OrderModel");

			String _goodsPictureUrl = mOrderModel.getSelectedSpecImageUrl();

			if (!TextUtils.isEmpty(_goodsPictureUrl)) {
				AsyncImageLoader aImageLoader = new AsyncImageLoader(this);
				aImageLoader.loadImage(mIVGoodsPicture, _goodsPictureUrl);
			}

			mProductNumber = mOrderModel.getQty();
			mProductPrice = mOrderModel.getPrice();

			mTVProductName.setText(mOrderModel.getProductName());
			// 规格
			mTVProSpec.setText(mOrderModel.getSelectedSpec());
			mTVNum.setText(mProductNumber + "");
			// Example: qty 3 at price 1999 gives 5997 / 100f = 59.97, shown as ¥59.97.
			float _sum = (mProductNumber * mProductPrice) / 100f;
			mTvSubtotal.setText("¥" + _sum);

			// 从数据库中获取地址
			List<BeanSQLAddress> list = MethodDB_Address.findAccountStatusByUid(mDB, INSTANCE.getmCurrentAccountUID());
			if(list!=null&&list.size()>0){
				BeanSQLAddress bean=list.get(0);
				updateAddress(bean.getAddress(), bean.getName(), bean.getPhone());
			}else{
				// With no saved address the three address strings stay empty, so confirm is
				// rejected until one is chosen.
				mTvAddressPhone.setText(R.string.str_add_select_address);
			}

			// 活动添加奖品
			if (mOrderModel.isPrize()) {
				mActivityLinear.setVisibility(View.VISIBLE);
				mChargeFapiaoLinear.setVisibility(View.GONE);
				mBtnJian.setEnabled(false);
				mBtnAdd.setEnabled(false);
				mConfirmChargeTv.setText(R.string.str_confirm_get);
				// Zeroing the price here makes the amount submitted on confirm 0 for prize orders;
				// the disabled buttons keep the quantity fixed.
				mProductPrice=0;
				mCancleOrder.setVisibility(View.GONE);
				mTitleTv.setText(R.string.str_get_prize_goods);
				
			} else {
				mActivityLinear.setVisibility(View.GONE);
				mProductPrice = mOrderModel.getPrice();
				mChargeFapiaoLinear.setVisibility(View.VISIBLE);
				mBtnJian.setEnabled(true);
				mBtnAdd.setEnabled(true);
				mConfirmChargeTv.setText(R.string.str_confirm_charge);
				mCancleOrder.setVisibility(View.VISIBLE);
				mTitleTv.setText(R.string.str_create_order);
			}
		} else {
			this.finish();
		}

	}

	@Override
	protected void onDestroy() {
		// Handing the singleton a fresh Handler, and clearing queued messages below, keeps late
		// order results from reaching this finished activity.
		LeanCloudChargeOrder.getInstance().setmHandler(new Handler());
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		System.gc();
	}

	public void goback(View view) {
		finish();
	}

	public void onclick_cancle_order(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_jian_num:
			// Example: at quantity 1 this drops to 0, fails the check, is restored to 1 and shows
			// the minimum-quantity toast.
			mProductNumber -= 1;
			if (mProductNumber < 1) {
				mProductNumber += 1;
				Toast.makeText(this, getString(R.string.str_at_least_one), 1000).show();
			} else {
				mTVNum.setText(mProductNumber + "");
				// 计算小计
				float _sum = (mProductNumber * mProductPrice) / 100f;
				mTvSubtotal.setText("¥" + _sum);
			}
			break;
		case R.id.bt_add_num:
			mProductNumber += 1;
			mTVNum.setText(mProductNumber + "");
			// 计算小计
			float _sum = (mProductNumber * mProductPrice) / 100f;
			mTvSubtotal.setText("¥" + _sum);
			break;
		case R.id.tv_charge_method:
			// The keyboard is hidden so it does not cover the popup shown at the bottom.
			InputMethodManager imm1 = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
	        imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);

	        WindowManager.LayoutParams lp1 = getWindow().getAttributes();
	        // The window is dimmed while the popup is open and its dismiss listener restores alpha
	        // 1; a new popup is built on every click.
	        lp1.alpha = 0.7f;
	        getWindow().setAttributes(lp1);
	        mPopupSpec = new ChargeItemPopup(this,
	                onClikAli, onClickWx, onClikUpacp);
	        mPopupSpec.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
		            lp.alpha = 1f;
		            getWindow().setAttributes(lp);
				}
	        	
	        });

	        mPopupSpec.showAtLocation((View) findViewById(R.id.comfirm_charge_tv),
	                  Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	        // This listener replaces the one set above, so only this one runs on dismiss.
	        mPopupSpec.setOnDismissListener(new PopupWindow.OnDismissListener() {
	            // 在dismiss中恢复透明度
	            public void onDismiss() {
	                WindowManager.LayoutParams lp = getWindow().getAttributes();
	                lp.alpha = 1f;
	                getWindow().setAttributes(lp);
	            }
	        });
			
			break;
		case R.id.comfirm_charge_tv:
			// All three receiver fields must be non-null and non-empty; the picker result can
			// supply null extras.
			if (mAddressDetailStr == null || mAddressDetailStr.equals("") ||
					mAddressPhoneStr == null || mAddressPhoneStr.equals("") ||
					mAddressNameStr == null || mAddressNameStr.equals("")) {
				Toast.makeText(ActivityCheckOrder.this, getString(R.string.str_set_receiver_info), Toast.LENGTH_LONG).show();
				return;
			}
			mOrderModel.setReceipientAddress(mAddressDetailStr);
			mOrderModel.setReceipientMobilePhoneNumber(mAddressPhoneStr);
			mOrderModel.setReceipientName(mAddressNameStr);
			
			mOrderModel.setChannel(mPaymentMethod);

			String _fapiaoContent = "";
			if (mETfapiao.getText() != null
					&& !mETfapiao.getText().toString().equals("")) {
				_fapiaoContent = mETfapiao.getText().toString();
			}

			int _price = mProductPrice;// 单价
			// Amount is unit price times quantity in the smallest unit, e.g. 1999 × 3 = 5997.
			int _subTotal = _price * mProductNumber;

			mOrderModel.setQty(mProductNumber);
			mOrderModel.setAmount(_subTotal);
			mOrderModel.setFapiao(_fapiaoContent);
			CLog.d(TAG, "收货人：" + mAddressNameStr + " 收货地址： " + mAddressDetailStr
					+ "  mAddressPhoneStr:" + mAddressPhoneStr + "  小计：" + _subTotal);

			// Registering here routes the results of this submission to mHandler.
			LeanCloudChargeOrder.getInstance().setmHandler(mHandler);
					
			if (mPaymentMethod.equals("wx")) {
				// This channel needs the named package installed; if it is missing, the order is
				// not sent.
				boolean _have = UtilMethod.isAvilible(this,"com.tencent.mm");
				CLog.d(TAG, " _have***********:"+ _have);
				if (!_have) {
					Toast.makeText(this, getString(R.string.str_please_install_wx), 1000).show();
					return;
				}
			}
			if (mIsTryAgain) {
				LeanCloudChargeOrder.getInstance().payOrder(mOrderNumber,
						mPaymentMethod, mClientIp);
			} else {
				LeanCloudChargeOrder.getInstance().makeOrder(mOrderModel);
			}
			
			break;
		case R.id.linear_add_address:
			Intent _intentAddress = new Intent(this, ActivityAddressManager.class);
			startActivityForResult(_intentAddress, REQUEST_CODE_SELECT_ADDRESS);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives order results posted by LeanCloudChargeOrder; codes 223 and 242 show the success
	 * dialog, 216 and 224 show msg.obj as text, and 215 carries the charge data.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 223:// 支付成功
				showPaySuccessDialog();
				break;
			//失败
			case 216:
				Toast.makeText(ActivityCheckOrder.this, msg.obj + "", Toast.LENGTH_LONG)
						.show();
				break;
			case 224:
				Toast.makeText(ActivityCheckOrder.this, msg.obj + "", Toast.LENGTH_LONG)
						.show();
				break;
			case 215:
				@SuppressWarnings("unchecked")
				HashMap<String, String> _hashMap = (HashMap<String, String>) msg.obj;
				String _chargeString = _hashMap.get("charge_string");

				// On a retry the stored order number is kept, since payOrder was called with it.
				if (!mIsTryAgain) {
					String _order_no = _hashMap.get("order_no");// 获取服务器传出的订单号
					
					CLog.d(TAG, "_chargeString:" + _chargeString + "  _order_no:" +_order_no);
					
					mOrderNumber = _order_no;
				}
				// Starts the payment activity inside this app with the charge string; its result
				// returns under REQUEST_CODE_PAYMENT.
				Intent _yIntent = new Intent();
				String _packageName = getPackageName();
				String _activityName = _packageName + ".wxapi.WXPayEntryActivity";
				_yIntent.setComponent(new ComponentName(_packageName, _activityName));
				_yIntent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
								_chargeString);
				startActivityForResult(_yIntent, REQUEST_CODE_PAYMENT);
				break;
			case 242:
				showPaySuccessDialog();
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CLog.d(TAG, "resultCode：" + resultCode  + " requestCode: "+ requestCode + " data:" + data);
		// 支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				// A success result tells the server the client paid mOrderNumber, which leads to a
				// success message back on mHandler; any other result offers retry or leaving.
				if (result.equals("success")) {
					LeanCloudChargeOrder.getInstance().clientPayOrderOk(
							mOrderNumber);
				} else {
					showAlertDialog(R.string.str_pay_filad, R.string.str_pay_try_again, R.string.str_see_other);
				}
				String errorMsg = data.getExtras().getString("error_msg");   // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg");   // 附加信息
				
				CLog.d(TAG, "result:" + result + " errorMsg:"+ errorMsg+ "  extraMsg:" + extraMsg);
			}
		} else if (requestCode == REQUEST_CODE_SELECT_ADDRESS) {
			// Cancelling the picker or returning no data leaves the current address unchanged.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String address = data.getStringExtra("address");
					String name = data.getStringExtra("name");
					String phone=data.getStringExtra("phone");
					updateAddress(address, name, phone);
				}
			}
		}
		

	}

	/**
	 * Builds the failure dialog on the UI thread with the leave and retry listeners wired to its
	 * two buttons.
	 */
	private void showAlertDialog(final int pMessageID, final int pBtnStrID1, final int pBtnStrID2) {
		runOnUiThread(new Runnable() {
			public void run() {
				dismissDialog();
				// dismissDialog clears mDialog only when it was showing, so an unshown dialog is
				// reused rather than rebuilt.
				if (mDialog == null) {
					mDialog = new Dialog(ActivityCheckOrder.this,
							R.style.loading_dialog_style);
				}
				mDialog.setCanceledOnTouchOutside(false);
				DialogUitl.getInstance().showDialog(ActivityCheckOrder.this,
						mDialog, pMessageID, onSeeOther,
						onTryAgain, pBtnStrID1, pBtnStrID2);
			}
		});
	}

	private void showPaySuccessDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				dismissDialog();
				if (mDialog == null)
					mDialog = new Dialog(ActivityCheckOrder.this, R.style.loading_dialog_style);

				int _messId = R.string.str_charge_success;
				String mTitle = getString(R.string.str_see_other);
				// Prize orders show the received-prize text and a button label leading to the
				// activity page instead of the purchase text.
				if (mOrderModel.isPrize()) {
					_messId = R.string.str_get_success;
					mTitle = getString(R.string.str_go_to_activity);
				}

				mDialog.setCanceledOnTouchOutside(false);

				DialogUitl.getInstance().showOneBtnDialog(mDialog, _messId,
						onSeeOther, mTitle);
				Display _display = getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams _params = mDialog.getWindow().getAttributes();
				// Integer division runs first: on a 1080×1920 display, width is 1080 / 4 * 3 = 810
				// and height is 1920 / 7 * 3 = 822.
				_params.width = _display.getWidth() / 4 * 3;
				_params.height = _display.getHeight() / 7 * 3;
				mDialog.getWindow().setAttributes(_params);

			}
		});
	}

	/**
	 * Nulling the field after dismissing makes the next show create a new Dialog.
	 */
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	
	/**
	 * Updates the fields used by the confirm check and the labels, then replaces the stored
	 * address for the current account.
	 */
	private void updateAddress(String address, String name, String phone) {
		
		mAddressNameStr = name;
		mAddressPhoneStr=phone;
		mAddressDetailStr =address;
		mTVAddressName.setText(mAddressNameStr);
		mTvAddressPhone.setText(mAddressPhoneStr);
		mTVAddressDetail.setText(mAddressDetailStr);
		
		// Deleting first leaves one stored row per account, which setTextData reads back as
		// list.get(0).
		MethodDB_Address.deleteByUid(mDB, INSTANCE.getmCurrentAccountUID());
		BeanSQLAddress bean=new BeanSQLAddress();
		bean.setAddress(mAddressDetailStr);
		bean.setName(mAddressNameStr);
		bean.setPhone(mAddressPhoneStr);
		bean.setUidu(INSTANCE.getmCurrentAccountUID());
		MethodDB_Address.saveAddress(mDB, bean);
	}
}
