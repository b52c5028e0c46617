/*
 * Fetches weather and air-quality data for a coordinate from a LeanCloud cloud function and stores
 * it in the local database. getWetherFromCloud starts the call. On success, processResult parses
 * the reply's toString text into key/value pairs, fills a BeanSQL_Wether_Data and saves it, then
 * posts what 3; failures post what 4. The static helpers work on their own: transStringToMap
 * parses a delimited string, put appends text to a file, updateTime turns the stored yyyy-M-d
 * HH:mm:ss time into a relative label, and getWetherImageID maps the stored weather code to a
 * drawable.
 */
package com.raltelio.ck2bao.android.leancloud;

import android.os.Handler;
import android.os.Message;

import cn.com.util.UtilTime;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.welsavik.health.sql.bean.BeanSQL_Wether_Data;
import com.welsavik.health.sql.engine.MethodDB_WetherData;
import com.welsavik.health.util.CLog;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 云端操作类：包括如下的操作,在云端 Lean Cloud 直接操作，执行函数，然后在回调函数中传递执行的结果到主进程
 * 
 * 1. 获取天气数据(气象 ICON，温度，湿度 等信息) 2. 获取空气质量
 * 
 */
public class OperationLeanCloud {
	// ===================================
	// 全局变量
	// ===================================
	// 调试TAG
	private String TAG = getClass().getSimpleName();
	// 主线程 Handler
	private Handler mHandler;

	/**
	 * The handler receives only what codes 3 and 4, with no obj, from the weather request.
	 */
	public OperationLeanCloud(Handler _handler) {
		super();
		mHandler = _handler;
	}

	public String mUpdateTime;
	public String mSource;
	public String mLeve;
	public String mCondition;
	public String mTem;
	public String mHumi;
	public String mAqi;

	// ===================================
	// 获取天气数据：代码如下
	// ===================================
	/**
	 * 云端调用获取气象数据
	 * 
	 * @param _lat
	 *            纬度
	 * @param _lon
	 *            经度
	 */
	public void getWetherFromCloud(double _lat, double _lon) {
		Map _params = new HashMap();
		_params.put("longitude", _lon);
		_params.put("latitude", _lat);
		// The coordinate type string is fixed, so callers must pass coordinates in that system.
		_params.put("coordtype","bd09ll");

		CLog.d(TAG, "请求参数：" + _params.toString());

		AVCloud.callFunctionInBackground(
				"getSinaWeatherDataFromGeoLocation", _params,
				new FunctionCallback() {
					@Override
					public void done(Object _object, AVException _exception) {

						if (_exception == null) {
							// Nothing is sent here on success. processResult sends 3 only after
							// saving. If parsing or saving throws, the handler gets 4 instead.
							processResult(_object);
						} else {
							Message _msg = new Message();
							CLog.d(TAG, " 获取外部天气数据 失败："
									+ _exception.getMessage());
							// Failure posts what 4 with no obj; the exception message is only
							// logged.
							_msg.what = 4;
							mHandler.sendMessage(_msg);
						}
					}
				});
	}

	/**
	 * 反序列化，将字符串转为Map
	 */
	public static Map transStringToMap(String mapString) {
		Map map = new HashMap();
		java.util.StringTokenizer items;
		// Splits first on "=", then each piece on ","; a piece's first token is the key and its
		// second the value. For "k1,v1=k2", k1 maps to v1 and k2 maps to null. StringTokenizer
		// skips empty tokens, and an empty input gives an empty map.
		for (StringTokenizer entrys = new StringTokenizer(mapString, "="); entrys
				.hasMoreTokens(); map.put(items.nextToken(),
				items.hasMoreTokens() ? items.nextToken() : null))
			items = new StringTokenizer(entrys.nextToken(), ",");

		return map;
	}

