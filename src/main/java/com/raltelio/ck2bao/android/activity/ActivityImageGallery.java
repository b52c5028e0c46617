/*
 * Shows the measurement items of a detail model, received as a serialized intent extra, in a
 * Gallery with one indicator dot per item below it. The position extra (default 0) picks the first
 * item shown. mPosition then tracks the current item: the selection listener updates it and moves
 * the highlight, and the report button uses it to pick which item goes to the error-report screen.
 */
package com.raltelio.ck2bao.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AdapterGallery;
import com.raltelio.ck2bao.android.model.CommunityDataDetailModel;
import com.raltelio.ck2bao.android.model.CommunityDetailMeasureDataModel;

import java.util.List;

public class ActivityImageGallery extends ActivityBaoPlusHealth {
	private Gallery mGallery;
	private LinearLayout mPointLinearLayout;
	/**
	 * Index of the current item and of its dot; both the selection listener and the report click
	 * read it as an index into mListData and the dot row.
	 */
	private int mPosition;
	private com.raltelio.ck2bao.android.model.CommunityDataDetailModel mDetailModel;
	private List<CommunityDetailMeasureDataModel> mListData;
	private android.widget.AdapterView.OnItemSelectedListener onItemSelectedListener = new android.widget.AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Move the highlighted indicator point to the selected image
			ImageView mImageView = (ImageView) mPointLinearLayout.getChildAt(mPosition);
			mImageView.setImageResource(R.drawable.img_gallery_position);

			// The previous dot is reset first, then the new one is highlighted and mPosition
			// stored; e.g. moving from item 2 to item 3 turns dot 2 back to normal and dot 3 to
			// selected, leaving mPosition at 3.
			mImageView = (ImageView) mPointLinearLayout.getChildAt(position);
			mImageView.setImageResource(R.drawable.img_gallery_position_select);
			mPosition = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_image_gallery);
		initViews();
		Intent mIntent = getIntent();
		if (mIntent != null) {
			mDetailModel = (CommunityDataDetailModel) mIntent.getSerializableExtra("DetailModel");
			mPosition = mIntent.getIntExtra("position", 0);
		}
		mListData = mDetailModel.getmListMeasureData();
		AdapterGallery adapterGallery = new AdapterGallery(this, mListData);
		mGallery.setAdapter(adapterGallery);
		mGallery.setOnItemSelectedListener(onItemSelectedListener);
		// The listener looks dots up by index, so the loop below must add exactly one dot per list
		// item, in list order, so that dot i matches Gallery position i.
		mGallery.setSelection(mPosition);
		for (int i = 0; i < mListData.size(); i++) {
			ImageView mImageView = new ImageView(this);
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageView.setPadding(10, 0, 10, 0);
			mImageView.setImageResource(R.drawable.img_gallery_position);
			mPointLinearLayout.addView(mImageView, i);
		}

	}

	private void initViews() {
		mGallery = (Gallery) findViewById(R.id.gallery);
		mPointLinearLayout = (LinearLayout) findViewById(R.id.linear_points);
		findViewById(R.id.data_detail_report_erro).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(ActivityImageGallery.this, ActivityReportErrorPoiPicture.class);
				CommunityDetailMeasureDataModel mModel = mListData.get(mPosition);
				if (null != mModel) {
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("ErrorModel", mModel);
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	public void goback(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
