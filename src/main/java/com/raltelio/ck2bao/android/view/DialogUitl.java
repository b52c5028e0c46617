/*
 * Helpers that fill a Dialog with one of several layouts, bind texts and click listeners by view
 * id, toggle optional parts, and show it. Most methods take a Dialog the caller has already built,
 * while showWaitNewFunction and showCk3Dialog can create their own. Several methods resize the
 * window to fractions of the display after show(). The class holds no state apart from the shared
 * instance, which is created on the first getInstance call.
 */
package com.raltelio.ck2bao.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityPrize;
import com.raltelio.ck2bao.android.activity.ActivityLogin;
import com.raltelio.ck2bao.android.activity.ActivitySelectDevice;
import com.raltelio.ck2bao.android.util.UtilConstants;

public class DialogUitl {

	private static DialogUitl mDialogUitl;

	public static DialogUitl getInstance() {
		if (mDialogUitl == null) {
			mDialogUitl = new DialogUitl();
		}
		return mDialogUitl;
	}

	/**
	 * 
	 * @param text
	 *            显示文字
	 * @param listener
	 * @param textLeft
	 *            取消
	 * @param textRight
	 *            确定
	 */
	public void showDialog(Activity activity, final Dialog dialog,
						   int text, View.OnClickListener listener,
						   View.OnClickListener deatilListener, int textLeft, int textRight) {
		// text, textLeft and textRight are string resource ids. A 0 for textLeft or textRight
		// keeps the label the layout defines.
		dialog.setContentView(R.layout.layout_basic_dialog);
		TextView textView = (TextView) dialog.findViewById(R.id.id_tv_basic_dialog_prompt);
		Button left =  dialog.findViewById(R.id.id_btn_basic_dialog_cancel);
		// The left button always runs deatilListener, whether or not a right button is shown.
		left.setOnClickListener(deatilListener);
		View view = dialog.findViewById(R.id.space_line_view);
		if(textLeft != 0){
			left.setText(textLeft);
		}
		Button right = (Button) dialog.findViewById(R.id.id_btn_basic_dialog_determine);
		// A null listener switches to a one-button form: text is ignored, a fixed thanks message
		// is shown, and the right button and its divider are hidden.
		if(listener != null){
			textView.setText(text);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(listener);
			view.setVisibility(View.VISIBLE);
		}else{
			textView.setText("感谢您的分享");
			view.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
		}
		if(textRight != 0){
			right.setText(textRight);
		}
		// The window size is set after show(). On a 1080x1920 display it is 810 wide by (1920/7)*3
		// = 822 tall, with the integer division applied first.
		dialog.show();
		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (d.getWidth() / 4) * 3;
		params.height = (d.getHeight() / 7) * 3;
		dialog.getWindow().setAttributes(params);

	}

	public void showWaitDialog(final Dialog dialog) {
		dialog.setContentView(R.layout.layout_loading_dialog);
		// The back key can close these dialogs. Touches outside follow the dialog's existing
		// setting.
		dialog.setCancelable(true);
		dialog.show();
	}
	
	public void showProgressDialog(final Dialog dialog) {
		dialog.setContentView(R.layout.layout_progress_dialog);
		dialog.setCancelable(true);
		dialog.show();
	}

