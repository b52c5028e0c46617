/*
 * Wraps LeanCloud cloud functions for a user's cloud storage places: listing them, creating one
 * with location, time zone and weather city, binding or checking a device as its data source,
 * looking up names by ID, plus a weather-city lookup by coordinates and a firmware update query.
 * Each method puts its arguments into a map under the key names the server expects, logs them and
 * calls the function in the background. The callback posts one Message to the handler given to the
 * constructor, with a success or failure code in what. On success obj holds the raw reply or a
 * parsed WifiModel or list of them; on failure it holds the text from
 * UtilMethod.processNetException.
 */
package com.raltelio.ck2bao.android.leancloud;

import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.raltelio.ck2bao.android.model.WifiModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.util.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 在LeanCloud中，进行云存储的处理逻辑。
 *
 * 这里直接通过调用LeanCloud后台的Function来执行相关的逻辑操作。
 */
public class LeanCloudCloudStorage {
    private String TAG = this.getClass().getSimpleName();

    /**
     * Set once by the constructor and used by every callback; unlike the order class, each
     * instance has its own handler.
     */
    private Handler mHandler;

    public LeanCloudCloudStorage(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * 根据用户身份，获取其所有的云存储列表
     */
    public void listCloudStorage(String mCurrentAccountUID) {
        Map<String, Object> params = new HashMap<>();
        // The account UID goes under userid, the key the other storage functions here also use for
        // the account.
        params.put("userid", mCurrentAccountUID);
        CLog.d(TAG, "请求参数：" + params.toString());

        AVCloud.callFunctionInBackground("listCloudStorage", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                Message msg = new Message();
                if (e == null) {
                    ArrayList<WifiModel> list = new ArrayList<WifiModel>();
                    // The reply must be a list of maps. An empty list still posts
                    // MSG_GET_CLOUD_FILE_LIST_SUCCESS with an empty list.
                    ArrayList<Object> _arrayString = (ArrayList<Object>) object;
                    CLog.d(TAG, "返回 云端列表：" + object);
                    for (int i = 0; i < _arrayString.size(); i++) {
                        Map<String, Object> map = (Map<String, Object>) _arrayString.get(i);
                        WifiModel myC = new WifiModel();
                        // Each key is read only when present, so a missing id, name or
                        // dataSourceSN leaves that WifiModel field unset. Example: an item with id
                        // p1 and name Home gives place ID p1, file name Home and no device SN.
                        if (map.containsKey("id")) {
                            String id = (String) map.get("id");
                            myC.setmPlaceID(id);
                        }
                        if (map.containsKey("name")) {
                            String cloudFileName = (String) map.get("name");
                            myC.setmCloudFileName(cloudFileName);
                        }
                        if (map.containsKey("dataSourceSN")) {
                            String sn = (String) map.get("dataSourceSN");
                            myC.setmDeviceSN(sn);
                        }
                        list.add(myC);
                    }
                    msg.what = UtilConstants.MSG_GET_CLOUD_FILE_LIST_SUCCESS;
                    msg.obj = list;
                } else {
                    msg.what = UtilConstants.MSG_GET_CLOUD_FILE_LIST_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 从云端获取某个位置的天气城市信息
     */
    public void getWeatherCityFromGeoLocation(double mCurrentLongitude, double mCurrentLatitude) {
        Map<String, Object> map = new HashMap<>();
        map.put("longitude", mCurrentLongitude);
        map.put("latitude", mCurrentLatitude);
        // coordtype is always this fixed value, so the longitude and latitude passed in must
        // already be in that system.
        map.put("coordtype", "bd09ll");
        CLog.d(TAG, "请求参数：" + map.toString());

        /*这里的经纬度是百度坐标（bd09ll）*/
        AVCloud.callFunctionInBackground("getWeatherCityFromGeoLocation", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                Message msg = new Message();
                if (e == null) {
                    /*分析得到的城市信息*/
                    CLog.d(TAG, "返回某个位置的天气城市信息:" + object);
                    // The reply is a single map, not a list. Its id becomes the city ID and city
                    // becomes the city name, each set only when the key is present.
                    Map<String, Object> map = (Map<String, Object>) object;
                    WifiModel myC = new WifiModel();
                    if (map.containsKey("id"))
                    {
                        String id = (String) map.get("id");//获取city id
                        myC.setmCityID(id);
                    }
                    if (map.containsKey("city")) {
                        String city = (String) map.get("city");
                        myC.setmCityName(city);
                    }
                    msg.what = UtilConstants.MSG_GET_WEATHERCITY_INFO_SUCCESS;
                    msg.obj = myC;
                } else {
                    msg.what = UtilConstants.MSG_GET_WEATHERCITY_INFO_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    //在云端创建云存储
    public void createCloudStorage(WifiModel myCurrentCloud, String mCurrentAccountUID, double mCurrentLongitude, double mCurrentLatitude, int objectTimeZone/*时区*/) {
        // A null model returns before any request is made, so the handler gets no message at all
        // in that case.
        if (null == myCurrentCloud) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        //CloudStorage Field
        map.put("name", myCurrentCloud.getmCloudFileName());
        // Keys are grouped as the server's storage record, position, time zone and weather parts;
        // lon and lat are sent as raw doubles.
        map.put("userid", mCurrentAccountUID);
        map.put("dataSourceSN", myCurrentCloud.getmDeviceSN());
        //baiduPosition
        map.put("lon", mCurrentLongitude);//设置经度
        map.put("lat", mCurrentLatitude);//设置纬度
        //time zone
        map.put("gmtOffset", objectTimeZone);
        //weather
        map.put("weatherCityName", myCurrentCloud.getmCityName());//设置城市名字
        map.put("weatherCityCode", myCurrentCloud.getmCityID());//设置城市Code
        CLog.d(TAG, "请求参数：" + map.toString());

        AVCloud.callFunctionInBackground("createCloudStorage", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                Message msg = new Message();
                if (e == null) {
                    msg.what = UtilConstants.MSG_GET_CREATE_CLOUD_STORAGE_SUCCESS;
                    msg.obj = object;
                } else {
                    msg.what = UtilConstants.MSG_GET_CREATE_CLOUD_STORAGE_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    //云端 将设备 与 云存储绑定
    public void assignCloudStorageDataSource(String cloudStorageID, String mCurrentAccountUID, String boundDeviceSN) {
        Map<String, Object> map = new HashMap<>();
        // The storage ID is sent as placeid, the same three keys checkCloudStorageDataSource
        // sends.
        map.put("placeid", cloudStorageID);
        map.put("userid", mCurrentAccountUID);
        map.put("dataSourceSN", boundDeviceSN);
        CLog.d(TAG, "请求参数：" + map.toString());

        AVCloud.callFunctionInBackground("assignCloudStorageDataSource", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                Message msg = new Message();
                // Logged before the error check, so a failed call logs whatever object the
                // callback received.
                CLog.d(TAG, "请求返回：" + object);
                if (e == null) {
                    msg.what = UtilConstants.MSG_SET_NEW_DATA_SOURCE_SUCCESS;
                    msg.obj = object;
                } else {
                    msg.what = UtilConstants.MSG_SET_NEW_DATA_SOURCE_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    //根据云存储id获取云存储名称
    public void getCloudStorageNames(JSONArray cloudStorageIDList) {
        Map<String, Object> map = new HashMap<>();
        // The JSONArray goes into the map as one value holding every requested ID.
        map.put("placeids", cloudStorageIDList);//这里是所有的id号
        CLog.d(TAG, "请求参数：" + map.toString());

        AVCloud.callFunctionInBackground("getCloudStorageNames", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                Message msg = new Message();
                if (e == null) {
                    CLog.d(TAG, "请求返回：" + object.toString());
                    ArrayList<WifiModel> list = new ArrayList<WifiModel>();
                    // Reply items carry the ID under placeid rather than the id key
                    // listCloudStorage reads, so the two methods fill setmPlaceID from different
                    // keys.
                    ArrayList<Object> _arrayMap = (ArrayList<Object>) object;
                    for (int k = 0; k < _arrayMap.size(); k++) {
                        Map<String, Object> map = (Map<String, Object>) _arrayMap.get(k);
                        WifiModel wifi = new WifiModel();
                        if (map.containsKey("placeid"))
                        {
                            String id = (String) map.get("placeid");
                            wifi.setmPlaceID(id);
                        }
                        if (map.containsKey("name")) {
                            String cloudStorageName = (String) map.get("name");
                            wifi.setmCloudFileName(cloudStorageName);
                        }
                        list.add(wifi);
                    }
                    msg.what = UtilConstants.MSG_GET_CLOUD_STORAGE_NAMES_SUCCESS;
                    msg.obj = list;
                } else {
                    msg.what = UtilConstants.MSG_GET_CLOUD_STORAGE_NAMES_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The scanned value is sent as dataSourceSN, and the reply is posted raw in obj for the
     * handler to interpret.
     */
    public void checkCloudStorageDataSource(String placeID, String mCurrentAccountUID, String mScanedMac) {
        Map<String, Object> map = new HashMap<>();
        map.put("placeid", placeID);
        map.put("userid", mCurrentAccountUID);
        map.put("dataSourceSN", mScanedMac);
        CLog.d(TAG, "请求参数：" + map.toString());
        AVCloud.callFunctionInBackground("checkCloudStorageDataSource", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                Message msg = new Message();
                if (e == null) {
                    msg.what = UtilConstants.MSG_CHECK_CLOUD_SOURCE_SUCCESS;
                    msg.obj = object;
                    CLog.d(TAG, "数据返回：" + msg.obj);
                } else {
                    msg.what = UtilConstants.MSG_CHECK_CLOUD_SOURCE_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    //获取设备固件更新信息
    public void getFwUpdateInfo(String mCurrentAccountUID, String mCurrentSn) {
        // The firmware reply is not parsed here; it goes to the handler unchanged in obj.
        Map<String, Object> map = new HashMap<>();
        map.put("userid", mCurrentAccountUID);
        map.put("dataSourceSN", mCurrentSn);
        CLog.d(TAG, "请求参数：" + map.toString());
        AVCloud.callFunctionInBackground("getFwUpdateInfo", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                Message msg = new Message();
                if (e == null) {
                    msg.what = UtilConstants.MSG_GET_FIRMWEAR_VERSION_SUCCESS;
                    msg.obj = object;
                    CLog.d(TAG, "数据返回：" + msg.obj);
                } else {
                    msg.what = UtilConstants.MSG_GET_FIRMWEAR_VERSION_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }
                mHandler.sendMessage(msg);
            }
        });
    }
}
