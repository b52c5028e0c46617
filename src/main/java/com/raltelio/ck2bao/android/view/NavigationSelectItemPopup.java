/*
 * A full-width bottom menu in a PopupWindow that reuses a share layout and relabels its first two
 * rows as navigation choices. Those two rows get the caller's listeners. The third row opens
 * ActivityShowCameraPicture with SELECT set to true and then dismisses the menu. Cancel only
 * dismisses. The window is focusable, has a half-transparent background and has outside touch
 * turned off.
 */
package com.raltelio.ck2bao.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityShowCameraPicture;

public class NavigationSelectItemPopup extends PopupWindow {

	private static final String TAG = "ShareSelectItemPopup";

	@SuppressWarnings("deprecation")
	public NavigationSelectItemPopup(final Activity context, OnClickListener selectPhoneListener,
			OnClickListener selectCameraListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.layout_share_item_layout, null);
		TextView cameraText = (TextView) mMenuView.findViewById(R.id.share_take_photo_textview);
		cameraText.setText("使用高德地图导航");
		TextView questionText = (TextView) mMenuView.findViewById(R.id.share_select_photo_textview);
		questionText.setText("使用百度地图导航");
		TextView shareText = (TextView) mMenuView.findViewById(R.id.share_result_textview);
		TextView cancelText = (TextView) mMenuView.findViewById(R.id.share_cancle_textview);
		// The first row is wired only when a listener is given. The second row is set
		// unconditionally, so a null listener there leaves it without a handler.
		if (selectCameraListener != null) {
			cameraText.setOnClickListener(selectCameraListener);
		}
		questionText.setOnClickListener(selectPhoneListener);
		shareText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ActivityShowCameraPicture.class);
				i.putExtra("SELECT", true);
				context.startActivity(i);
				dismiss();
			}
		});
		cancelText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x80000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(false);
	}

}
