/*
 * Turns JSON text from several sources into maps, model lists and shared state, using static
 * methods that each catch their own parse errors. Update info, POIs, image URLs and product specs
 * are returned to the caller. Weather and air quality are written into the OperationSinaPoi
 * singleton instead, and the city-code lookup returns one matching key. Both parserCityData
 * variants read the bundled citymap.json asset into a province, city and district tree. The
 * four-argument variant also records where a given province, city and district sit in that tree,
 * storing the positions in static fields for callers to read afterwards.
 */
package com.raltelio.ck2bao.android.util;

import android.content.Context;
import android.util.Log;

import com.raltelio.ck2bao.android.model.SinaPoiUnitData;
import com.raltelio.ck2bao.android.model.SpecItemModel;
import com.raltelio.ck2bao.android.model.SpecModel;
import com.raltelio.ck2bao.android.model.citymap.CityModel;
import com.raltelio.ck2bao.android.model.citymap.DistrictModel;
import com.raltelio.ck2bao.android.model.citymap.ProvinceModel;
import com.raltelio.ck2bao.android.sinapoi.OperationSinaPoi;
import com.welsavik.health.util.CLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	private static String TAG = "JsonParser";

	private static JsonParser mJsonParser;

	/**
	 * Position of the matched province in citymap.json, set by the four-argument parserCityData.
	 * It keeps its previous value when no province matches.
	 */
	public static int PROVINCE_INDEX;

	public static int CITY_INDEX;

	public static int DISTRICT_INDEX;

	/**
	 * The context goes to a constructor that ignores it. Every parsing method is static and needs
	 * no instance.
	 */
	public static JsonParser getinstantce(Context context) {
		if (mJsonParser == null) {
			mJsonParser = new JsonParser(context);
		}
		return mJsonParser;
	}

	private JsonParser(Context context) {

	}

	/**
	 * Fields are read in order. A missing or mistyped field stops the parse at that point, so the
	 * map holds only the entries read before it. Text that is not valid JSON gives an empty map.
	 */
	public static Map<String, Object> parseJSONString(String jsonString) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			CLog.d(TAG, "content:" + jsonString);
			map.put("name", jsonObject.getString("name").toString());
			map.put("version", jsonObject.getInt("version"));
			map.put("versionShort", jsonObject.getString("versionShort"));
			map.put("update_url", jsonObject.getString("update_url"));
			map.put("changelog", jsonObject.getString("changelog"));
			map.put("install_url", jsonObject.getString("install_url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 获取POI数据
	 * 
	 * @param jsonString
	 * @return
	 */
	public static List<SinaPoiUnitData> parsePoiString(String jsonString) {
		List<SinaPoiUnitData> mList = new ArrayList<SinaPoiUnitData>();
		try {
			JSONObject JsonObject = new JSONObject(jsonString);
			// pois is taken as text and parsed again as an array. total_number is only logged.
			String _poisJsonObject = JsonObject.getString("pois");
			String _total_number = JsonObject.getString("total_number");
			JSONArray jsonArray = new JSONArray(_poisJsonObject);
			Log.e("MainActivity", " jsonArray length:" + jsonArray.length()
					+ " _total_number:" + _total_number);
			// Each item is added only after all its fields are read. A POI missing any field ends
			// the loop, and the list keeps the POIs built before it.
			for (int i = 0; i < jsonArray.length(); i++) {
				SinaPoiUnitData item = new SinaPoiUnitData();
				JSONObject poi = jsonArray.getJSONObject(i);
				item.mPoiid = poi.get("poiid").toString();
				item.mTitle = poi.get("title").toString();
				item.mAddress = poi.getString("address").toString();
				item.mLon = poi.getString("lon").toString();
				item.mLat = poi.getString("lat").toString();
				item.mCategory = poi.getString("category").toString();
				item.mCity = poi.getString("city").toString();
				item.mProvince = poi.getString("province").toString();
				item.mCountry = poi.getString("country").toString();
				item.mUrl = poi.getString("url").toString();
				item.mPhone = poi.getString("phone").toString();
				item.mPostcode = poi.getString("postcode").toString();
				item.mWeiboId = poi.getString("weibo_id").toString();
				item.mCategorys = poi.getString("categorys").toString();
				item.mCategoryName = poi.getString("category_name")
						.toString();
				item.mIcon = poi.getString("icon").toString();
				item.mCheckNum = poi.getString("checkin_num").toString();
				item.mCheckUserNum = poi.getString("checkin_user_num")
						.toString();
				item.mTipNum = poi.getString("tip_num").toString();
				item.mPhotoNum = poi.getString("photo_num").toString();
				item.mTodoNum = poi.getString("todo_num").toString();
				item.mDistance = poi.getString("distance").toString();
				mList.add(item);
				CLog.d(TAG, item.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * 获取天气
	 * 
	 * @param jsonString
	 */
	public static void parseConditionString(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// condition is read as text and parsed again as an object. wind and code are only
			// logged.
			String _jsonObject = json.getString("condition");
			JSONObject jsonObject = new JSONObject(_jsonObject);
			String _temp = jsonObject.get("temp").toString();
			String _wind = jsonObject.get("wind").toString();
			String _humidity = jsonObject.getString("humidity").toString();
			String _code = jsonObject.getString("code").toString();
			String _text = jsonObject.getString("text").toString();
			// These shared fields are set only after all five values are read, so a missing field
			// leaves the earlier weather values in place.
			OperationSinaPoi.getInstance().mTem = _temp;
			OperationSinaPoi.getInstance().mHumi = _humidity;
			OperationSinaPoi.getInstance().mCondition = _text;

			Log.e("MainActivity", "_temp:" + _temp + " _wind:" + _wind
					+ " _humidity：" + _humidity + " _code:" + _code + " _text:"
					+ _text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取空气质量
	 * 
	 * @param jsonString
	 */
	public static void parseAirQualityString(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// All ten fields must be present before any shared field is written. Only aqi,
			// description, source and time are stored, with description going into mLeve; the rest
			// are only logged.
			String _aqi = json.get("aqi").toString();
			String _pollutant = json.get("pollutant").toString();
			String _level = json.getString("level").toString();
			String _description = json.getString("description").toString();
			String _pm25 = json.getString("pm25").toString();
			String _pm10 = json.get("pm10").toString();
			String _so2 = json.getString("so2").toString();
			String _no2 = json.getString("no2").toString();
			String _source = json.getString("source").toString();
			String _time = json.getString("time").toString();
			OperationSinaPoi.getInstance().mAqi = _aqi;
			OperationSinaPoi.getInstance().mLeve = _description;
			OperationSinaPoi.getInstance().mSource = _source;
			OperationSinaPoi.getInstance().mUpdateTime = _time;
			Log.e("MainActivity", "_aqi:" + _aqi + " _pollutant:" + _pollutant
					+ " _level：" + _level + " _description:" + _description
					+ " _pm25:" + _pm25 + " _pm10：" + _pm10 + " _so2:" + _so2
					+ " _no2:" + _no2 + " _source:" + _source + " _time:"
					+ _time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取城市编码
	 * 
	 * @param jsonString
	 * @return
	 */
	public static String parseCityCodeString(String jsonString,
			String _MessageArea, String _MessageCity) {
		// Matching is by substring. It returns the first key whose name contains the city and
		// whose area contains the area. If nothing matches, or the input is empty or not valid
		// JSON, it returns null.
		String _cityCode = null;
		try {
			// Expects an array of objects, each with an area string and a city object that maps
			// codes to names.
			JSONArray JsonArray = new JSONArray(jsonString);
			for (int i = 0; i < JsonArray.length(); i++) {
				JSONObject jsonObject = JsonArray.getJSONObject(i);
				String area = jsonObject.getString("area");
				JSONObject citys = jsonObject.getJSONObject("city");
				Iterator it = citys.keys();
				// 遍历citys所有的key
				while (it.hasNext()) {
					// Keys are visited in the JSONObject's iteration order, which decides the
					// result when several names match. An empty _MessageCity or _MessageArea
					// matches everything, because contains("") is always true. A null argument
					// throws inside the try and ends in null.
					_cityCode = it.next().toString();
					String name = citys.get(_cityCode).toString();
					if (name.contains(_MessageCity) && area.contains(_MessageArea)) {
						return _cityCode;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, for null input, an empty array or text that is not a JSON
	 * array.
	 */
	public static List<String> getImageUrl(String jsonString) {
		List<String> mUrlList = null;
		if (jsonString != null) {
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				if (jsonArray.length() > 0) {
					mUrlList = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						String url = jsonArray.getString(i);
						mUrlList.add(url);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mUrlList;
	}

	/**
	 * <p>
	 * 解析商品颜色规格
	 * 
	 * @param jsonString
	 */
	public static List<SpecModel> getSpecModel(String jsonString) {
		// Returns null for null input, an empty array or text that is not a JSON array. Invalid JSON
		// inside it, or a productPrice that is not a whole number of cents, ends the parse; the
		// specs read before it are kept.
		List<SpecModel> mlist = null;
		if (jsonString != null) {
			try {
				JSONArray jsonArray = new JSONArray(jsonString);
				if (jsonArray.length() > 0) {
					mlist = new ArrayList<SpecModel>();
					for (int i = 0; i < jsonArray.length(); i++) {
						List<SpecItemModel> list1 = new ArrayList<SpecItemModel>();
						// Each element is read as text and parsed again, so it must be an object
						// with specName and a specItems array.
						String _ItemContent = jsonArray.getString(i);
						CLog.d(TAG, "_ItemContent:" + _ItemContent);
						JSONObject jsonObject1 = new JSONObject(_ItemContent);
						String _specName = jsonObject1.getString("specName");
						String _specItems = jsonObject1.getString("specItems");
						JSONArray jsonArray22 = new JSONArray(_specItems);
						for (int k = 0; k < jsonArray22.length(); k++) {
							String _Items = jsonArray22.getString(k);
							JSONObject jsonObject2 = new JSONObject(_Items);
							// An item without itemImageUrl gets an empty string and one without
							// productPrice gets 0. itemName is required; a missing itemName ends
							// the parse.
							String _itemImageUrl = "";
							if (jsonObject2.has("itemImageUrl")) {
								_itemImageUrl = jsonObject2
										.getString("itemImageUrl");
							}
							String _productPrice = "0";
							if (jsonObject2.has("productPrice")) {
								_productPrice = jsonObject2
										.getString("productPrice");
							}
							int _productPrice22 = Integer
									.parseInt(_productPrice);
							String _itemName = jsonObject2.getString("itemName");
							SpecItemModel item = new SpecItemModel(
									_itemImageUrl, _productPrice22, _itemName);
							list1.add(item);
						}
						// A spec is added only after all of its items parse, so a failure drops
						// the spec that was being built.
						SpecModel model = new SpecModel(_specName, list1);
						CLog.d(TAG, "显示一下 " + model.toString());
						mlist.add(model);
					}
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return mlist;
	}

	/**
	 * 
	 * 解析城市列表
	 * 
	 * @return
	 */
	public static List<ProvinceModel> parserCityData(Context mContext) {
		// Returns an empty list if the asset cannot be opened or is not a JSON array. A failure
		// part way through keeps the provinces already added.
		List<ProvinceModel> mProvinceList = new ArrayList<ProvinceModel>();
		try {
			InputStream is = mContext.getResources().getAssets()
					.open("citymap.json");
			// available() is used as the asset size and one read call fills the buffer. The bytes
			// are then decoded as UTF-8.
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			is.read(buffer);
			String result = new String(buffer, "utf-8");
			JSONArray jsonarry = new JSONArray(result);
			for (int i = 0; i < jsonarry.length(); i++) {
				// 省
				JSONObject jesonobject = jsonarry.getJSONObject(i);
				ProvinceModel provinceModel = new ProvinceModel();
				String name = jesonobject.getString("name");
				// A province without sub never gets setCityList called. The same holds for a city
				// without sub and setDistrictList.
				if (jesonobject.has("sub")) {
					// 市
					List<CityModel> mCityList = new ArrayList<CityModel>();
					String subarry = jesonobject.getString("sub");
					JSONArray subjsonarry = new JSONArray(subarry);
					for (int j = 0; j < subjsonarry.length(); j++) {
						CityModel cityModel = new CityModel();
						JSONObject subjesonobject = subjsonarry.getJSONObject(j);
						String name2 = subjesonobject.getString("name");
						if (subjesonobject.has("sub")) {
							// 区sub数据
							String distriArry = subjesonobject.getString("sub");
							JSONArray distriArray = new JSONArray(distriArry);
							CLog.d(TAG, "_distriArray:" + distriArray);
							// 区
							List<DistrictModel> mDistrictList = new ArrayList<DistrictModel>();
							for (int k = 0; k < distriArray.length(); k++) {
								JSONObject districSubjesonobject = distriArray
										.getJSONObject(k);
								String name3 = districSubjesonobject
										.getString("name");
								DistrictModel districtModel = new DistrictModel();
								districtModel.setName(name3);
								mDistrictList.add(districtModel);
							}
							cityModel.setDistrictList(mDistrictList);
						}
						cityModel.setName(name2);
						mCityList.add(cityModel);
					}
					provinceModel.setCityList(mCityList);
				}
				provinceModel.setName(name);
				mProvinceList.add(provinceModel);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mProvinceList;
	}

	/**
	 * 解析城市列表
	 * 
	 * @return
	 */
	public static List<ProvinceModel> parserCityData(Context mContext,
			String pProvince, String pCity, String pDistri) {
		// Logs the province index left over from the previous call, before any parsing.
		CLog.d(TAG, "PROVINCE_INDEX:" + PROVINCE_INDEX);
		// None of the three indexes is reset here, so a name that does not match leaves the value
		// from an earlier call. List positions line up with the indexes because every province,
		// city and district is added in input order.
		List<ProvinceModel> mProvinceList = new ArrayList<ProvinceModel>();
		try {
			InputStream is = mContext.getResources().getAssets()
					.open("citymap.json");
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			is.read(buffer);
			String result = new String(buffer, "utf-8");
			JSONArray jsonarry = new JSONArray(result);
			for (int i = 0; i < jsonarry.length(); i++) {
				// 省
				JSONObject jesonobject = jsonarry.getJSONObject(i);
				ProvinceModel provinceModel = new ProvinceModel();
				String name = jesonobject.getString("name");
				// 定位省 索引
				if (name.equals(pProvince)) {
					// For example, with provinces [A: a1, a2] and [B: b1, b2], pProvince B and
					// pCity b2 give PROVINCE_INDEX 1 and CITY_INDEX 1.
					PROVINCE_INDEX = i;
					CLog.d(TAG, "PROVINCE_INDEX:" + PROVINCE_INDEX + " pProvince:"
							+ pProvince + " _province: " + name);
				}
				if (jesonobject.has("sub")) {
					// 市
					List<CityModel> mCityList = new ArrayList<CityModel>();
					String subarry = jesonobject.getString("sub");
					JSONArray subjsonarry = new JSONArray(subarry);
					for (int j = 0; j < subjsonarry.length(); j++) {
						CityModel cityModel = new CityModel();
						JSONObject subjesonobject = subjsonarry.getJSONObject(j);
						String name2 = subjesonobject.getString("name");
						// 定位市 索引
						if (name2.equals(pCity) && name.equals(pProvince)) {
							// This index is relative to its own province, and it is taken only
							// within the matched province.
							CITY_INDEX = j;
							CLog.d(TAG, "CITY_INDEX:" + CITY_INDEX);
						}
						if (subjesonobject.has("sub")) {
							// 区
							String distriArry = subjesonobject.getString("sub");
							JSONArray distriArray = new JSONArray(distriArry);
							List<DistrictModel> mDistrictList = new ArrayList<DistrictModel>();
							for (int k = 0; k < distriArray.length(); k++) {
								JSONObject districSubjesonobject = distriArray
										.getJSONObject(k);
								String name3 = districSubjesonobject
										.getString("name");
								// 定位区 索引
								if (name3.equals(pDistri) && name2.equals(pCity)
										&& name.equals(pProvince)) {
									// This index is relative to its own city, and it is taken
									// only within the matched province and city.
									DISTRICT_INDEX = k;
									CLog.d(TAG, "DISTRICT_INDEX:" + DISTRICT_INDEX);
								}
								DistrictModel districtModel = new DistrictModel();
								districtModel.setName(name3);
								mDistrictList.add(districtModel);
							}
							cityModel.setDistrictList(mDistrictList);
						}
						cityModel.setName(name2);
						mCityList.add(cityModel);
					}
					provinceModel.setCityList(mCityList);
				}
				provinceModel.setName(name);
				mProvinceList.add(provinceModel);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mProvinceList;
	}
}
