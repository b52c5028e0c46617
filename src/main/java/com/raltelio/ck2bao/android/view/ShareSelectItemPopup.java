/*
 * Shows a bottom popup for choosing a share picture, with take-photo, select-photo, view-result
 * and cancel buttons. The caller supplies the click actions for the first two. View-result opens
 * ActivityShowCameraPicture with SELECT true and then closes the popup, and cancel only closes it.
 * The host window is dimmed to 0.7 while the popup is open and restored in dismiss.
 */
package com.raltelio.ck2bao.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityShowCameraPicture;

/**
 * @ClassName: ShareSelectItemPopup
 * @Description: 选择分享图片的窗口
 * 
 */
public class ShareSelectItemPopup extends PopupWindow {

	private static final String TAG = "ShareSelectItemPopup";
	
	private Activity mActivity;

	public ShareSelectItemPopup(View patternView, Activity context,
			View.OnClickListener listenerSelectPhoto,View.OnClickListener listenerPhoto) {
		mActivity = context;
		WindowManager.LayoutParams _params = mActivity.getWindow().getAttributes();
		_params.alpha = 0.7f;
		mActivity.getWindow().setAttributes(_params);

		LayoutInflater _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View _selectView = _inflater.inflate(R.layout.layout_share_item_layout, null);
		
		TextView _takePhotoBtn = (TextView) _selectView.findViewById(R.id.share_take_photo_textview);
		TextView _selectPhotoBtn = (TextView) _selectView.findViewById(R.id.share_select_photo_textview);
		TextView _selectResultBtn = (TextView) _selectView.findViewById(R.id.share_result_textview);
		TextView _cancleBtn = (TextView) _selectView.findViewById(R.id.share_cancle_textview);
		
		// A null listenerPhoto leaves the take-photo button with no click action.
		// listenerSelectPhoto is set whatever its value.
		if(listenerPhoto != null){
			_takePhotoBtn.setOnClickListener(listenerPhoto);
		}
		
		_selectPhotoBtn.setOnClickListener(listenerSelectPhoto);
		_selectResultBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity is started before the popup is dismissed; dismiss also restores the
				// host window alpha.
				Intent _intent = new Intent(mActivity,ActivityShowCameraPicture.class);
				_intent.putExtra("SELECT",true);
				mActivity.startActivity(_intent);
				dismiss();
			}
		});
		
		_cancleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
		
		this.setContentView(_selectView);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mystyle);
		ColorDrawable _cd = new ColorDrawable(0x80000000);
		this.setBackgroundDrawable(_cd);
		this.setOutsideTouchable(false);
		// As in the platform popup, the popup is shown from inside the constructor at the bottom
		// of patternView's window.
		this.showAtLocation(patternView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		
	}
	
	/**
	 * Restores the host window alpha to 1 whenever the popup closes.
	 */
	public void dismiss() {
		super.dismiss();
		WindowManager.LayoutParams _params = mActivity.getWindow().getAttributes();
		_params.alpha = 1f;
		mActivity.getWindow().setAttributes(_params);
	}
	
}
