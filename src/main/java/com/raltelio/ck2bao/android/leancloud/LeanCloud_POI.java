/*
 * Sends point-of-interest requests to three LeanCloud cloud functions and turns each reply into an
 * android.os.Message for the Handler given to the constructor. Each public method builds a
 * parameter map, logs it and starts AVCloud.callFunctionInBackground. Its anonymous
 * FunctionCallback then sets what to a UtilConstants success or failure code, and obj to the
 * payload or to the processed error text. The handler is the only state the methods share, so
 * every reply from one instance goes to the same handler.
 */
package com.raltelio.ck2bao.android.leancloud;

import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.util.CLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类包括
 * <p/>
 * 1. 百度地图检索POI 服务
 * <p/>
 * 2. 添加POI 到云端，此POI为百度之外的地址，由用户手动完成添加
 * <p/>
 * 此类中的相应函数通过 Handler 处理返回的结果 .
 */

public class LeanCloud_POI {
    /**
     * Runtime simple class name, used as the CLog tag by all three callbacks.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * 检索POI 的时候，用于返回要处理返回信息
     */
    private Handler mHandler;
    /**
     * 用户检索POI 的时候，提供的默认查询范围
     */
    public static int WITH_IN_KILOMETERS_DEFULT = 30;

    /**
     * Each callback ends by posting its Message to this handler, so it has to be set before any
     * request method runs.
     */
    public LeanCloud_POI(Handler _handler) {
        mHandler = _handler;
    }