	public void showSingleBtnDialog(Dialog dialog,  int text, View.OnClickListener listener, 
			String btntext) {
		dialog.setContentView(R.layout.layout_logined_dialog);
		TextView textView = (TextView) dialog.findViewById(R.id.id_tv_basic_dialog_prompt);
		// A text of 0 keeps the layout's prompt. A null or empty btntext keeps its button label.
		if(text != 0){
			textView.setText(text);
		}
		View view = dialog.findViewById(R.id.line_view);
		view.setVisibility(View.GONE);
		Button left = (Button) dialog.findViewById(R.id.id_btn_basic_dialog_cancel);
		left.setVisibility(View.GONE);
		Button right = (Button) dialog.findViewById(R.id.id_btn_basic_dialog_determine);
		if(btntext != null && !btntext.equals("")){
			right.setText(btntext);
		}
		if(listener != null){
			right.setOnClickListener(listener);
		}else{
			// With no listener the only button is hidden. Since cancelling is then disabled, only
			// code can close the dialog.
			right.setVisibility(View.GONE);
		}
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	
	public void showOneBtnDialog(Dialog dialog,  int textStr, View.OnClickListener listener, 
			String btntext) {
		dialog.setContentView(R.layout.layout_dialog_one_btn);
		TextView text = (TextView) dialog.findViewById(R.id.id_tv_basic_dialog_prompt);
		// Unlike showSingleBtnDialog, textStr is always applied, so it must be a valid string
		// resource id.
		text.setText(textStr);
		Button rightButton = (Button) dialog.findViewById(R.id.id_btn_basic_dialog_determine);
		if(btntext != null && !btntext.equals("")){
			rightButton.setText(btntext);
		}
		if(listener != null){
			rightButton.setOnClickListener(listener);
		}else{
			rightButton.setVisibility(View.GONE);
		}
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public void showAdviceDialog (final Dialog dialog, BaseAdapter adapter){
		dialog.setContentView(R.layout.layout_advice_dialog);
		LinearLayout prefect_layout = (LinearLayout) dialog.findViewById(R.id.perfect_measure_layout);
		GridView gridView = (GridView) dialog.findViewById(R.id.measure_advice_gridview);
		LinearLayout title_layout = (LinearLayout) dialog.findViewById(R.id.title_layout);
		// A null adapter shows the layout's fixed section instead of the grid and hides the title.
		if(adapter == null){
			prefect_layout.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			title_layout.setVisibility(View.GONE);
		}else{
			title_layout.setVisibility(View.VISIBLE);
			prefect_layout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(adapter);
		}
		Button rightButton = (Button) dialog.findViewById(R.id.id_btn_basic_dialog_determine);
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * 无设备提示框：可关闭、去选择设备或打开商品页面
	 */
	public void showNoDeviceDialog(final Context context, final Dialog dialog){
		dialog.setContentView(R.layout.layout_no_device_dialog);
		// Each button dismisses the dialog, and the two navigation buttons do so after
		// startActivity.
		View cancelButton = dialog.findViewById(R.id.nodevice_cancle_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		View rightButton = dialog.findViewById(R.id.id_btn_basic_dialog_cancel);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ActivitySelectDevice with the boolean extra "mGoMy" set to true.
				Intent intent= new Intent(context,ActivitySelectDevice.class);
				intent.putExtra("mGoMy", true);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		View determineButton = dialog.findViewById(R.id.id_btn_basic_dialog_determine);
		determineButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActivityPrize.class);
				// Passes a fixed shop page address under the "url" extra for ActivityPrize to
				// load.
				intent.putExtra("url", (String) "http://shop.example/productsCollectionPage?p=collection-jiance");
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showWaitNewFunction(Activity activity) {
		// Creates its own dialog that closes on back or on an outside touch. On a 1080x1920
		// display it is 810 by (1920/5)*2 = 768.
		Dialog dialog = new Dialog(activity, R.style.loading_dialog_style);
		dialog.setContentView(R.layout.layout_wait_new_function);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (d.getWidth() / 4) * 3;
		params.height = (d.getHeight() / 5) * 2;
		dialog.getWindow().setAttributes(params);
	}

	public void showVersionDialog(Activity activity, final Dialog dialog, View.OnClickListener btnPositiveListener,
			View.OnClickListener btnNegativeListener){
		dialog.setContentView(R.layout.layout_dialog_version_mismatch);
		Button btnPositive =  dialog.findViewById(R.id.id_btn_cancel);
		Button btnNegative = dialog.findViewById(R.id.id_btn_update_new);
		// The locals are named against their ids: id_btn_cancel runs btnNegativeListener and
		// id_btn_update_new runs btnPositiveListener.
		btnPositive.setOnClickListener(btnNegativeListener);
		btnNegative.setOnClickListener(btnPositiveListener);
		// The width and height here are written into the window's attributes object before show(),
		// and setAttributes is not called.
		Display d = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = d.getWidth()/4*3;
		params.height = d.getHeight()/11*5;
		dialog.show();
	}

	/**
	 * 显示登录注册弹框
	 * 
	 */
	public void showLoginRegisterDialog(Activity activity) {
		// Shows no dialog. It starts ActivityLogin for a result, and the result comes back to the
		// caller's onActivityResult under UtilConstants.LOGIN_RESUTL_CODE.
		Intent intent = new Intent(activity, ActivityLogin.class);
		activity.startActivityForResult(intent, UtilConstants.LOGIN_RESUTL_CODE);
	}

	public void showCk3Dialog(Activity activity, Dialog dialog, String title, String prompt, String leftText, String rightText,
							  View.OnClickListener leftBtnListener, View.OnClickListener rightBtnListener) {
		// A null dialog is replaced by a new one, but it is not returned, so the caller holds no
		// handle to dismiss it.
		if(dialog==null){
			dialog = new Dialog(activity, R.style.loading_dialog_style);
		}
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.layout_ck3_dialog);
		TextView titleTv = dialog.findViewById(R.id.tv_ck3_dialog_title);
		TextView promptTv = dialog.findViewById(R.id.tv_ck3_dialog_prompt);
		Button leftBtn = dialog.findViewById(R.id.btn_ck3_dialog_left);
		Button rightBtn = dialog.findViewById(R.id.btn_ck3_dialog_right);
		View spaceLineView = dialog.findViewById(R.id.space_line_view);
		View space_line_w = dialog.findViewById(R.id.space_line_w);
		// The dividers only check for null, while the buttons below also treat "" as absent. So an
		// empty string still shows the vertical divider but hides its button. When both texts are
		// non-null, space_line_w keeps its layout visibility.
		if(leftText != null && rightText != null){
			spaceLineView.setVisibility(View.VISIBLE);
		}else {
			spaceLineView.setVisibility(View.GONE);
			if (leftText == null && rightText == null){
				space_line_w.setVisibility(View.GONE);
			}else{
				space_line_w.setVisibility(View.VISIBLE);
			}
		}
		if (leftText != null && !leftText.equals("")){
			leftBtn.setText(leftText);
			leftBtn.setVisibility(View.VISIBLE);
		}else {
			leftBtn.setVisibility(View.GONE);
		}
		// A null listener leaves the button with no click action, since the content view was just
		// replaced.
		if (leftBtnListener != null){
			leftBtn.setOnClickListener(leftBtnListener);
		}
		if (rightText != null && !rightText.equals("")){
			rightBtn.setText(rightText);
			rightBtn.setVisibility(View.VISIBLE);
		}else {
			rightBtn.setVisibility(View.GONE);
		}
		if (rightBtnListener != null){
			rightBtn.setOnClickListener(rightBtnListener);
		}
		if (prompt != null && !prompt.equals("")){
			promptTv.setText(prompt);
			promptTv.setVisibility(View.VISIBLE);
		}else {
			promptTv.setVisibility(View.GONE);
		}
		if(title != null && !title.equals("")){
			titleTv.setVisibility(View.VISIBLE);
			titleTv.setText(title);
		}else{
			titleTv.setVisibility(View.GONE);
		}
		dialog.show();

		Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = (d.getWidth() / 4) * 3;
		params.height = (d.getHeight() / 7) * 3;
		dialog.getWindow().setAttributes(params);

	}
}
