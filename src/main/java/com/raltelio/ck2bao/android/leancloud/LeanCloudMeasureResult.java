/*
 * Builds parameter maps from local measurement records and device or account data and sends them
 * to LeanCloud cloud functions, and fetches measurement history, statistics and records back.
 * Upload results for comprehensive measurements go out as UIEvent posts, while query results and
 * the two-argument picture-key result are sent as Message objects to the Handler stored by
 * setmHandler. That handler must therefore be set before those calls. A successful comprehensive
 * upload flows through uploadSingleSucess, which renames the local picture and marks the newest
 * local row as uploaded. A formaldehyde upload stores its returned id in the application's
 * mHchoMid field.
 */
package com.raltelio.ck2bao.android.leancloud;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.util.UtilTime;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.model.HistoryDataModel;
import com.raltelio.ck2bao.android.model.OrderListModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;
import com.welsavik.health.sql.bean.BeanSQL_Wether_Data;
import com.welsavik.health.sql.engine.MethodDB_MeasureHistory;
import com.welsavik.health.syn.events.UIEvent;
import com.welsavik.health.util.CLog;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;

/**
 * Only one instance is handed out by getInstance, so mHandler and mDB are shared by every caller
 * of that instance.
 */
public class LeanCloudMeasureResult {
	/**
	 * Log tag built from the runtime class's simple name.
	 */
	private String TAG = getClass().getSimpleName();
	/**
	 * Created on the first getInstance call and reused for the rest of the process.
	 */
	private static LeanCloudMeasureResult mLeanCloudAccount;
	/**
	 * Replaced on each setmHandler call, so a reply arriving after a newer handler is set goes to
	 * the newer handler.
	 */
	private Handler mHandler;

	// 测量综合结果
	private FinalDb mDB = BaoPlusApplication.getInstance().getmDB();
	/**
	 * The String fields from here on are parameter keys in the cloud function maps, not values;
	 * changing one renames the parameter the server receives.
	 */
	private String mcuid = "envbao_mcuid";
	private String mSn = "envbao_sn";
	private String mHumidity = "humidity";
	private String measuring_time = "measuring_time";
	private String mnoise = "noise";
	private String mPm = "pm";
	private String mTemperature = "temperature";
	private String mTvoc = "tvoc";
	private String mCh2o = "ch2o";
	private String mUidstr = "userid";
	private String measuring_location_province = "measuring_location_province";
	private String measuring_location_city = "measuring_location_city";
	private String measuring_location_district = "measuring_location_district";
	private String measuring_location_street = "measuring_location_street";
	private String measuring_location_street_number = "measuring_location_street_number";

	/**
	 * Weather and air-quality keys, filled only when a weather record is passed to an upload
	 * method.
	 */
	String weather_temp = "weather_temp";
	String weather_wind = "weather_wind";
	String weather_humidity = "weather_humidity";
	String weather_text = "weather_text";
	String air_aqi = "air_aqi";
	String air_pollutant = "air_pollutant";
	String air_level = "air_level";
	String air_description = "air_description";
	String air_pm25 = "air_pm25";
	String air_pm10 = "air_pm10";
	String air_so2 = "air_so2";
	String air_no2 = "air_no2";
	String air_source = "air_source";
	/**
	 * The value under this key is sent as a Date built from parsed milliseconds, not as text.
	 */
	String air_time = "air_time";// Date
	/**
	 * The value under this key is sent as a String made by appending an empty string to the
	 * weather image id.
	 */
	String weather_code = "weather_code";// String 天气图标


	/**
	 * Lazily creates the shared instance on the first call and returns that same object on every
	 * later call.
	 */
	public static LeanCloudMeasureResult getInstance() {
		if (mLeanCloudAccount == null) {
			mLeanCloudAccount = new LeanCloudMeasureResult();
		}
		return mLeanCloudAccount;
	}

