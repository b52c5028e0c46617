/*
 * Shows a community's surroundings on a Tencent map. onCreate reads a serialized CommunityModel,
 * and init takes its position and data list. initMaker places a center marker with a 65 m circle
 * and one marker per data item, then zooms so the farthest item fits. Tapping a marker finds the
 * item with the same coordinates, and afterClickMarker fills the info panel; the chosen item stays
 * in mDataModel, which onClick passes to the detail screen.
 */
package com.raltelio.ck2bao.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.CommunityDataModel;
import com.raltelio.ck2bao.android.model.CommunityModel;
import com.tencent.mapsdk.raster.model.BitmapDescriptor;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.CircleOptions;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.util.List;

public class ActivityTencentMap extends ActivityBaoPlusHealth implements
	View.OnClickListener {
	String TAG = getClass().getSimpleName();
	private CommunityModel mModel;
	private MapView      mMapView;
	private TencentMap   mTencnetMap;

	private double  mLat,mLon;
	private CommunityDataModel mDataModel;
	private LatLng  mCenterLatlng;
	List<CommunityDataModel>  mListCommunityData;
	private com.raltelio.ck2bao.android.a.y mAsyncImageLoaderSmall;
	BitmapDescriptor mBitmapDe;
	Marker mMaker;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_map_tencent);
		Intent intent = getIntent();
		// Without a model extra, the method returns before init and leaves mMapView null; the
		// lifecycle overrides check for that.
		if (intent != null) {
			mModel = (CommunityModel) intent.getSerializableExtra("model");
			if (mModel == null)
				return;
		}
		init();
		initMaker();
		mTencnetMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {			
			@Override
			public boolean onMarkerClick(Marker arg0) {
				// Marker positions are compared with exact double equality to item coordinates,
				// and the first match wins. Item markers were placed at those raw values, so they
				// match. With no match, mDataModel keeps its previous value: the panel shows the
				// last chosen item, or nothing happens while it is null.
				LatLng n = arg0.getPosition();
				double lat = n.getLatitude();
				double lon = n.getLongitude();
				for (int i = 0; mListCommunityData != null && i < mListCommunityData.size(); i++) {
					if(lat== mListCommunityData.get(i).getLat()&& lon== mListCommunityData.get(i).getLon()){
						mDataModel  = mListCommunityData.get(i);
						break;	
					}
				}
				if (mDataModel != null)
					afterClickMarker(mDataModel);

				return false;
			}
		});		
	}

	private void init() {
		mLat = mModel.getmLat();
		mLon = mModel.getmLon();
		mListCommunityData = mModel.getmCommunityDataModel();
		mMapView = (MapView) findViewById(R.id.mapview);
		mTencnetMap = mMapView.getMap();	
		mAsyncImageLoaderSmall = new com.raltelio.ck2bao.android.a.y(this);
	} 

	private void initMaker() {
		mTencnetMap.clearAllOverlays();
		// The model position goes through map_bd2tx, and element 0 is used as latitude and element
		// 1 as longitude. Item markers use their own coordinates unconverted.
		double[] wgs84 = map_bd2tx(mLat,mLon);


		mCenterLatlng = new LatLng(wgs84[0], wgs84[1]);
		mTencnetMap.addMarker(new MarkerOptions().icon(
				BitmapDescriptorFactory
				.fromResource(R.drawable.img_map_location_icon))
				.position(mCenterLatlng).draggable(false).anchor(0.5f, 0.5f));

		CircleOptions  mCircleOptions =
				new CircleOptions()
		.center(mCenterLatlng)
		.radius(65.0)
		.fillColor(Color.argb(50, 0, 0, 255))
		.strokeWidth(1f)
		.strokeColor(Color.argb(50, 0, 0, 255));

		mTencnetMap.addCircle(mCircleOptions);
		mTencnetMap.animateTo(mCenterLatlng);
		mTencnetMap.setCenter(mCenterLatlng);
		// Tracks the item farthest from the center by |Δlat| + |Δlon|; the strict comparison keeps
		// the first of equal distances.
		double LonMAX = 0.0,LatMAX = 0.0, diff =0.0;
		if(mListCommunityData!=null&&mListCommunityData.size()>0){
			for (int i = 0; i < mListCommunityData.size(); i++) {
				CommunityDataModel data = mListCommunityData.get(i);
				double lon = data.getLon();
				double lat = data.getLat();
				double diff_tem =  Math.abs(lat - wgs84[0]) + Math.abs(lon - wgs84[1]);
				if(diff<diff_tem){
					diff = diff_tem;
					LatMAX = lat;
					LonMAX = lon;
				}
				LatLng mCurrentLatlng = new LatLng(lat, lon);
				MarkerOptions marker = new MarkerOptions();

				marker.icon(geticon(data.getHarmForList())).position(mCurrentLatlng)
				.draggable(false).visible(true).anchor(0.5f, 0.5f);

				mTencnetMap.addMarker(marker);
			}


			// The two corners sit on opposite sides of the center at 1.2 times the offset to the
			// farthest item. Example: center (30.0, 120.0) and farthest item (30.01, 120.02) give
			// corners (29.988, 119.976) and (30.012, 120.024).
			LatLng mSouthwest = new LatLng(mCenterLatlng.getLatitude() + 1.2
					* (mCenterLatlng.getLatitude() - LatMAX),
					mCenterLatlng.getLongitude() + 1.2

					* (mCenterLatlng.getLongitude() - LonMAX));

			LatLng mNortheast = new LatLng(mCenterLatlng.getLatitude() - 1.2

					* (mCenterLatlng.getLatitude() - LatMAX),

					mCenterLatlng.getLongitude() - 1.2 * (mCenterLatlng.getLongitude() - LonMAX));
			mTencnetMap.zoomToSpan(mSouthwest, mNortheast);

		}else{
			// With no items, the map stays on the center at zoom level 17.
			mTencnetMap.setZoom(17);
		}

	}

	/**
	 * Stores the tapped item in the field and fills the panel. Missing text values become empty
	 * strings, and missing corner colors fall back to #ffffff. A missing harm label shows 暂无环境数据
	 * in set_gray_color; otherwise the text is white.
	 */
	final void afterClickMarker(final CommunityDataModel mDataModel) {
		ImageView    small_img         = (ImageView) findViewById(R.id.community_img_small);
		TextView     communiyt_name_tv = (TextView) findViewById(R.id.community_name_tv);
		TextView     communiyt_address = (TextView) findViewById(R.id.community_address_tv);
		TextView     communiyt_dis     = (TextView) findViewById(R.id.community_distance_tv);
		TextView     communiyt_time    = (TextView) findViewById(R.id.community_time_tv);
		TextView     communiyt_harmful = (TextView) findViewById(R.id.community_harmful_tv);
		TextView     community_comfor  = (TextView) findViewById(R.id.community_comfor_tv);
		TextView     community_check   = (TextView) findViewById(R.id.community_check_tv);
		TextView     community_focus   = (TextView) findViewById(R.id.community_focus_tv);
		TextView     community_hope    = (TextView) findViewById(R.id.community_hope_better_tv);
		TextView     community_exposure= (TextView) findViewById(R.id.community_exposure_tv);
		/**
		 * 赋值数据
		 */
		this.mDataModel = mDataModel;

		String  img     = this.mDataModel.getImageUrl();
		// A null or empty URL shows the default picture; otherwise the URL is set as the view's
		// tag before both are passed to mAsyncImageLoaderSmall.
		if(img == null || TextUtils.isEmpty(img)){
			small_img.setImageResource(R.drawable.img_community_defult_pictrue);
		}else{
			small_img.setTag(img);
			mAsyncImageLoaderSmall.a(small_img,img);
		}

		String  name    = this.mDataModel.getName()==null?"":this.mDataModel.getName();
		String  address = this.mDataModel.getAddress()==null?"":this.mDataModel.getAddress();
		String  distance= this.mDataModel.getDistance()==null?"":this.mDataModel.getDistance();
		String  harmful = this.mDataModel.getHarmForList()==null?"暂无环境数据":this.mDataModel.getHarmForList();
		int  color=this.mDataModel.getHarmForList()==null?getResources().getColor(R.color.set_gray_color):0xffffffff;
		String  time    = this.mDataModel.getAgo()==null?"":this.mDataModel.getAgo();
		String  comfor  = this.mDataModel.getComfortForList()==null?"":this.mDataModel.getComfortForList();
		String  check   = this.mDataModel.getViewedCount()==null?"":this.mDataModel.getViewedCount();
		String  focus   = this.mDataModel.getFollowersCount()==null?"":this.mDataModel.getFollowersCount();
		String  hope    = this.mDataModel.getHopersCount()==null?"":this.mDataModel.getHopersCount();
		String  exposure= this.mDataModel.getExposedCount()==null?"":this.mDataModel.getExposedCount();
		String  harmful_conner_color  = this.mDataModel.getHarmForListColor()==null?"#ffffff":this.mDataModel.getHarmForListColor();
		String  comfor_conner_color   = this.mDataModel.getComfortForListColor()==null?"#ffffff":this.mDataModel.getComfortForListColor();

		communiyt_harmful.setBackground(GetRoundedCornerDrawable(this,harmful_conner_color));
		community_comfor.setBackground(GetRoundedCornerDrawable(this,comfor_conner_color));
		communiyt_name_tv.setText(name);
		communiyt_address.setText(address);
		communiyt_dis.setText(distance);
		communiyt_time.setText(time);
		communiyt_harmful.setText(harmful);
		communiyt_harmful.setTextColor(color);
		community_comfor.setText(comfor);
		community_check.setText(check);
		community_focus.setText(focus);
		community_hope.setText(hope);
		community_exposure.setText(exposure);
	}

	public void goback(View view){
		finish();
	}

	public void resetMakerIcon(LatLng latLng,Marker maker,int conner_icon) {
		// Scales the resource bitmap by 1.05 on both axes, so a 40×40 image becomes 42×42. It then
		// moves the marker to latLng and sets the scaled icon centered on that point.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), conner_icon);
		Matrix m = new Matrix();
		m.postScale(1.05f,1.05f);
		Bitmap bmpnew=Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),bmp.getHeight(),m, true);		
		maker.setPosition(latLng);		
		maker.setIcon(BitmapDescriptorFactory.fromBitmap(bmpnew));
		maker.setAnchor(0.5f, 0.5f);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded only when the map exists; see onCreate.
		if (mMapView != null)
			mMapView.onResume();
	}

	@Override
	protected void onPause() {
		if (mMapView != null)
			mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null)
			mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {	
		finish();
		super.onBackPressed();
	}

	@Override
	public Drawable GetRoundedCornerDrawable(Context context,String color) {
		// Tints the corner drawable resource with SRC_IN, so the shape is kept and only the color
		// changes. Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		Drawable drawable = (Drawable) context.getResources().getDrawable(R.drawable.drawable_community_harmful_conner);
		drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens ActivityCommunityDataDetail with the selected item under the key
		// CommunityDataModel, and does nothing until a marker has been chosen.
		case R.id.marker_info_layout:
			if(mDataModel!=null){
				Intent  intent  =  new Intent(this,ActivityCommunityDataDetail.class);
				Bundle  b       =  new Bundle();
				b.putSerializable("CommunityDataModel", mDataModel);
				intent.putExtras(b);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