	/**
	 * 永久存储天气数据
	 * 
	 * @param weatherData
	 *            云端返回的天气数据，形如 {key=value, ...}
	 */
	private void processResult(Object weatherData) {
		// Stays empty and is only used at the air_source fallback, so a missing air_source is
		// stored as "".
		String result = "";
		// For a null or empty-string result, nothing is saved and no message at all reaches the
		// handler.
		if (weatherData != null) {
			if (!weatherData.equals("")) {
				CLog.i(TAG, " arg0: " + weatherData.toString());

				Map _json_map = new HashMap();
				try {
					String _return_string = weatherData.toString();

					// Drops the first and last character, which are the braces of a Map toString.
					// "{weather_temp=25, air_aqi=80}" becomes pairs whose keys are trimmed to
					// "weather_temp" and "air_aqi"; values are not trimmed.
					String _msg_content = _return_string.substring(1,
							_return_string.length() - 1);
					String[] _keys = _msg_content.split(",");

					for (int _i = 0; _i < _keys.length; _i++) {
						String[] _sub_keys = _keys[_i].split("=");
						// A value containing "=" splits into more than two parts and is dropped. A
						// value containing "," splits into pieces that are stored as extra keys.
						if (_sub_keys.length == 2) {
							_json_map.put(_sub_keys[0].trim(), _sub_keys[1]);
						} else if (_sub_keys.length == 1) {
							// "k=" splits to ["k"] because split drops trailing empty strings, so
							// the key is stored with value "0".
							_json_map.put(_sub_keys[0].trim(), "0");
						}
					}
					// 获取外部天气数据 ------ 开始
					String city_name = (String) _json_map.get("city_name");
					String weather_humidity = (String) _json_map
							.get("weather_humidity");
					String weather_temp = (String) _json_map.get("weather_temp");
					String air_level = (String) _json_map.get("air_level");
					String weather_wind = (String) _json_map.get("weather_wind");
					String air_source = (String) _json_map.get("air_source");
					String air_pollutant = (String) _json_map
							.get("air_pollutant");
					String air_description = (String) _json_map
							.get("air_description");
					String air_aqi = (String) _json_map.get("air_aqi");
					String air_so2 = (String) _json_map.get("air_so2");
					String weather_text = (String) _json_map.get("weather_text");
					String air_pm25 = (String) _json_map.get("air_pm25");
					// The value read here is replaced right after by the device's current time, in
					// the same yyyy-M-d HH:mm:ss format that updateTime parses.
					String air_time = (String) _json_map.get("air_time");

					// 更新时间使用本地当前时间
					air_time = UtilTime
							.getCurrentTime("yyyy-M-d HH:mm:ss");

					String air_no2 = (String) _json_map.get("air_no2");
					String air_pm10 = (String) _json_map.get("air_pm10");
					String weather_code = (String) _json_map.get("weather_code");

					// 填充到数据库中

					BeanSQL_Wether_Data wetherData = new BeanSQL_Wether_Data();
					// Absent fields default to 0. pm10 and pm25 start at -255 so that a missing or
					// unparsable reading can be told apart from zero.
					int _air_aqi = 0;
					int _air_level = 0;
					int _air_no2 = 0;
					int _air_pm10 = -255;

					int _air_pm25 = -255;

					int _weather_humidity = 0;

					int _weather_temp = 0;

					int _air_so2 = 0;

					int _weather_img = 0;

					// These parses have no local catch. A value like "25.5" throws
					// NumberFormatException into the outer catch, which saves nothing and posts 4.
					if (air_aqi != null && !air_aqi.equals("")) {
						_air_aqi = Integer.parseInt(air_aqi);
					}
					if (air_level != null && !air_level.equals("")) {
						_air_level = Integer.parseInt(air_level);
					}
					if (air_no2 != null && !air_no2.equals("")) {
						_air_no2 = Integer.parseInt(air_no2);
					}
					if (air_pm10 != null && !air_pm10.equals("")) {
						try {
							_air_pm10 = Integer.parseInt(air_pm10);
						} catch (Exception e) {
							// A non-integer pm10 keeps the -255 sentinel instead of failing the
							// whole save.
							_air_pm10= -255;
						}
					}

					if (air_pm25 != null && !air_pm25.equals("")) {
						try {
							// On a bad pm25 value the empty catch leaves the -255 default in
							// place.
							_air_pm25 = Integer.parseInt(air_pm25);
						} catch (Exception e) {
							
						}
					}

					if (weather_humidity != null && !weather_humidity.equals("")) {
						_weather_humidity = Integer.parseInt(weather_humidity);
					}
					
					if (weather_temp != null && !weather_temp.equals("")) {
						_weather_temp = Integer.parseInt(weather_temp);
					}
					
					if (air_so2 != null && !air_so2.equals("")) {
						_air_so2= Integer.parseInt(air_so2);
					}
					
					
					if (weather_code != null && !weather_code.equals("")) {
						// The stored weather code is what getWetherImageID later maps to a
						// drawable.
						_weather_img= Integer.parseInt(weather_code);
					}
					
					wetherData.setAir_aqi(_air_aqi);
					wetherData.setAir_level(_air_level);
					wetherData.setAir_no2(_air_no2);
					wetherData.setAir_pm10(_air_pm10);
					wetherData.setAir_pm25(_air_pm25);
					wetherData.setWeather_humidity(_weather_humidity);
					wetherData.setWeather_temp(_weather_temp);
					wetherData.setAir_so2(_air_so2);
					
					wetherData.setWether_img_id(_weather_img);
					
					wetherData.setAir_description(air_description);
					wetherData.setAir_pollutant(air_pollutant);
					wetherData.setAir_source(air_source != null ? air_source : result);
					wetherData.setAir_time(air_time);
					wetherData.setCity(city_name);
					wetherData.setWeather_text(weather_text);
					wetherData.setWeather_wind(weather_wind);
					
					// 插入到数据 ---- 结束
					MethodDB_WetherData.saveData(BaoPlusApplication
							.getInstance().getmDB(), wetherData);

					// Message 3 is posted only after saveData returns, on the database taken from
					// the BaoPlusApplication instance.
					Message _msg = new Message();
					_msg.what = 3;
					mHandler.sendMessage(_msg);

				} catch (Exception e) {
					e.printStackTrace();
					Message _msg = new Message();
					// Any exception from parsing, casting or saving ends here with what 4.
					_msg.what = 4;
					mHandler.sendMessage(_msg);
				}

			}
		}
	}