	/**
	 * Must be called before any method that replies through mHandler.
	 */
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * 上传综合测量数据
	 * @param pMesaureHistory
	 * @param data
     */
	public void cloudSaveComprehensiveMeasureResult(final BeanSQL_MeasureHistory pMesaureHistory,
													BeanSQL_Wether_Data data) {
		// Any exception while building the map is printed and swallowed, for example a time string
		// that does not parse. No failure event is posted in that case, so the UI never hears
		// about this upload.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// The record's time string must follow the pattern given here, the same pattern
			// getMeasureHistory uses when it formats history times.
			long timeLong = UtilTime.stringToLong(pMesaureHistory.getTime(),
					"yyyy年MM月dd日 HH时mm分ss秒");

			map.put(mUidstr, pMesaureHistory.getUserid());
			map.put(mcuid, pMesaureHistory.getEnvbaoMcuid());
			map.put(mSn, pMesaureHistory.getEnvbaoSn());
			// Sent as a Date so the server receives a date value rather than the local formatted
			// string.
			map.put(measuring_time, new Date(timeLong));
			map.put(mnoise, pMesaureHistory.getNoise());
			map.put(mTemperature, pMesaureHistory.getTemper());
			map.put(mTvoc, pMesaureHistory.getGas());
			map.put(mPm, pMesaureHistory.getPm());
			map.put(mCh2o, pMesaureHistory.getHcho());
			map.put(mHumidity, pMesaureHistory.getHumidity());

			// Longitude and latitude are sent only when a province is present. Each location part
			// below is added only when it is non-null and non-empty, so the server sees an absent
			// key instead of an empty string.
			String province = pMesaureHistory.getMeasuring_location_province();
			if (province != null && !province.equals("")) {
				map.put(measuring_location_province, province);
				map.put("measuring_location_lon",
						pMesaureHistory.getLongitude());
				map.put("measuring_location_lat", pMesaureHistory.getLatitude());
			}

			String city = pMesaureHistory.getMeasuring_location_city();
			if (city != null && !city.equals("")) {
				map.put(measuring_location_city, city);
			}

			String district = pMesaureHistory
					.getMeasuring_location_district();
			if (district != null && !district.equals("")) {
				map.put(measuring_location_district, district);
			}

			String street = pMesaureHistory.getMeasuring_location_street();
			if (street != null && !street.equals("")) {
				map.put(measuring_location_street, street);
			}

			String street_number = pMesaureHistory
					.getMeasuring_location_street_number();
			if (street_number != null && !street_number.equals("")) {
				map.put(measuring_location_street_number, street_number);
			}

			// A null weather record skips every weather and air key, and the measurement is
			// uploaded alone.
			if (data != null){
				map.put(weather_temp, data.getWeather_temp());
				map.put(weather_wind, data.getWeather_wind());
				map.put(weather_humidity, data.getWeather_humidity());
				map.put(weather_text, data.getWeather_text());
				// Air time uses a different pattern from the measurement time, with single-digit
				// month and day allowed.
				long airTimeLong = UtilTime.stringToLong(data.getAir_time(),
						"yyyy-M-d HH:mm:ss");
				map.put(air_time, new Date(airTimeLong));
				map.put(air_aqi, data.getAir_aqi());
				map.put(air_pollutant, data.getAir_pollutant());
				map.put(air_level, data.getAir_level());
				map.put(air_description, data.getAir_description());
				map.put(air_pm25, data.getAir_pm25());
				map.put(air_pm10, data.getAir_pm10());
				map.put(air_so2, data.getAir_so2());
				map.put(air_no2, data.getAir_no2());
				map.put(air_source, data.getAir_source());
				map.put(weather_code, data.getWether_img_id()+"");
			}
			CLog.d(TAG, "请求参数：" + map.toString());
			// Runs in the background and returns at once; the callback below decides success or
			// failure later.
			AVCloud.callFunctionInBackground(
					"cloudSaveComprehensiveMeasureResult", map,
					new FunctionCallback() {

						@Override
						public void done(Object object, AVException e) {
							// Success needs both a null exception and a non-null result. The
							// result's text becomes the record id passed to uploadSingleSucess,
							// and a null result is reported with the same failure event as an
							// exception.
							if (e == null) {
								if (object != null) {
									String singleMid = object.toString();
									uploadSingleSucess(pMesaureHistory,
											singleMid);
								} else {
									UIEvent.postToUIWithObject(UtilConstants.UPLOAD_LOCAL_DATA_FAILED,
											pMesaureHistory);
									CLog.d(TAG, "上传失败 ");
								}
							} else {
								UIEvent.postToUIWithObject(UtilConstants.UPLOAD_LOCAL_DATA_FAILED,
										pMesaureHistory);
								CLog.d(TAG, "上传失败 " + e.getMessage());
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as cloudSaveComprehensiveMeasureResult, but it calls a different cloud function
	 * and adds pm25, pm10, tvoc3G and eco2 from the record. It also leaves out the air PM2.5 and
	 * PM10 keys when their value is -255.
	 */
	public void cloudSave3GBaoComprehensiveMeasureResult(
			final BeanSQL_MeasureHistory pMesaureHistory,
			BeanSQL_Wether_Data data) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			long timeLong = UtilTime.stringToLong(pMesaureHistory.getTime(),
					"yyyy年MM月dd日 HH时mm分ss秒");

			map.put(mUidstr, pMesaureHistory.getUserid());
			map.put(mcuid, pMesaureHistory.getEnvbaoMcuid());
			map.put(mSn, pMesaureHistory.getEnvbaoSn());
			map.put(measuring_time, new Date(timeLong));
			map.put(mnoise, pMesaureHistory.getNoise());
			map.put(mTemperature, pMesaureHistory.getTemper());
			map.put(mTvoc, pMesaureHistory.getGas());
			map.put(mPm, pMesaureHistory.getPm());
			map.put(mCh2o, pMesaureHistory.getHcho());
			map.put(mHumidity, pMesaureHistory.getHumidity());
			// These four keys are sent only by this variant; getMeasureHistory reads them back
			// only for records of type "comprehensive3G".
			map.put("pm25", pMesaureHistory.getPm25());
			map.put("pm10", pMesaureHistory.getPm10());
			map.put("tvoc3G", pMesaureHistory.getTvoc());
			map.put("eco2", pMesaureHistory.getEco2());
			
			String province = pMesaureHistory.getMeasuring_location_province();
			if (province != null && !province.equals("")) {
				map.put(measuring_location_province, province);
				map.put("measuring_location_lon",
						pMesaureHistory.getLongitude());
				map.put("measuring_location_lat", pMesaureHistory.getLatitude());
			}

			String city = pMesaureHistory.getMeasuring_location_city();
			if (city != null && !city.equals("")) {
				map.put(measuring_location_city, city);
			}

			String district = pMesaureHistory
					.getMeasuring_location_district();
			if (district != null && !district.equals("")) {
				map.put(measuring_location_district, district);
			}

			String street = pMesaureHistory.getMeasuring_location_street();
			if (street != null && !street.equals("")) {
				map.put(measuring_location_street, street);
			}

			String street_number = pMesaureHistory
					.getMeasuring_location_street_number();
			if (street_number != null && !street_number.equals("")) {
				map.put(measuring_location_street_number, street_number);
			}

			if (data != null){
				map.put(weather_temp, data.getWeather_temp());
				map.put(weather_wind, data.getWeather_wind());
				map.put(weather_humidity, data.getWeather_humidity());
				map.put(weather_text, data.getWeather_text());
				long AirTimeLong = UtilTime.stringToLong(data.getAir_time(),
						"yyyy-M-d HH:mm:ss");
				map.put(air_time, new Date(AirTimeLong));
				map.put(air_aqi, data.getAir_aqi());
				map.put(air_pollutant, data.getAir_pollutant());
				map.put(air_level, data.getAir_level());
				map.put(air_description, data.getAir_description());
				// A value of -255 leaves the key out of the request entirely, so the server gets
				// no air PM value rather than -255.
				if(data.getAir_pm25() != -255)
					map.put(air_pm25, data.getAir_pm25());
				if(data.getAir_pm10() != -255)
					map.put(air_pm10, data.getAir_pm10());
				map.put(air_so2, data.getAir_so2());
				map.put(air_no2, data.getAir_no2());
				map.put(air_source, data.getAir_source());
				map.put(weather_code, data.getWether_img_id()+"");
			}
			
			CLog.d(TAG, "请求参数：" + map.toString());
			// Success and failure handling match the plain comprehensive upload, including
			// treating a null result as failure.
			AVCloud.callFunctionInBackground(
					"cloudSave3GBaoComprehensiveMeasureResult", map,
					new FunctionCallback() {

						@Override
						public void done(Object object, AVException e) {
							if (e == null) {
								if (object != null) {
									String singleMid = object.toString();
									uploadSingleSucess(pMesaureHistory,
											singleMid);
								} else {
									UIEvent.postToUIWithObject(UtilConstants.UPLOAD_LOCAL_DATA_FAILED,
											pMesaureHistory);
									CLog.d(TAG, "上传失败 ");
								}
							} else {
								UIEvent.postToUIWithObject(UtilConstants.UPLOAD_LOCAL_DATA_FAILED,
										pMesaureHistory);
								CLog.d(TAG, "上传失败 " + e.getMessage());
							}
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the row to update by calling getLastMeasuerData for the current account and the
	 * isThirdBao flag, then takes the first entry. The row is not looked up from the record passed
	 * in.
	 */
	private void uploadSingleSucess(BeanSQL_MeasureHistory mMesaureHistory,
			String singleMid) {
		String mAccount = BaoPlusApplication.getInstance()
				.getmCurrentAccountUID();
		List<BeanSQL_MeasureHistory> listHis = MethodDB_MeasureHistory
				.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB(),
						mAccount, BaoPlusApplication.getInstance().isThirdBao());
		// With no local rows it returns without posting any event, so neither success nor failure
		// reaches the UI.
		if (listHis == null || listHis.size() == 0)
			return;
		BeanSQL_MeasureHistory updateEntity = listHis.get(0);
		String pictureOldName = updateEntity.getPicture_local_path();
		String newName = null;
		// A stored picture path is renamed to SAVE_FILE_DIRECTORY + mid + ".jpg"; for example, mid
		// "abc" gives that directory followed by "abc.jpg". newName is set even when the old file
		// is missing or renameTo returns false, so the row records the new path either way.
		if (pictureOldName != null && !pictureOldName.equals("")) {
			newName = UtilConstants.SAVE_FILE_DIRECTORY + singleMid + ".jpg";
			try {
				File pictureFileOld = new File(pictureOldName);
				if (pictureFileOld.exists()) {
					File pictureFileNew = new File(newName);
					pictureFileOld.renameTo(pictureFileNew);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Status 1 together with the server id marks the row as uploaded in the local database.
		updateEntity.setStatus(1);
		updateEntity.setMid(singleMid);
		if (newName != null) {
			updateEntity.setPicture_local_path(newName);
			Log.d("LeanCloud", "更新本地图片路径：" + newName);
		}
		// 更新数据库
		MethodDB_MeasureHistory.updateData(mDB, updateEntity);
		// Posts the updated row, not the record passed to the upload method.
		UIEvent.postToUIWithObject(UtilConstants.UPLOAD_LOCAL_DATA_SUCCESS, updateEntity);
	}

	/**
	 * Takes raw formaldehyde readings and a time string in the same Chinese pattern as the
	 * comprehensive upload. The device number and serial come from the current account info, not
	 * from a record.
	 */
	public void cloudSaveCh2oMeasureResult(ArrayList<Integer> list,
			final String timeStr) {
		try {
			// Cleared first so the field stays null until this upload's callback succeeds. A null
			// value therefore means the upload is pending or failed.
			BaoPlusApplication.getInstance().mHchoMid = null;

			String muid = BaoPlusApplication.getInstance()
					.getmCurrentAccountUID();
			String uno = BaoPlusApplication.getInstance().getmAccountInfo()
					.getMcuno();
			String sn = BaoPlusApplication.getInstance().getmAccountInfo()
					.getDevicesn();
			Map<String, Object> map = new HashMap<String, Object>();
			long timeLong = UtilTime.stringToLong(timeStr,
					"yyyy年MM月dd日 HH时mm分ss秒");

			map.put(measuring_time, new Date(timeLong));
			map.put(mcuid, uno);
			map.put(mSn, sn);
			map.put(mUidstr, muid);

			JSONArray jsonStrArr = new JSONArray();
			// Starting the maximum at 0 means negative readings never become the maximum. An empty
			// list sends a maximum of 0 and an empty array.
			int maxCh2o = 0;
			for (int i = 0; i < list.size(); i++) {
				int temp = list.get(i);
				if (temp > maxCh2o)
					maxCh2o = temp;
				// Each reading is scaled and rounded to two places. For example, 100 gives 100 ×
				// 1.34 / 1000 = 0.134, which is formatted as "0.13" and stored as 0.13. Locale.US
				// keeps the decimal point a dot so parseDouble accepts the text.
				float ch2o = temp * 1.34f / 1000;
				DecimalFormat df = new DecimalFormat("0.00",
						new DecimalFormatSymbols(Locale.US));
				jsonStrArr.put(Double.parseDouble(df.format(ch2o)));
			}
			// The maximum is scaled by 1.34 only, without the division by 1000, and truncated. For
			// example, a maximum of 100 becomes 134.
			maxCh2o = (int) (maxCh2o * 1.34f);
			map.put("maxCh2oResult", maxCh2o);
			map.put("ch2oResults", jsonStrArr);

			CLog.d(TAG, "请求参数：" + map.toString());
			AVCloud.callFunctionInBackground("cloudSaveCh2oMeasureResult", map,
					new FunctionCallback() {

						@Override
						public void done(Object object, AVException e) {
							// On success the returned id is kept in the application for later use.
							// On failure mHchoMid stays null from the earlier reset.
							if (e == null) {
								BaoPlusApplication.getInstance().mHchoMid = object
										.toString();
								CLog.d(TAG, "上传专项结果成功");
							} else {
								CLog.d(TAG, "上传专项结果失败"
										+ e.getMessage());
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传分享的数据
	 * 
	 * @param mComprehensiveObjectId
	 *            分享结果的id
	 * @param shareType
	 *            分享途径
	 */
	public void cloudSaveShareMeasureResult(String mComprehensiveObjectId,
			String shareType, String POIId) {
		// An empty id returns after a log line. An empty share type returns without logging. The
		// POI id is optional. The outcome is only logged and no Message is sent.
		if (mComprehensiveObjectId == null
				|| mComprehensiveObjectId.equals("")) {
			Log.d(TAG, "分享数据上传id有误******" + mComprehensiveObjectId);
			return;
		}

		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("compMeasObjectId", mComprehensiveObjectId);
		if (shareType == null || shareType.equals("")) {
			return;
		} else {
			requestData.put("shareType", shareType);
		}
		if (POIId != null && !POIId.equals("")) {
			requestData.put("poiId", POIId);
		}

		CLog.d(TAG, "请求参数：" + requestData.toString());
		AVCloud.callFunctionInBackground("cloudSaveShareMeasureResult",
				requestData, new FunctionCallback() {

					@Override
					public void done(Object object, AVException e) {
						if (e == null) {
							Log.d(TAG, "分享数据上传成功******");
						} else {
							Log.d(TAG, "分享数据上传失败******" + e.getMessage());
						}
					}
				});
	}

	/**
	 * 上传分享的图片的key到服务器。。。
	 * 
	 * @param PictureKey
	 */
	public void cloudSaveSharePictureKey(String PictureKey) {
		// A null or empty key is logged and nothing is sent.
		if (PictureKey == null || PictureKey.equals("")) {
			Log.d(TAG, "图片id有问题：" + PictureKey);
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		// The same string is sent under both keys, so the key doubles as the measurement object
		// id.
		map.put("measObjectId", PictureKey);
		map.put("pictureKey", PictureKey);

		CLog.d(TAG, "请求参数：" + map.toString());
		AVCloud.callFunctionInBackground("cloudSaveSharePictureKey", map,
				new FunctionCallback() {

					@Override
					public void done(Object object, AVException e) {
						if (e == null) {
							Log.d(TAG, "图片上传成功");
						} else {
							Log.d(TAG, "图片上传失败" + e.getMessage());
						}
					}
				});
	}

	/**
	 * Unlike the one-argument overload, this one reports its outcome to mHandler, and on failure
	 * it passes the message text run through processNetException.
	 */
	public void cloudSaveSharePictureKey(String mComprehensiveObjectId,
			String POIStr) {
		if (mComprehensiveObjectId == null
				|| mComprehensiveObjectId.equals("")) {
			Log.d(TAG, "图片id有问题：" + mComprehensiveObjectId);
			return;
		}

		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("measObjectId", mComprehensiveObjectId);
		requestData.put("pictureKey", mComprehensiveObjectId);
		if (POIStr != null && !POIStr.equals("")) {
			requestData.put("poiId", POIStr);
		}
		CLog.d(TAG, "请求参数：" + requestData.toString());
		AVCloud.callFunctionInBackground("cloudSaveSharePictureKey",
				requestData, new FunctionCallback() {

					@Override
					public void done(Object object, AVException e) {
						// A fresh Message for each reply, sent whether the call succeeded or
						// failed.
						Message msg = new Message();
						if (e == null) {
							msg.what = UtilConstants.UPLOAD_PICTURE_KEY_POI_SUCCESS;
							Log.d(TAG, "图片上传成功");
						} else {
							msg.what = UtilConstants.UPLOAD_PICTURE_KEY_POI_FAILED;
							msg.obj = UtilMethod.processNetException(e
									.getMessage());
							Log.d(TAG, "图片上传shibai " + e.getMessage());
						}
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Queries the "allMeas" class for objects whose user pointer is the current account, newest
	 * update first. Each object's order fields are mapped into an OrderListModel, and the list is
	 * sent as ORDER_LIST_SUCCESS.
	 */
	public void getCloudMeasureRecord() {
		String uid = BaoPlusApplication.getInstance().getmCurrentAccountUID();
		// An object holding only the id acts as a pointer, so the query compares by objectId
		// against the "user" field.
		AVObject userIdObject = new AVObject("users");
		userIdObject.setObjectId(uid);

		AVQuery<AVObject> avQuery = new AVQuery<AVObject>("allMeas");
		avQuery.whereEqualTo("user", userIdObject);
		avQuery.orderByDescending("updatedAt");
		CLog.d(TAG, "请求参数：" + avQuery.toString());
		avQuery.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> results, AVException e) {
				Message msg = new Message();
				// Null or empty results both yield ORDER_LIST_FAILED, so an empty success arrives
				// with a null obj.
				if (results != null && results.size() > 0) {
					List<OrderListModel> _listDataModel = new ArrayList<OrderListModel>();

					for (int i = 0; i < results.size(); i++) {

						OrderListModel _addressModel = new OrderListModel();
						AVObject _DataObject = results.get(i);

						int amount = _DataObject.getInt("amount");
						String channel = _DataObject.getString("channel");
						String client_ip = _DataObject.getString("client_ip");
						int qty = _DataObject.getInt("qty");
						String selectedSpec = _DataObject
								.getString("selectedSpec");
						String selectedSpecImageUrl = _DataObject
								.getString("selectedSpecImageUrl");
						String orderMaker = _DataObject.getString("orderMaker");
						String orderStatus = _DataObject
								.getString("orderStatus");
						String productName = _DataObject
								.getString("productName");
						String order_no = _DataObject.getString("order_no");

						_addressModel.setAmount(amount);
						_addressModel.setQty(qty);
						_addressModel.setChannel(channel);
						_addressModel.setClient_ip(client_ip);
						_addressModel.setProductName(productName);
						_addressModel.setSelectedSpec(selectedSpec);
						_addressModel.setOrder_no(order_no);
						_addressModel
								.setSelectedSpecImageUrl(selectedSpecImageUrl);
						_addressModel.setUserid(orderMaker);
						_addressModel.setOrderStatus(orderStatus);

						CLog.d(TAG, "_addressModel******:" + _addressModel);
						_listDataModel.add(_addressModel);
					}
					msg.what = UtilConstants.ORDER_LIST_SUCCESS;
					msg.obj = _listDataModel;
				} else {
					msg.what = UtilConstants.ORDER_LIST_FAILED;
					// 空结果时没有异常
					if (e != null) {
						msg.obj = UtilMethod.processNetException(e.getMessage());
					}
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Asks for one page of ten records at a time, with limit and skip sent as strings. A second
	 * page would pass "10" as skip.
	 */
	public void getMeasureHistory(String skipMun) {
		String uid = BaoPlusApplication.getInstance().getmCurrentAccountUID();

		Map<String, Object> requestData = new HashMap<String, Object>();

		requestData.put("userid", uid);
		requestData.put("limit", "10");
		requestData.put("skip", skipMun);

		CLog.d(TAG, "请求参数：" + requestData.toString());
		AVCloud.callFunctionInBackground("getMeasureHistory", requestData,
				new FunctionCallback() {

					@Override
					public void done(Object result, AVException error) {
						Message msg = new Message();
						if (error == null) {
							// 查询成功
							ArrayList<Map<String, Object>> _arrayString = (ArrayList<Map<String, Object>>) result;
							CLog.d(TAG, " _arrayString:" + _arrayString);

							List<HistoryDataModel> mListHistory = new ArrayList<HistoryDataModel>();
							for (int i = 0; i < _arrayString.size(); i++) {
								HistoryDataModel historyDataModel = new HistoryDataModel();
								Map<String, Object> _map = _arrayString.get(i);

								// The server time string is parsed by Joda DateTime, shifted to
								// the device's default zone, and reformatted into the same pattern
								// the upload methods parse.
								String measuring_time_long = (String) _map
										.get("measuring_time");
								DateTime mDateTime = new DateTime(
										measuring_time_long,
										DateTimeZone.getDefault());
								String measuring_time = mDateTime
										.toString("yyyy年MM月dd日 HH时mm分ss秒");

								// 关联 id 测量id
								String allmeas_id = (String) _map
										.get("objectId");
								String measure_type = (String) _map
										.get("measure_type");
								// These flags are unboxed directly from the map, so each record
								// must carry all three as Booleans.
								boolean shared = (Boolean) _map.get("shared");
								boolean weiboShare = (Boolean) _map
										.get("weiboShare");
								boolean wxTimeLineShare = (Boolean) _map
										.get("wxTimeLineShare");
								String shared_picture_url = (String) _map
										.get("shared_picture_url");

								historyDataModel.setObjectId(allmeas_id);
								historyDataModel
										.setMeasuring_time(measuring_time);
								historyDataModel.setMeasure_type(measure_type);
								historyDataModel.setShared(shared);
								historyDataModel
										.setShared_picture_url(shared_picture_url);
								historyDataModel.setWeiboShare(weiboShare);
								historyDataModel
										.setWxTimeLineShare(wxTimeLineShare);

								// contains matches both "comprehensive" and "comprehensive3G". The
								// inner equals checks then pick the plain pm field or the four 3G
								// fields.
								if (measure_type.contains("comprehensive")) {
									// Each sensor value stays -255 when its key is absent from the
									// record.
									int temperature = -255; // 温度
									int humidity = -255; // 湿度
									int noise = -255; // 噪音
									int pm = -255; // pm
									int ch2o = -255; // 甲醛
									int tvoc3G = -255; // tvoc
									int eco2 = -255; // eco2
									int pm25 = -255; // pm2.5
									int pm10 = -255; // pm10
									
									String measuring_location_province = (String) _map
											.get("measuring_location_province");
									String measuring_location_city = (String) _map
											.get("measuring_location_city");
									String measuring_location_district = (String) _map
											.get("measuring_location_district");
									String measuring_location_street = (String) _map
											.get("measuring_location_street");
									String measuring_location_street_number = (String) _map
											.get("measuring_location_street_number");

									if (_map.get("temperature") != null) {
										temperature = (Integer) _map
												.get("temperature");
									}
									// Humidity may arrive as an Integer or a BigDecimal. The cast
									// failure falls back to BigDecimal and truncates, for example
									// 45.7 becomes 45.
									if (_map.get("humidity") != null) {
										try {
											humidity = (Integer) _map
													.get("humidity");
										} catch (Exception e) {
											e.printStackTrace();
											BigDecimal bigDecimal = (BigDecimal) _map
													.get("humidity");
											humidity = bigDecimal.intValue();
										}

									}
									if (_map.get("noise") != null) {
										noise = (Integer) _map.get("noise");
									}
									if (measure_type.equals("comprehensive")) {
										if (_map.get("pm") != null) {
											pm = (Integer) _map.get("pm");
										}
									} else if (measure_type
											.equals("comprehensive3G")) {
										if (_map.get("pm25") != null) { // 综合的3g多pm2.5以及pm10数据
											pm25 = (Integer) _map.get("pm25");
										}
										if (_map.get("pm10") != null) {
											pm10 = (Integer) _map.get("pm10");
										}
										if (_map.get("tvoc3G") != null) {
											tvoc3G = (Integer) _map
													.get("tvoc3G");
										}
										if (_map.get("eco2") != null) {
											eco2 = (Integer) _map.get("eco2");
										}
									}
									if (_map.get("ch2o") != null) {
										ch2o = (Integer) _map.get("ch2o");
									}

									// Weather temperature, humidity and AQI default to 0 when
									// absent, whereas the air PM values default to -255 like the
									// sensor values.
									int weather_temp = 0;
									int weather_humidity = 0;
									int air_pm25 = -255;
									int air_pm10 = -255;
									String weather_text = null;
									String weather_code = null;
									int weather_code_int = 0;
									int air_aqi = 0;

									if (_map.get("weather_temp") != null) {
										weather_temp = (Integer) _map
												.get("weather_temp");
									}
									if (_map.get("weather_humidity") != null) {
										weather_humidity = (Integer) _map
												.get("weather_humidity");
									}
									if (_map.get("air_pm25") != null) {
										air_pm25 = (Integer) _map
												.get("air_pm25");
									}
									if (_map.get("air_pm10") != null) {
										air_pm10 = (Integer) _map
												.get("air_pm10");
									}
									weather_text = (String) _map
											.get("weather_text");
									weather_code = (String) _map
											.get("weather_code");
									// A null or non-numeric weather code leaves weather_code_int
									// at 0, so the model receives "0".
									try {
										weather_code_int = Integer
												.parseInt(weather_code);
									} catch (Exception e) {
										e.printStackTrace();
									}

									if (_map.get("air_aqi") != null) {
										air_aqi = (Integer) _map.get("air_aqi");

									}
									// Appending an empty string turns an absent description into
									// the text "null" rather than a null reference.
									String air_description = _map
											.get("air_description") + "";

									// POI name and address are set only when the key exists, so
									// records without them leave the model fields untouched.
									if (_map.containsKey("poiName")) {
										String poiName = (String) _map
												.get("poiName");
										historyDataModel.setPoiName(poiName);
									}
									if (_map.containsKey("poiAddress")) {
										String poiAddress = (String) _map
												.get("poiAddress");
										historyDataModel
												.setPoiAddress(poiAddress);
									}
									historyDataModel
											.setWeather_temp(weather_temp);
									historyDataModel
											.setWeather_humidity(weather_humidity);
									historyDataModel
											.setWeather_text(weather_text);
									historyDataModel
											.setWeather_code(weather_code_int
													+ "");
									historyDataModel.setAir_aqi(air_aqi);
									historyDataModel.setAir_pm25(air_pm25);
									historyDataModel.setAir_pm10(air_pm10);
									historyDataModel
											.setAir_description(air_description);

									historyDataModel
											.setMeasuring_location_province(measuring_location_province);
									historyDataModel
											.setMeasuring_location_city(measuring_location_city);
									historyDataModel
											.setMeasuring_location_district(measuring_location_district);
									historyDataModel
											.setMeasuring_location_street(measuring_location_street);
									historyDataModel
											.setMeasuring_location_street_number(measuring_location_street_number);
									historyDataModel
											.setTemperature(temperature);
									historyDataModel.setHumidity(humidity);
									historyDataModel.setNoise(noise);
									historyDataModel.setPm(pm);
									historyDataModel.setCh2o(ch2o);
									historyDataModel.setPm10(pm10);
									historyDataModel.setPm25(pm25);
									historyDataModel.setEco2(eco2);
									historyDataModel.setTvoc3G(tvoc3G);
								} else if (measure_type.equals("ch2o")) {
									int maxCh2oResult = 0;
									try {
										maxCh2oResult = (Integer) _map
												.get("maxCh2oResult");
									} catch (Exception e) {
									}
									int ch2oMeasureDuration = (Integer) _map
											.get("ch2oMeasureDuration");
									ArrayList<Object> ch2oResults = (ArrayList<Object>) _map
											.get("ch2oResults");

									historyDataModel
											.setMaxCh2oResult(maxCh2oResult);
									historyDataModel
											.setCh2oMeasureDuration(ch2oMeasureDuration);
									historyDataModel.setCh2oResults(ch2oResults);
								}
								CLog.d(TAG, "历史数据:"
										+ historyDataModel.toString());
								mListHistory.add(historyDataModel);
							}
							// Sent even when the page is empty, so an empty list with the success
							// code marks the end of the history.
							msg.what = UtilConstants.REQUEST_HISTORY_DATA_SUCCESS;
							msg.obj = mListHistory;
						} else {
							msg.what = UtilConstants.REQUEST_HISTORY_DATA_FAILED;
							msg.obj = UtilMethod.processNetException(error
									.getMessage());
							Log.d(TAG, "历史数据返回失败" + error.getMessage());
						}
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * Requests the current account's statistics and passes the result, cast to a map from String
	 * to Integer, as TOTAL_SHARE_SUCCESS. On failure it passes the processed error text as
	 * TOTAL_SHARE_FAILED.
	 */
	public void getMeasureHistoryStat() {
		String uid = BaoPlusApplication.getInstance().getmCurrentAccountUID();

		Map<String, Object> requestData = new HashMap<String, Object>();

		requestData.put("userid", uid);

		CLog.d(TAG, "请求参数：" + requestData.toString());
		AVCloud.callFunctionInBackground("getMeasureHistoryStat", requestData,
				new FunctionCallback() {
					@Override
					public void done(Object result, AVException e) {
						Message msg = new Message();
						CLog.d(TAG, "_arrayString:" + result);
						if (e == null) {
							// 查询成功
							Map<String, Integer> _map = (Map<String, Integer>) result;
							msg.what = UtilConstants.TOTAL_SHARE_SUCCESS;
							msg.obj = _map;
						} else {
							msg.what = UtilConstants.TOTAL_SHARE_FAILED;
							msg.obj = UtilMethod.processNetException(e
									.getMessage());
						}
						mHandler.sendMessage(msg);
					}
				});
	}

}
