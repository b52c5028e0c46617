/*
 * Shows a bottom popup with three share targets (Weibo, WeChat friend, WeChat moments) and a
 * cancel button, and dims the host activity while it is open. Each target click dismisses the
 * popup and writes the platform tag and label onto the shared ShareRecordModel. It then either
 * shares at once or, when a thumbnail URL is set, shows a wait dialog and passes mHandler to
 * Util.loadBitmap. When mHandler gets what 100, it stores the file name on the model and resumes
 * with the Weibo activity or a WeChat send. For WeChat, the product id and platform are also
 * copied into WxShareUtil static fields, which WXEntryActivity reads back when the result arrives.
 */
package com.raltelio.ck2bao.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.share.ShareRecordModel;
import com.raltelio.ck2bao.android.share.SinaShareActivity;
import com.raltelio.ck2bao.android.share.Util;
import com.raltelio.ck2bao.android.share.WxShareUtil;

/**
 * @ClassName: SharePlatformItemPopup
 * @Description: 分享方式的窗口
 * 
 */
public class SharePlatformItemPopup extends PopupWindow {

	private static final String TAG = "ShareSelectItemPopup";

	private Activity mActivity;

	private ShareRecordModel mShareModel;
	
	private Dialog mDialog;
	// 网络图片加载完成后（what == 100，obj 为文件名）继续分享
	private Handler mHandler = new Handler(){
		// Only what 100 is handled and any other message is ignored. The platform tag set by the
		// click listener picks the route: "weibo" goes to SinaShareActivity, and any other tag
		// goes to shareToWxTwo. Both WeChat targets store "wxTimeLine".
		public void dispatchMessage(android.os.Message msg) {
			if(msg.what == 100){
				dismissDialog();
				String _fileName = (String) msg.obj;
				// The received file name replaces mBitmapName, so the next step shares the loaded
				// image rather than whatever name the model held before.
				mShareModel.setmBitmapName(_fileName);
				Log.e(TAG, "_fileName:" + _fileName);
				if(mShareModel.getmPlatform().equals("weibo")){
					startSinaShare();
				}else{
					shareToWxTwo();
				}	
			}
		};
	};

