/*
 * Builds a full-width popup with three option rows and a cancel row, all from one inflated layout.
 * Each option runs the listener the caller passed in and does not dismiss the popup, so those
 * listeners must dismiss it if they need to. Only the cancel row dismisses it on its own.
 */
package com.raltelio.ck2bao.android.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;

public class ChargeItemPopup extends PopupWindow {

	private String TAG = getClass().getSimpleName();

	public ChargeItemPopup(Activity context, final View.OnClickListener zhifubaoListener, View.OnClickListener weixinListener, View.OnClickListener upacpListener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null root, so the root's XML layout params are dropped and
		// the window size comes from setWidth/setHeight below.
		View contentView = inflater.inflate(R.layout.layout_charege_item_layout, null);
		TextView zhifubaoTv = contentView.findViewById(R.id.tv_zhifubao);
		TextView weixinTv = contentView.findViewById(R.id.tv_weixin);
		TextView upacpTv = contentView.findViewById(R.id.tv_upacp);
		zhifubaoTv.setOnClickListener(zhifubaoListener);
		weixinTv.setOnClickListener(weixinListener);
		upacpTv.setOnClickListener(upacpListener);

		TextView cancle = contentView.findViewById(R.id.tv_cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ChargeItemPopup.this.dismiss();
			}
		});
		setContentView(contentView);
		// Fills the screen width, and the height wraps the inflated rows.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.mystyle);
		// ColorDrawable(0) is fully transparent. Setting a background together with focusable and
		// outside-touchable lets a touch outside the popup or the back key dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);


	}

}