	/**
	 * 保存数据到文件
	 * 
	 * @param msg
	 * @param appName
	 */
	public static void put(String msg, String appName) {

		try {

			// The true argument opens in append mode. Text is written as UTF-8 to
			// /sdcard/<appName>.txt, and any exception is printed and swallowed, so the caller
			// gets no signal.
			FileOutputStream fout = new FileOutputStream("/sdcard/" + appName
					+ ".txt", true);
			OutputStreamWriter w = new OutputStreamWriter(fout, "UTF-8");
			w.write(msg);
			w.flush();
			w.close();
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取更新时间
	 * 
	 * @param __pub_time
	 *            发布时间，格式 yyyy-M-d HH:mm:ss
	 */
	public static String updateTime(String __pub_time) {

		String _update_time_stamp = "";
		try {
			// The pattern matches the air_time stored by processResult; a string that does not
			// parse leads to the catch, and "" is returned.
			SimpleDateFormat cache0 = new SimpleDateFormat("yyyy-M-d HH:mm:ss");

			Date pub_date = cache0.parse(__pub_time);
			Date now_date = new Date();
			long val_pub_date = pub_date.getTime();
			long val_now_date = now_date.getTime();

			// Example: published 10:00 and now 11:45 the same day gives 105 minutes, so day 0,
			// hour 1, minute 45, which yields "1小时前".
			long val_differ = val_now_date - val_pub_date;

			long val_day_differ = val_differ / (1000 * 60 * 60 * 24);

			long val_day = (val_differ / (1000 * 60 * 60 * 24));
			long val_hour_temp = (val_differ / (1000 * 60 * 60));
			long val_hour = val_hour_temp - val_day * 24;
			long val_minute_temp = (val_differ / (1000 * 60));
			long val_minute = val_minute_temp - val_day * 24 * 60 - val_hour
					* 60;

			long val_seconds = (val_differ / (1000));

			// Checks run in the order shown: more than 2 days, 1, 2, then 0. A negative
			// difference, i.e. a future time, truncates toward zero. So 10 minutes ahead gives
			// "刚刚", while 2 hours ahead matches no branch and returns "".
			if (val_day_differ > 2) {
				_update_time_stamp = "较早前";
			} else if (val_day_differ == 1) {
				_update_time_stamp = "昨天";
			} else if (val_day_differ == 2) {
				_update_time_stamp = "前天";
			} else {
				if (val_day_differ == 0) {
					// Every difference from 3 to 23 hours gets the same "3小时前" label.
					if (val_hour >= 3) {
						_update_time_stamp = "3小时前";
					} else if (val_hour == 2) {
						_update_time_stamp = "2小时前";
					} else if (val_hour == 1) {
						_update_time_stamp = "1小时前";
					} else if (val_hour == 0) {
						// Under an hour, up to 30 minutes gives "刚刚" (20 minutes, for example); 31
						// to 59 minutes gives "半小时前".
						if (val_minute <= 30) {
							_update_time_stamp = "刚刚";
						} else {
							_update_time_stamp = "半小时前";
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return _update_time_stamp;
	}

	/**
	 * 获取图标ID
	 * 
	 * @param code
	 * @return
	 */
	public static int getWetherImageID(int code) {
		// The initial value is always overwritten, because the default case covers every code not
		// listed; unknown codes get img_qing.
		int resID =R.drawable.img_baoxue;
		switch (code) {
		case 1:
			resID = R.drawable.img_duoyun;
			break;
		case 2:
			resID = R.drawable.img_yin;
			break;
		case 3:
			resID = R.drawable.img_zhenyu;
			break;
		case 4:
			resID = R.drawable.img_leizhenyu;
			break;
		case 5:
			resID = R.drawable.img_lzybbb;
			break;
		case 6:
			resID = R.drawable.img_yujiaxue;
			break;
		case 7:
			resID = R.drawable.img_xiaoyu;
			break;
		case 9:
		case 22:
			// Paired case labels share one drawable, so two codes give the same icon.
			resID = R.drawable.img_dayu;
			break;
		case 8:
		case 21:
			resID = R.drawable.img_zhongyu;
			break;
		case 10:
		case 23:
			resID = R.drawable.img_baoyu;
			break;
		case 11:
		case 24:
			resID = R.drawable.img_dabaoyu;
			break;
		case 12:
		case 25:
			resID = R.drawable.img_tedabaoyu;
			break;
		case 13:
			resID = R.drawable.img_zhenxue;
			break;
		case 14:
			resID = R.drawable.img_xiaoxue;
			break;
		case 15:
		case 26:
			resID = R.drawable.img_zhongxue;
			break;
		case 16:
		case 27:
			resID = R.drawable.img_daxue;
			break;
		case 17:
		case 28:
			resID = R.drawable.img_baoxue;
			break;
		case 18:
			resID = R.drawable.img_wu;
			break;
		case 19:
			resID = R.drawable.img_dongyu;
			break;
		case 20:
			resID = R.drawable.img_shachenbao;
			break;
		case 29:
			resID = R.drawable.img_fuchen;
			break;
		case 30:
			resID = R.drawable.img_yangsha;
			break;
		case 31:
			resID = R.drawable.img_qiangshachenbao;
			break;
		// 53 is the only code above 31 with its own drawable.
		case 53:
			resID = R.drawable.img_mai;
			break;
		default:
			resID = R.drawable.img_qing;
			break;
		}
		return resID;
	}

}
