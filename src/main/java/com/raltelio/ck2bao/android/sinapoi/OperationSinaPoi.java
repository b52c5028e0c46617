/*
 * Builds signed GET requests to a remote weather and place-search web service and runs each one on
 * its own background thread through one shared pooled HttpClient. Every request method stamps
 * mTimestamp, joins its parameters with poi_key and poi_secret into one string, MD5-hashes that
 * string into the "sign" parameter, URL-encodes the query and starts a thread. JsonParser receives
 * the responses, and some methods then post a message to the Handler set by setmHandler, so that
 * setter must be called before getCityCode, saveCityCodeToDB or getCondition. put appends text to
 * a file, and updateTime turns a server timestamp into a label for how old it is.
 */
package com.raltelio.ck2bao.android.sinapoi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.JsonParser;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * getInstance creates one instance and hands it to every caller, so the coordinates, handler and
 * timestamp below are shared by all of them.
 */
public class OperationSinaPoi {
	private String TAG = OperationSinaPoi.class.getSimpleName();
	/**
	 * Default latitude and longitude that getSinaPOI sends until setmLat and setmLong replace
	 * them; they go verbatim into both the signed text and the query.
	 */
	private String mLat = "39.9847";
	private String mLong = "116.375";
	/**
	 * Each request method overwrites this just before signing. The thread only sees the
	 * already-encoded query string, so a later call that changes this field does not alter a
	 * request already in flight.
	 */
	private String mTimestamp = "";
	// ====================================
	private String mUrlCityList = "http://api.forecast.sina.cn/city/citylist.json";
	/**
	 * Base endpoints. The path part of each is also typed out by hand in the signed text of the
	 * matching method, so changing one means changing both.
	 */
	private String mCityWether = "http://api.forecast.sina.cn/weather/condition.json";
	private String mGetJsonUrl = "http://api.forecast.sina.cn/air_quality/get.json";
	private String mUrlpostTest = "http://tqt.weibo.cn/2/place/nearby/pois.php";
	// ======================================

	private HttpClient mHttpClient = createHttpClient();

