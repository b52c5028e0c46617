/*
 * Form for creating or editing a delivery address and saving or deleting it through
 * LeanCloudAccount. When the intent carries a "name" extra, the form runs in edit mode: the fields
 * are filled in, the province, city and district are read from the "address_array" JSON together
 * with picker indices, and the delete button is shown. Otherwise the full city list is loaded and
 * delete is hidden. Tapping the city field dims the window and opens PopupAddress, whose confirm
 * listener copies the three chosen parts. Save checks the input, builds an AddressModel and sends
 * a create or an update; results come back as messages to mHandler.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.raltelio.ck2bao.android.model.AddressModel;
import com.raltelio.ck2bao.android.model.citymap.ProvinceModel;
import com.raltelio.ck2bao.android.util.HealthVrificationUtil;
import com.raltelio.ck2bao.android.util.JsonParser;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.PopupAddress;
import com.welsavik.health.util.CLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 新增或修改实体 File Description:地址添加编辑页面
 */
@SuppressLint("NewApi")
public class ActivityCreateAddress extends ActivityBaoPlusHealth implements
		View.OnClickListener {
	private final String TAG = getClass().getSimpleName();

	private TextView mTvSelectCity;
	private EditText mNameET;
	private EditText mPhoneET;
	private EditText mDetailET;
	
	/**
	 * These stay null until edit mode fills them or the picker is confirmed; they are written into
	 * the JSON parts array on save.
	 */
	private String mProvinceStr, mCityStr, mDistrictStr;
	/**
	 * Copies of the saved values, placed in the result intent when the upload succeeds.
	 */
	private String mNameStr, mPhoneStr, mAddressStr;
	private List<ProvinceModel> mProviceList;

	private PopupAddress mPopupSpec;
	/**
	 * Start positions for the picker; they stay 0 in create mode.
	 */
	int mProvinceIndex = 0,mCityIndex = 0,mDistrictIndex = 0;

	private TextView mTitleTv;
	private Button mDelBtn;
	/**
	 * Null in create mode; when set it makes save call updateAddress instead of createAddress and
	 * gives the id that delete removes.
	 */
	private String mAddressId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_address_create);
		initView();
		setTextData();

	}

	/**
	 * 初始化
	 */
	private void initView() {
		((TextView) findViewById(R.id.comfirm_save_tv)).setOnClickListener(this);

		mTvSelectCity = (TextView) findViewById(R.id.tv_select_city_province);
		mNameET = (EditText) findViewById(R.id.et_input_name);
		mPhoneET = (EditText) findViewById(R.id.et_input_phone_num);
		mDetailET = (EditText) findViewById(R.id.et_input_detail);

		mTvSelectCity.setOnClickListener(this);

		mTitleTv = (TextView) findViewById(R.id.id_tv_goods_name);
		mDelBtn = (Button) findViewById(R.id.id_del_address_btn);
	}

	/**
	 * 设置显示内容
	 */
	private void setTextData() {
		Intent intent = getIntent();
		// Edit mode is detected only by the presence of the "name" extra.
		if (intent != null && intent.getStringExtra("name") != null){
			String name = intent.getStringExtra("name");
			String phone = intent.getStringExtra("phone");
			String address = intent.getStringExtra("address");
			String addressDetail = intent.getStringExtra("address_detail");
			String addressArray = intent.getStringExtra("address_array");
			mAddressId = intent.getStringExtra("id");
			mTvSelectCity.setText(address);
			mDetailET.setText(addressDetail);
			mNameET.setText(name);
			mPhoneET.setText(phone);
			
			mTitleTv.setText(R.string.str_modify_address_signal);
			try {
				JSONArray _arrayJson = new JSONArray(addressArray);
				CLog.d(TAG, "_arrayJson:"+_arrayJson+" ");
				// The parts and indices are set only when there are at least three entries. For
				// example, ["P","C","D"] gives province P, city C and district D.
				if(_arrayJson.length()>2){
					String _province = _arrayJson.getString(0);
					String _city = _arrayJson.getString(1);
					String _district = _arrayJson.getString(2);
					mProvinceStr = _province;
					mCityStr = _city;
					mDistrictStr = _district;
					mProviceList = JsonParser.parserCityData(this,_province,_city,_district);
					// The indices are read from JsonParser static fields straight after the lookup
					// above, so keep these lines in this order.
					mProvinceIndex = JsonParser.PROVINCE_INDEX;
					mCityIndex = JsonParser.CITY_INDEX;
					mDistrictIndex =JsonParser.DISTRICT_INDEX;

					CLog.d(TAG, "_arrayJson:" + _arrayJson +" _province:"+_province+"  city:"+_city+"  _district:"+_district+" mCityIndex:"+mCityIndex +"  mProvinceIndex:"+mProvinceIndex+" mDistrictIndex:"+mDistrictIndex);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mDelBtn.setVisibility(View.VISIBLE);

		}else{
			mDelBtn.setVisibility(View.GONE);
			mProviceList = JsonParser.parserCityData(ActivityCreateAddress.this);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * 返回上一级Activity
	 * 
	 * @param view
	 */
	public void goback(View view) {
		finish();
	}

	/**
	 * 删除收货地址
	 * @param view
	 */
	public void onclick_del_address(View view) {
		// Delete runs only when a network is available; the result comes back as
		// DEL_ADDRESS_SUCCESS or DEL_ADDRESS_FAILED on mHandler.
		if(UtilMethod.checkNet(ActivityCreateAddress.this)){
			// The handler is set before each call so the result is routed to this screen.
			LeanCloudAccount.getInstance().setmHandler(mHandler);
			LeanCloudAccount.getInstance().delAddress(mAddressId);
		}else {
			Toast.makeText(this, getString(R.string.str_net_unable), 1000).show();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comfirm_save_tv:
			String mobSeq = mPhoneET.getText().toString();
			String mUserName = mNameET.getText().toString();
			// Checks run in this order: name, phone, city, street. The first failure shows a toast
			// and stops the save.
			if (mUserName == null | mUserName.trim().equals("")) {
				Toast.makeText(ActivityCreateAddress.this,
						R.string.str_please_input_name, Toast.LENGTH_SHORT)
						.show();
				break;
			} else if (!HealthVrificationUtil.checkMobileNO(mobSeq)) {
				Toast.makeText(ActivityCreateAddress.this,
						getResources().getString(R.string.string_user_phone_number_error),
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			String cityAddress = mTvSelectCity.getText().toString();
			if(cityAddress==null | cityAddress.equals("")){
				Toast.makeText(ActivityCreateAddress.this,
						R.string.str_please_input_city, Toast.LENGTH_SHORT)
				.show();
				break;
			}
			
			String streetAddress = mDetailET.getText().toString();

			if (streetAddress == null | streetAddress.trim().equals("")) {
				Toast.makeText(ActivityCreateAddress.this,
						R.string.str_please_intput_address, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			final AddressModel _address = new AddressModel();
			_address.setCityAddress(cityAddress);
			_address.setStreetAddress(streetAddress);
			_address.setReceipientName(mUserName);
			_address.setReceipientMobilePhoneNumber(mobSeq);
			// The current account UID is stored as the model's object id.
			_address.setObjectId(INSTANCE.getmCurrentAccountUID());

			// mProvinceStr, mCityStr and mDistrictStr come from the stored address in edit mode or
			// from onClickSure; otherwise they stay null until the picker confirms a choice.
			JSONArray mAddressParts = new JSONArray();
			mAddressParts.put(mProvinceStr);
			mAddressParts.put(mCityStr);
			mAddressParts.put(mDistrictStr);
			_address.setCityAddressParts(mAddressParts);

			mNameStr = mUserName;
			mPhoneStr = mobSeq;
			// The parts are joined with no separator; for example, "Main City" and "No. 5" become
			// "Main CityNo. 5".
			mAddressStr = cityAddress + streetAddress;

			if(UtilMethod.checkNet(ActivityCreateAddress.this)){
				// A stored id means the address already exists, so it is updated; otherwise a new
				// one is created.
				if(mAddressId!=null){
					_address.setAddressId(mAddressId);
					LeanCloudAccount.getInstance().setmHandler(mHandler);
					LeanCloudAccount.getInstance().updateAddress(_address);
				}else {
					LeanCloudAccount.getInstance().setmHandler(mHandler);
					LeanCloudAccount.getInstance().createAddress(_address);
				}
			}else {
				Toast.makeText(this, getString(R.string.str_net_unable), 1000).show();
			}
			break;
		case R.id.tv_select_city_province:
			// 显示窗口
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    // The keyboard is hidden so it does not cover the popup at the bottom of the screen.
		    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);   
			
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// The window is dimmed to 0.7 while the popup shows; onDismiss below sets it back to
			// 1.
			lp.alpha = 0.7f;
			getWindow().setAttributes(lp);
			// A new popup is built on each tap, starting from the stored indices.
			mPopupSpec = new PopupAddress(ActivityCreateAddress.this, mProviceList, onClickSure,mProvinceIndex,mCityIndex,mDistrictIndex);
			mPopupSpec.showAtLocation(
					(View) ActivityCreateAddress.this.findViewById(R.id.comfirm_save_tv),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			mPopupSpec.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			break;
		}
	}

	public View.OnClickListener onClickSure = new View.OnClickListener() {
		// 点击确定去读取最新的值
		@Override
		public void onClick(View v) {
		
			// The three parts shown are the popup's current selection; the text concatenates them
			// with no separator.
			mProvinceStr = mPopupSpec.getmProvinceStr();
			mCityStr = mPopupSpec.getmCityStr();
			mDistrictStr = mPopupSpec.getmDistrictStr();
			mTvSelectCity.setText(mProvinceStr+mCityStr+mDistrictStr);
			
			// Dismissing fires the OnDismissListener, which restores the window alpha.
			mPopupSpec.dismiss();
		}
	};

	/**
	 * dispatchMessage is overridden, so every message is handled here directly rather than through
	 * handleMessage.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msgWhat) {
			int _msgWhat = msgWhat.what;
			switch (_msgWhat) {
			case UtilConstants.UPLOAD_ADDRESS_FAILED: // 地址上传失败
				CLog.d(TAG, "地址上传失败" + msgWhat.obj);
				Toast.makeText(ActivityCreateAddress.this, ""+msgWhat.obj, Toast.LENGTH_LONG).show();
				break;
			case UtilConstants.UPLOAD_ADDRESS_SUCCESS: // 地址上传成功
				CLog.d(TAG, "地址上传成功");
				// On success the name, phone and joined address are returned with RESULT_OK to the
				// calling screen before closing.
				Intent info = new Intent(ActivityCreateAddress.this,ActivityCheckOrder.class);
				info.putExtra("name", mNameStr);
				info.putExtra("phone", mPhoneStr);
				info.putExtra("address", mAddressStr);
				setResult(RESULT_OK, info);
				finish();
				break;
			case UtilConstants.DEL_ADDRESS_SUCCESS: // 删除成功
				CLog.d(TAG, "删除成功" + msgWhat.obj);
				// A successful delete closes the screen without setting a result.
				finish();
				break;
			case UtilConstants.DEL_ADDRESS_FAILED: // 删除失败
				CLog.d(TAG, "删除失败" + msgWhat.obj);
				Toast.makeText(ActivityCreateAddress.this, ""+msgWhat.obj, Toast.LENGTH_LONG).show();
				break;


			}

		}

	};

}