    /**
     * 百度地图检索类地址
     *
     * @param _lat            纬度
     * @param _lon            经度
     * @param _query          查询的关键字
     * @param _page_num       页码数
     * @param lastMaxDistance 上次返回结果的最大距离
     */
    public void bdSearchPoi(double _lat, double _lon, String _query, int _page_num, int lastMaxDistance) {
        // 返回结果  what 为 261 表示成功；262 表示失败
        Map _params = new HashMap();
        /**
         *
         * 下面几个参数为传入参数
         */
        _params.put("lat", new BigDecimal(_lat));
        // Coordinates go out as BigDecimal built from a double, so the exact binary value is sent;
        // 0.1, for example, becomes a long decimal expansion rather than "0.1".
        _params.put("lon", new BigDecimal(_lon));
        // A null keyword leaves the key out of the map entirely instead of sending a null value.
        if (_query != null) {
            _params.put("keyword", _query);
        }
        _params.put("page_num", new BigDecimal(_page_num));
        _params.put("lastMaxDistance", new BigDecimal(lastMaxDistance));
        // The radius is read from the public static field on every call, so changing it affects
        // later searches from every instance.
        _params.put("withinKilometers", new BigDecimal(WITH_IN_KILOMETERS_DEFULT));

        CLog.d(TAG, "请求参数  _params：" + _params);

        AVCloud.callFunctionInBackground("bdSearchPoi", _params, new FunctionCallback() {

            /**
             * done 成功时发送 261，失败时发送 262
             */
            @Override
            public void done(Object result, AVException avException) {
                Message msg = new Message();
                // 消息执行成功
                if (avException == null) {
                    // 消息存储列表
                    List _list = new ArrayList();
                    // 消息的信息
                    ArrayList _map_result = (ArrayList) result;

                    // A null or empty result still takes the success path and posts an empty list,
                    // not a failure.
                    if (_map_result != null && _map_result.size() > 0) {
                        for (int i = 0; i < _map_result.size(); i++) {
                            Map _map = (Map) _map_result.get(i);
                            PoiModel _poi_model = new PoiModel();
                            // 获取名称，地址
                            String _name = (String) _map.get("name");
                            String _address = (String) _map.get("address");

                            // 获取经度纬度
                            BigDecimal _lat = (BigDecimal) _map.get("lat");
                            BigDecimal _lon = (BigDecimal) _map.get("lon");

                            // 赋值给POI BEAN 实例
                            _poi_model.setName(_name);
                            _poi_model.setAddress(_address);
                            _poi_model.setLat(_lat.doubleValue());
                            _poi_model.setLon(_lon.doubleValue());

                            if (_map.containsKey("baidu_id"))
                                _poi_model.setBaidu_id((String) _map.get("baidu_id"));

                            // -255 means no lbs_id. addPoiFromBaidu checks the same value before
                            // sending lbs_id, so a model from this search can be passed back
                            // unchanged.
                            int _lbs_id = -255;

                            if (_map.containsKey("lbs_id"))
                                _lbs_id = (Integer) _map.get("lbs_id");

                            _poi_model.setLbs_id(_lbs_id);

                            /**
                             * 设置距离，云端可能返回 BigDecimal 或 Integer
                             */
                            try {
                                // The BigDecimal cast is tried first. If distance arrives as an
                                // Integer such as 1200, the ClassCastException moves to the
                                // Integer read and gives "1200". A BigDecimal 1234.7 is truncated
                                // by intValue to "1234".
                                _poi_model.setDistance(""
                                        + ((BigDecimal) _map.get("distance")).intValue());
                            } catch (Exception e) {
                                _poi_model.setDistance(""
                                        + ((Integer) _map.get("distance")).intValue());
                            }

                            _list.add(_poi_model);
                        }
                    }
                    // The list keeps the order in which the cloud function returned its entries.
                    msg.obj = _list;
                    msg.what = UtilConstants.GET_POI_LIST_SUCCESS;
                    // 消息执行失败
                } else {
                    CLog.d(TAG, "请求失败");
                    msg.what = UtilConstants.GET_POI_LIST_FAILED;
                    // obj holds whatever processNetException returns for the raw exception
                    // message.
                    msg.obj = UtilMethod.processNetException(avException.getMessage());
                }

                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 添加POI 信息添加到云端
     *
     * @param baidu_id
     * @param _poi_name
     * @param _poi_address
     * @param _lat
     * @param _lon
     * @param _id          POI的ID
     * @param _user_id     用户ID
     * @param _lbs_id
     */
    public void addPoiFromBaidu(String baidu_id, String _poi_name,
                                String _poi_address, double _lat, double _lon, String _id,
                                String _user_id, int _lbs_id) {
        // 返回结果  what 为 277 表示成功；278 表示失败
        Map _params = new HashMap();
        /**
         * 传递给云端的参数
         */
        _params.put("name", _poi_name);
        // Name and address are put in the map unconditionally, even when null.
        _params.put("address", _poi_address);

        // A null or empty id is left out, so the cloud function receives no objectId key in that
        // case.
        if (_id != null && !_id.equals("")) {
            _params.put("objectId", _id);
        }

        if (baidu_id != null && !baidu_id.equals("")) {
            _params.put("baidu_id", baidu_id);
        }

        // Same -255 sentinel that bdSearchPoi uses when the reply has no lbs_id.
        if (_lbs_id != -255) {
            _params.put("lbs_id", _lbs_id);
        }

        // userid is always present; a null user id is sent as an empty string.
        if (_user_id != null) {
            _params.put("userid", _user_id);
        } else {
            _params.put("userid", "");
        }

        // 经纬度纬度
        _params.put("lat", _lat);
        // Here lat and lon are boxed as Double, unlike the BigDecimal values sent by bdSearchPoi.
        _params.put("lon", _lon);

        // noMeasList is fixed at 1 on every call.
        _params.put("noMeasList", 1);

        CLog.d(TAG, "请求参数  _params：" + _params);

        // Success depends only on the reply map containing objectId; the error text is not
        // consulted on this path.
        AVCloud.callFunctionInBackground("bdGetPoiDetail", _params,
                new FunctionCallback() {
                    /**
                     * done 成功时发送 277，失败时发送 278
                     */
                    @Override
                    public void done(Object result, AVException e) {
                        Message msg = new Message();

                        // 消息执行成功
                        if (e == null) {
                            Map _content = (Map) result;
                            // 获取返回的 POI ID
                            if (_content.containsKey("objectId")) {
                                // The objectId value is forwarded as obj. When the key is missing,
                                // what becomes the failure code and obj stays null.
                                msg.obj = _content.get("objectId");
                                msg.what = UtilConstants.ADD_PRIVATE_POI_SUCCESS;
                            } else {
                                // 返回的数据结构有异常，报错
                                msg.what = UtilConstants.ADD_PRIVATE_POI_FAILED;
                            }
                            // 消息执行失败
                        } else {
                            CLog.d(TAG, " 添加失败:" + e.getMessage());
                            msg.what = UtilConstants.ADD_PRIVATE_POI_FAILED;
                            // obj carries the processed exception text, the same as in the search
                            // failure path.
                            msg.obj = UtilMethod.processNetException(e.getMessage());
                        }
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * POI 添加到云端
     *
     * @param _poi_name
     * @param _poi_address
     * @param _tel
     * @param _type
     * @param _lat
     * @param _lon
     * @param _user_id
     */
    public void addPoiFromUser(String _poi_name, String _poi_address,
                               String _tel, String _type, double _lat, double _lon,
                               String _user_id) {
        // 返回结果  what 为 263 表示成功；264 表示失败
        Map _params = new HashMap();
        /**
         * 传递给云端的参数
         */
        _params.put("name", _poi_name);
        _params.put("address", _poi_address);
        _params.put("lat", _lat);
        _params.put("lon", _lon);
        // userid is sent as given, possibly null; addPoiFromBaidu substitutes an empty string
        // instead.
        _params.put("userid", _user_id);

        // tel and type are left out only when null; empty strings are still sent.
        if (_tel != null)
            _params.put("tel", _tel);
        if (_type != null)
            _params.put("type", _type);

        CLog.d(TAG, "请求参数：" + _params.toString());

        AVCloud.callFunctionInBackground("addPoiFromUser", _params,
                new FunctionCallback() {

                    /**
                     * done 成功时发送 263，失败时发送 264
                     */
                    @Override
                    public void done(Object _object, AVException _exception) {
                        Message _msg = new Message();

                        // 消息执行成功
                        if (_exception == null) {
                            CLog.d(TAG, " 添加成功:");
                            // The raw cloud result is forwarded without parsing, so the receiver
                            // has to know its shape.
                            _msg.obj = _object;
                            _msg.what = UtilConstants.USER_ADD_POI_SUCCESS;

                            // 消息执行失败
                        } else {

                            CLog.d(TAG, " 添加失败:" + _exception.getMessage());
                            _msg.what = UtilConstants.USER_ADD_POI_FAILED;
                            _msg.obj = UtilMethod.processNetException(_exception.getMessage());
                        }
                        mHandler.sendMessage(_msg);
                    }
                });
    }
}