	/**
	 * A throwaway default client supplies the params and the scheme registry. These are wrapped in
	 * a ThreadSafeClientConnManager so the single mHttpClient can serve the several request
	 * threads that may run at once.
	 */
	private static HttpClient createHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, client.getConnectionManager()
				.getSchemeRegistry()), params);
	}
	private Handler mHandler;
	/**
	 * Message.what codes posted to mHandler. getCityCode sends 1 with the city code in obj, and
	 * getCondition sends 2 with the requested city code in obj.
	 */
	public static final int REQUEST_CITY_CODE_SUCCESS = 1;
	public static final int REQUEST_AIR_CONDITION_SUCCESS = 2;
	public static final int REQUEST_AIR_QUALITY_SUCCESS = 3;
	public static final int REQUEST_AIR_QUALITY_FAILED = 4;
	private static OperationSinaPoi mOperationSinaPoi;

	public String mSource;
	public String mUpdateTime;
	public String mAqi;
	public String mLeve;
	public String mTem;
	public String mHumi;
	public String mCondition;
	/**
	 * Public static and read on every request, so assigning new values before a call changes both
	 * the api_key parameter and the signature.
	 */
	public static String poi_key = "YOUR_POI_KEY";
	public static String poi_secret = "YOUR_POI_SECRET";

	public static OperationSinaPoi getInstance() {
		// Creates the instance on the first call and returns that same instance afterwards.
		if (mOperationSinaPoi == null) {
			mOperationSinaPoi = new OperationSinaPoi();
		}
		return mOperationSinaPoi;
	}

	public void setmLat(String mLat) {
		this.mLat = mLat;
	}

	public void setmLong(String mLong) {
		this.mLong = mLong;
	}

	public void setmHandler(Handler handler) {
		this.mHandler = handler;
	}

	/*******************************************************
	 * ===============地区范围内POI信息===============
	 */
	public void getSinaPOI(String poiTitle) {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		// Stripping the space from the formatted local time gives text shaped like
		// yyyy-MM-ddHH:mm:ss. That text is both signed and sent as timestamp.
		mTimestamp = dateString.replace(" ", "");

		// Lists the parameters in alphabetical key order, joined by &, with raw unencoded values,
		// then appends poi_secret with no separator. Unlike the other requests, it has no path
		// prefix. Its MD5 hex becomes the sign parameter, so these values must match the ones
		// added to params below.
		String checkString = "api_key=" + poi_key + "&lat=" + mLat + "&long=" + mLong + "&q=" + poiTitle
				+ "&range=1000" + "&timestamp=" + mTimestamp + poi_secret;
		String md5_check = MD5(checkString);

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		BasicNameValuePair param_key = new BasicNameValuePair("api_key", poi_key);
		BasicNameValuePair param_lat = new BasicNameValuePair("lat", mLat);
		BasicNameValuePair param_long = new BasicNameValuePair("long", mLong);
		BasicNameValuePair param_poiTitle = new BasicNameValuePair("q", poiTitle);
		BasicNameValuePair param_range = new BasicNameValuePair("range", "1000");
		BasicNameValuePair param_time = new BasicNameValuePair("timestamp", mTimestamp);
		BasicNameValuePair param_checksign = new BasicNameValuePair("sign", md5_check);

		params.add(param_key);
		params.add(param_lat);
		params.add(param_long);
		params.add(param_poiTitle);
		params.add(param_range);
		params.add(param_time);
		params.add(param_checksign);

		// 对参数编码
		final String param = URLEncodedUtils.format(params, "UTF-8");
		// Moves the network call off the calling thread; the new thread uses the final encoded
		// query captured above.
		new Thread() {
			public void run() {
				super.run();
				try {
					HttpGet request = new HttpGet(mUrlpostTest + "?" + param);
					HttpResponse response = mHttpClient.execute(request);
					Log.i(TAG, "resCode = " + response.getStatusLine().getStatusCode());
					// Reads and parses only a 200 body. Otherwise it consumes the entity so the
					// connection returns to the pool. Any exception, including one from parsing,
					// is only printed.
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						Log.i(TAG, "result = " + result);
						JsonParser.parsePoiString(result);
						Log.i(TAG, "解析完毕*************************");
					} else if (response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/*******************************************************
	 * ===============保存地区信息到数据库===============
	 */
	public void saveCityCodeToDB() {
		BaoPlusSharepreference preferences = BaoPlusSharepreference.getInstance(BaoPlusApplication.getInstance()
				.getBaseContext());
		// Returns at once when the "SaveCityCode" preference is true, so no request is made.
		if (preferences.getBoolean("SaveCityCode"))
			return;
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		mTimestamp = dateString.replace(" ", "");

		// 1.接口说明
		String url = "/city/citylist.json";
		// 2.字段参数 item
		String item = "area";
		// Uses the same signing scheme as getSinaPOI but prefixed with the request path, giving
		// text like /city/citylist.jsonapi_key=...&item=area&timestamp=... followed directly by
		// the secret.
		String checkString = url + "api_key=" + poi_key + "&item=" + item + "&timestamp=" + mTimestamp + poi_secret;
		String md5_check = MD5(checkString);

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		BasicNameValuePair param_key = new BasicNameValuePair("api_key", poi_key);
		BasicNameValuePair param_lat = new BasicNameValuePair("item", item);
		BasicNameValuePair param_time = new BasicNameValuePair("timestamp", mTimestamp);
		BasicNameValuePair param_checksign = new BasicNameValuePair("sign", md5_check);

		params.add(param_key);
		params.add(param_lat);
		params.add(param_time);
		params.add(param_checksign);

		// 对参数编码
		final String param = URLEncodedUtils.format(params, "UTF-8");
		new Thread() {
			public void run() {
				try {
					HttpGet request = new HttpGet(mUrlCityList + "?" + param);
					HttpResponse response = mHttpClient.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						Log.i(TAG, "result = " + result);
						// Signals success with an empty message only; the list body is logged and
						// not passed on.
						mHandler.sendEmptyMessage(REQUEST_CITY_CODE_SUCCESS);
					} else if (response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/*******************************************************
	 * ===============行政分区===============
	 */
	public void getCityCode(final String areaName, final String cityName) {
		// 获取城市编号
		BaoPlusSharepreference preferences = BaoPlusSharepreference.getInstance(BaoPlusApplication.getInstance().getBaseContext());
		// Runs the same preference check as saveCityCodeToDB; when it is true, nothing is sent and
		// the Handler gets no message.
		final boolean b = preferences.getBoolean("SaveCityCode");
		if(b) return;
	
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		mTimestamp = dateString.replace(" ", "");

		// 1.接口说明
		String url = "/city/citylist.json";
		// 2.字段参数 item
		String item = "area";
		String checkString = url + "api_key=" + poi_key + "&item=" + item + "&timestamp=" + mTimestamp + poi_secret;
		String md5_check = MD5(checkString);

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		BasicNameValuePair param_key = new BasicNameValuePair("api_key", poi_key);
		BasicNameValuePair param_lat = new BasicNameValuePair("item", item);
		BasicNameValuePair param_time = new BasicNameValuePair("timestamp", mTimestamp);
		BasicNameValuePair param_checksign = new BasicNameValuePair("sign", md5_check);

		params.add(param_key);
		params.add(param_lat);
		params.add(param_time);
		params.add(param_checksign);

		// 对参数编码
		final String param = URLEncodedUtils.format(params, "UTF-8");
		new Thread() {
			public void run() {
				try {
					HttpGet request = new HttpGet(mUrlCityList + "?" + param);
					HttpResponse response = mHttpClient.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						Log.i(TAG, "result = " + result);
						// Appends the raw list to citylist.txt before parsing, so repeated calls
						// grow that file. JsonParser then picks the code for the given area and
						// city names, and that code reaches the Handler in msg.obj.
						put(result,"citylist");
						String cityCode = JsonParser.parseCityCodeString(result, areaName, cityName);
						Message msg = new Message();
						msg.what = REQUEST_CITY_CODE_SUCCESS;
						msg.obj = cityCode;
						mHandler.sendMessage(msg);
					} else if (response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/*******************************************************
	 * 获取当前城市空气质量
	 */
	public void getAirQuality(String cityCode) {

		/*** http://api.forecast.sina.cn/air_quality/get.json*********************/

		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		mTimestamp = dateString.replace(" ", "");

		// Signs like the citylist calls, with citycode in place of item. JsonParser receives the
		// result, and no Handler message is sent from this method.
		String url = "/air_quality/get.json";
		String checkString = url + "api_key=" + poi_key + "&citycode=" + cityCode + "&timestamp=" + mTimestamp
				+ poi_secret;
		String md5_check = MD5(checkString);

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		BasicNameValuePair param_key = new BasicNameValuePair("api_key", poi_key);
		BasicNameValuePair param_lat = new BasicNameValuePair("citycode", cityCode);
		BasicNameValuePair param_time = new BasicNameValuePair("timestamp", mTimestamp);
		BasicNameValuePair param_checksign = new BasicNameValuePair("sign", md5_check);

		params.add(param_key);
		params.add(param_lat);
		params.add(param_time);
		params.add(param_checksign);

		// 对参数编码
		final String param = URLEncodedUtils.format(params, "UTF-8");
		new Thread() {
			public void run() {
				try {
					HttpGet request = new HttpGet(mGetJsonUrl + "?" + param);
					HttpResponse response = mHttpClient.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						JsonParser.parseAirQualityString(result);
					} else if (response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Requests current weather for pCityCode, signed with the /weather/condition.json path. After
	 * parsing, it posts what 2 with the same city code in obj.
	 */
	public void getCondition(final String pCityCode) { /* *****天气状况******* */
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		mTimestamp = dateString.replace(" ", "");

		String url = "/weather/condition.json";
		String checkString = url + "api_key=" + poi_key + "&citycode=" + pCityCode + "&timestamp=" + mTimestamp
				+ poi_secret;
		String md5_check = MD5(checkString);

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		BasicNameValuePair param_key = new BasicNameValuePair("api_key", poi_key);
		BasicNameValuePair param_lat = new BasicNameValuePair("citycode", pCityCode);
		BasicNameValuePair param_time = new BasicNameValuePair("timestamp", mTimestamp);
		BasicNameValuePair param_checksign = new BasicNameValuePair("sign", md5_check);

		params.add(param_key);
		params.add(param_lat);
		params.add(param_time);
		params.add(param_checksign);

		// 对参数编码
		final String param = URLEncodedUtils.format(params, "UTF-8");
		new Thread() {
			public void run() {
				try {
					HttpGet request = new HttpGet(mCityWether + "?" + param);
					HttpResponse response = mHttpClient.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						JsonParser.parseConditionString(result);
						Message msg = new Message();
						msg.what = REQUEST_AIR_CONDITION_SUCCESS;
						msg.obj = pCityCode;
						mHandler.sendMessage(msg);
					} else if (response.getEntity() != null) {
						response.getEntity().consumeContent();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	// Appends the text to /sdcard/<fileName>.txt
	public static void put(String result,String fileName) {
        try {
            // Opens /sdcard/<fileName>.txt in append mode and writes the text as UTF-8. Failures
            // such as missing storage are printed and swallowed.
            String directory = new String("/sdcard/");
            String target = directory + fileName +".txt";
            FileOutputStream fos = new FileOutputStream(target, true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
            outputStreamWriter.write(result );
            outputStreamWriter.flush();
            outputStreamWriter.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	
	/**
	 * Hashes the default-charset bytes of s with MD5 and renders the 16-byte digest as 32
	 * lowercase hex characters; returns null if hashing throws.
	 */
	private static final String MD5(String s) {
		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			byte[] strTemp = s.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Each byte yields two digits, high nibble first. For byte 0xA3 (-93 as a signed
				// byte) the int is sign-extended, but >>> 4 followed by & 0xf keeps only the high
				// nibble 0xA, giving 'a'; & 0xf on the low nibble gives '3', so the pair is "a3".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String updateTime(String timeString) {

		long hour = 0;
		long min = 0;
		long sec = 0;
		String formatTime = "";

		try {
			// The pattern accepts one- or two-digit month and day. Elapsed time is measured
			// against now, and if parsing fails the empty string is returned.
			SimpleDateFormat dfs = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
			Date begin = dfs.parse(timeString);
			Date end = new Date();
			long between = (end.getTime() - begin.getTime());// 得到两者的毫秒数

			// Counts days as whole 24-hour spans of elapsed time, not calendar days, so a
			// timestamp 30 hours old gives days 1.
			long days = between / (24 * 60 * 60 * 1000);
			long hours = between / (60 * 60 * 1000);
			long minutes = between / (60 * 1000);
			sec = between / 1000;

			// More than two days gives "较早前" (earlier), one day gives "昨天" (yesterday) and two
			// days gives "前天" (day before yesterday). Only the same-day branch looks at hours and
			// minutes.
			if (days > 2) {
				formatTime = "较早前";
			} else if (days == 1) {

				formatTime = "昨天";
			} else if (days == 2) {

				formatTime = "前天";
			} else if (days == 0) {
				// When days is 0, hour holds whole hours and min the leftover minutes. For 90
				// minutes elapsed, hour is 1 and min is 30, giving "1小时前". For 45 minutes, hour is
				// 0 and min 45 > 30, giving "半小时前". Exactly 30 minutes gives "刚刚" (just now).
				hour = minutes / 60;
				min = minutes - 24 * 60 * days - 60 * hour;
				if (hour >= 3) {
					formatTime = "3小时前";
				} else if (hour == 2) {
					formatTime = "2小时前";
				} else if (hour == 1) {
					formatTime = "1小时前";
				} else if (hour == 0) {
					formatTime = min > 30 ? "半小时前" : "刚刚";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatTime;
	}

}