	public SharePlatformItemPopup(Activity context, View patternView,	
			ShareRecordModel shareModel) {
		mActivity = context;
		mShareModel = shareModel;
		// Sets the host window to 0.7 opacity while the popup is open; the overridden dismiss sets
		// it back to 1.
		WindowManager.LayoutParams _params = mActivity.getWindow().getAttributes();
		_params.alpha = 0.7f;
		mActivity.getWindow().setAttributes(_params);

		LayoutInflater _inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View _platformView = _inflater.inflate(R.layout.layout_share_platform_layout, null);
		LinearLayout _sinaLayout = (LinearLayout) _platformView.findViewById(R.id.ll_share_sina);
		LinearLayout _wechatLayout = (LinearLayout) _platformView.findViewById(R.id.ll_share_wechat);
		LinearLayout _wechatmomentsLayout = (LinearLayout) _platformView.findViewById(R.id.ll_share_wechatmoments);

		_sinaLayout.setOnClickListener(mSinaListener);
		_wechatLayout.setOnClickListener(mWxSessionListener);
		_wechatmomentsLayout.setOnClickListener(mWxMomentsListener);

		TextView _cancle = (TextView) _platformView.findViewById(R.id.tv_share_cancle);
		_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});

		this.setContentView(_platformView);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mystyle);
		// The popup gets this 0x80000000 background, which is black with alpha 0x80, about half
		// transparent.
		ColorDrawable _cd = new ColorDrawable(0x80000000);
		this.setBackgroundDrawable(_cd);
		this.setOutsideTouchable(false);
		// The popup is shown from inside the constructor, anchored at the bottom of patternView's
		// window, so creating the object is enough to display it.
		this.showAtLocation(patternView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	View.OnClickListener mSinaListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			mShareModel.setmPlatform("weibo");
			mShareModel.setmPlatformGoods("微博");
			// With a thumbnail URL, the Weibo share waits for mHandler to get what 100 before it
			// starts the activity. Without one, it starts at once with the model as it stands.
			if(mShareModel.getmThumbImageUrl() != null){
				//分享新浪微博
				showWaitDialog();
				Util.loadBitmap(mActivity, mShareModel.getmThumbImageUrl(), mHandler);
			}else{
				//分享非网络上的图片
				startSinaShare();	
			}

		}
	};

	View.OnClickListener mWxSessionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();	
			mShareModel.setmPlatform("wxTimeLine");
			mShareModel.setmPlatformGoods("微信好友");
			// True sends to a friend chat and the moments listener passes false. The two WeChat
			// listeners store the same platform tag and differ only in this flag and the label.
			mShareModel.setmSendToSession(true);
			// These statics must be set before shareToWx, because WXEntryActivity builds its
			// success record from them when the response arrives later in another activity.
			WxShareUtil.mProductId = mShareModel.getmProductId();
			WxShareUtil.mSharePlatfromStr = mShareModel.getmPlatformGoods();
			WxShareUtil.mSharePlatfromType = mShareModel.getmPlatform();
			
			shareToWx();
		}
	};

	View.OnClickListener mWxMomentsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();			
			mShareModel.setmPlatform("wxTimeLine");
			mShareModel.setmPlatformGoods("微信朋友圈");
			mShareModel.setmSendToSession(false);
			
			WxShareUtil.mProductId = mShareModel.getmProductId();
			WxShareUtil.mSharePlatfromStr = mShareModel.getmPlatformGoods();
			WxShareUtil.mSharePlatfromType = mShareModel.getmPlatform();
									
			shareToWx();
		}
	};

	/**
	 * Clears mDialog only when it is showing, so a dialog that was created but is hidden is kept
	 * and reused by showWaitDialog.
	 */
	private void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	private void showWaitDialog(){
		dismissDialog();
		if(mDialog == null)
		{
			mDialog = new Dialog(mActivity, R.style.loading_dialog_style);
		}
		DialogUitl.getInstance().showWaitDialog(mDialog);
		Display _displayManager = mActivity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams _params = mDialog.getWindow().getAttributes();
		// Integer division comes first. On a 1080x1920 screen this gives 1080/3*2 = 720 wide and
		// 1920/5*2 = 768 high.
		_params.width =_displayManager.getWidth()/3*2;
		_params.height =_displayManager.getHeight()/5*2;
		mDialog.getWindow().setAttributes(_params);
	}
	
	/**
	 * Every close path (cancel and all three target clicks) goes through this override, which
	 * restores the host window alpha to 1.
	 */
	public void dismiss() {
		super.dismiss();
		WindowManager.LayoutParams _params = mActivity.getWindow().getAttributes();
		_params.alpha = 1f;
		mActivity.getWindow().setAttributes(_params);
	}
	
	private void startSinaShare(){
		//分享新浪微博
		Intent intent = new Intent(mActivity,SinaShareActivity.class);
		Bundle bundle = new Bundle();
		// The whole model is passed as a serializable extra under "share_model".
		bundle.putSerializable("share_model", mShareModel);
		intent.putExtras(bundle); 
		mActivity.startActivity(intent);
	}
	
	/**
	 * Runs only after an image load. It passes the model's bitmap file name to the webpage send,
	 * whereas shareToWx's path without a thumbnail passes getmBitmapByte instead.
	 */
	private void shareToWxTwo(){
		if (mShareModel.ismIsSharePicture()) {
			WxShareUtil.getInstance(mActivity).sendImageToWX(mShareModel.getmBitmapName(), mShareModel.ismSendToSession());
		
		} else {
			WxShareUtil.getInstance(mActivity).sendWebPageToWX(mShareModel.getmUrl(), mShareModel.getmUrlTitle(),
					mShareModel.getmUrlDescription(), mShareModel.getmBitmapName(), mShareModel.ismSendToSession());
		}
	}
	
	private void shareToWx(){
		// Picture mode sends the named image at once and never loads the thumbnail URL, even when
		// one is set.
		if (mShareModel.ismIsSharePicture()) {
			WxShareUtil.getInstance(mActivity).sendImageToWX(mShareModel.getmBitmapName(), mShareModel.ismSendToSession());
		} else {
			if(mShareModel.getmThumbImageUrl() != null){
				showWaitDialog();
				
				Util.loadBitmap(mActivity, mShareModel.getmThumbImageUrl(), mHandler);
			}else{
				WxShareUtil.getInstance(mActivity).sendWebPageToWX(mShareModel.getmUrl(), mShareModel.getmUrlTitle(),
						mShareModel.getmUrlDescription(), mShareModel.getmBitmapByte(), mShareModel.ismSendToSession());
			
			}
		}
	}
	
}
