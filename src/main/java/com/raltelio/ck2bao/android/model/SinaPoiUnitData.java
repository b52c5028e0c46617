package com.raltelio.ck2bao.android.model;

/**
 * Plain holder with public fields and no accessors; unlike the other models it is not
 * Serializable. Every value, counts and coordinates included, is a String, so numeric use needs
 * parsing and must handle null or non-numeric text.
 */
public class SinaPoiUnitData {
	public String mAddress;	      // 地址
	public String mCategory;      // 类别ID 
	public String mCategoryName;  // 类别名称
	public String mCategorys;     // 所有类别（以':'分割的组合）
	public String mPhone;         // 电话
	public String mPoiid;         // ID
	public String mCity;          // 城市名
	public String mPostcode;      // 地址邮编
	public String mProvince;      // 省名称
	public String mTitle;         // 名称
	public String mCountry;       // 国家
	public String mWeiboId;       // 微博ID
	public String mIcon;          // 图标
	public String mUrl;           // 商户详情URL 
	public String mDistance;      // 与中心距离
	public String mLat;	          // 纬度
	public String mLon;           // 经度
	
	public String mCheckNum; // total checkin num
	public String mCheckUserNum;// total checkin user num
	public String mTipNum; // total tip num
	public String mPhotoNum; // total photo num
	public String mTodoNum; // total todo num
	
	@Override
	public String toString() {
		// Reads the fields directly; any unset field prints as "null".
		return "_poiid:" +mPoiid+" _title:" + mTitle +" _address："+mAddress +" _lon:" + mLon +" _lat:" +mLat
				+ " _category:" +mCategory +" _city："+mCity+" _province:" + mProvince +" _country:" +mCountry
				+ "  _url:" +mUrl +"  _phone:" +mPhone +" _postcode:" +mPostcode +" _weibo_id:" +mWeiboId
				+ "  _categorys:" +mCategorys +"  _category_name:" +mCategoryName+"  _icon:"+mIcon
				+"  _checkin_num:"+mCheckNum+" _checkin_user_num:"+mCheckUserNum+"  _tip_num:"+mTipNum+" _photo_num:"+mPhotoNum
				+" _todo_num:"+mTodoNum+"  _distance:"+mDistance;
	}
}
