/*
 * Wraps calls to LeanCloud cloud functions that look up places near a coordinate, fetch one
 * place's details, and record user actions on a place, then turns each reply into the app's model
 * objects. Each public instance method builds a parameter map, starts the cloud call in the
 * background and returns at once. Later the FunctionCallback fills one Message with a what code
 * and an obj payload and sends it to the Handler given to the constructor. That Handler is the
 * only state the methods share, so a receiver tells replies apart by the what code, and two of the
 * nearby-place methods reuse the same success and failure codes. On a cloud error the obj is
 * whatever UtilMethod.processNetException makes of the exception message.
 */
package com.raltelio.ck2bao.android.leancloud;

import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.model.CommunityDataDetailModel;
import com.raltelio.ck2bao.android.model.CommunityDataModel;
import com.raltelio.ck2bao.android.model.CommunityDetailMeasureDataModel;
import com.raltelio.ck2bao.android.model.CommunityModel;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.util.CLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * LeanCloud 云函数调用：周边场所、场所详情、关注、想去、曝光和测量错误上报。
 * 结果通过 Handler 发送，-255 表示缺失的数值。
 */
public class LeanCloud_Commnunity_POI {

    /**
     * Receives every result message; it is set once in the constructor and must not be null,
     * because each callback calls sendMessage on it without a check.
     */
    private       Handler mHandler;
    /**
     * Log tag taken from the runtime class's simple name, so a subclass would log under its own
     * name.
     */
    private       String  TAG = this.getClass().getSimpleName();

    public LeanCloud_Commnunity_POI(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Asks the bdGetNearbyPois cloud function for places around the given point and delivers them
     * wrapped in a CommunityModel. bdGetNearbyPoisMark calls the same function, but this method
     * maps each entry to a full CommunityDataModel with counters and harm and comfort texts, and
     * it reports an empty reply list as success.
     */
    public void bdGetNearbyPois(double mLat, double mLon) {
        Map<String, Object> _params = new HashMap<String, Object>();
        _params.put("lat", mLat);
        _params.put("lon", mLon);
        CLog.d(TAG, "请求参数  _params：" + _params);
        AVCloud.callFunctionInBackground("bdGetNearbyPois", _params, new FunctionCallback<Object>() {

            @Override
            public void done(Object result, AVException e) {

                // One message is built per reply; obj stays null on the path where the reply list
                // is null.
                Message msg = new Message();
                if (e == null) {

                    CLog.d(TAG, "返回数据 ：" + result);
                    // The reply must be a list of maps, one map per place; a reply of any other
                    // type fails this cast inside the callback.
                    ArrayList<Map<String, Object>> listString = (ArrayList<Map<String, Object>>) result;
                    if (null != listString) {
                        ArrayList<CommunityDataModel> arrayList = new ArrayList<CommunityDataModel>();
                        for (int i = 0; i < listString.size(); i++) {
                            Map<String, Object> oneMap = ((Map<String, Object>) listString.get(i));
                            CommunityDataModel model = new CommunityDataModel();
                            // Optional fields are copied only when their key is present, so an
                            // absent key leaves whatever default the model already has.
                            if (oneMap.containsKey("baidu_id"))
                                model.setBaidu_id((String) oneMap.get("baidu_id"));
                            if (oneMap.containsKey("objectId"))
                                model.setObjectId((String) oneMap.get("objectId"));
                            // A lbs_id that is not an Integer, or is null, is dropped by the empty
                            // catch and the model keeps its default; unlike
                            // bdGetNearbyPoisByCatog, no -255 is set here.
                            if (oneMap.containsKey("lbs_id"))
                                try {
                                    model.setLbs_id((Integer) oneMap.get("lbs_id"));
                                } catch (Exception e1) {

                                }
                            if (oneMap.containsKey("name"))
                                model.setName((String) oneMap.get("name"));
                            if (oneMap.containsKey("address"))
                                model.setAddress((String) oneMap.get("address"));
                            // lat and lon are read without a presence check, so every entry must
                            // carry both as BigDecimal values.
                            model.setLat(((BigDecimal) (oneMap.get("lat"))).doubleValue());
                            model.setLon(((BigDecimal) (oneMap.get("lon"))).doubleValue());
                            // A missing chumailv is stored as -255, the same marker the detail
                            // methods use.
                            if (oneMap.containsKey("chumailv"))
                                model.setChumailv((Integer) oneMap.get("chumailv"));
                            else
                                model.setChumailv(-255);
                            if (oneMap.containsKey("imageUrl"))
                                model.setImageUrl((String) oneMap.get("imageUrl"));
                            // The distance may arrive as a BigDecimal or as an Integer, so the
                            // BigDecimal cast is tried first and the catch retries it as an
                            // Integer. Either way it is truncated toward zero and stored as text;
                            // for example, 152.8 becomes "152".
                            if (oneMap.containsKey("distance")) {
                                try {
                                    model.setDistance(((BigDecimal) (oneMap.get("distance"))).intValue() + "");
                                } catch (Exception e1) {
                                    model.setDistance(((Integer) oneMap.get("distance")).intValue() + "");
                                }
                            }
                            if (oneMap.containsKey("ago"))
                                model.setAgo((String) oneMap.get("ago"));
                            // Counters are kept as strings on the model; each key that is present
                            // must hold an Integer.
                            if (oneMap.containsKey("viewedCount"))
                                model.setViewedCount(((Integer) oneMap.get("viewedCount")).intValue() + "");
                            if (oneMap.containsKey("exposedCount"))
                                model.setExposedCount(((Integer) oneMap.get("exposedCount")).intValue() + "");
                            if (oneMap.containsKey("followersCount"))
                                model.setFollowersCount(((Integer) oneMap.get("followersCount")).intValue() + "");
                            if (oneMap.containsKey("hopersCount"))
                                model.setHopersCount(((Integer) oneMap.get("hopersCount")).intValue() + "");

                            // The list texts and their colour strings are copied independently, so
                            // a text may be set without its colour.
                            if (oneMap.containsKey("harmForList")) {
                                model.setHarmForList(((String) oneMap.get("harmForList")));
                            }
                            if (oneMap.containsKey("harmForListColor")) {
                                model.setHarmForListColor(((String) oneMap.get("harmForListColor")));
                            }
                            if (oneMap.containsKey("comfortForList")) {
                                model.setComfortForList(((String) oneMap.get("comfortForList")));
                            }
                            if (oneMap.containsKey("comfortForListColor")) {
                                model.setComfortForListColor(((String) oneMap.get("comfortForListColor")));
                            }
                            arrayList.add(model);
                        }
                        // The list is wrapped with an empty string as the first constructor
                        // argument. Here the handler receives a CommunityModel, while
                        // bdGetNearbyPoisByCatog sends a bare List under the same success code.
                        CommunityModel communityModel = new CommunityModel("", arrayList);
                        msg.obj = communityModel;
                        msg.what = UtilConstants.COMMUNITY_REQUEST_POI_SUCCESS;


                    } else {
                        // Reached when the call succeeded but returned null; no payload is
                        // attached.
                        msg.what = UtilConstants.COMMUNITY_REQUEST_POI_FAILED;
                    }
                } else {
                    CLog.d(TAG, "请求失败");
                    msg.what = UtilConstants.COMMUNITY_REQUEST_POI_FAILED;
                    // The payload on failure is the value processNetException builds from the
                    // exception's message text.
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }

                // Exactly one message is sent per reply, whichever branch ran.
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取周边场所信息
     */
    public void bdGetNearbyPoisMark(double mLat, double mLon) {
        // Calls the same bdGetNearbyPois cloud function as bdGetNearbyPois but builds lighter
        // PoiModel entries, holding name, address, coordinates, ids and distance, and delivers
        // them as a plain List under the GET_POI_LIST codes.
        Map<String, Object> _params = new HashMap<String, Object>();
        _params.put("lat", mLat);
        _params.put("lon", mLon);
        CLog.d(TAG, "请求参数  _params：" + _params);
        AVCloud.callFunctionInBackground("bdGetNearbyPois", _params, new FunctionCallback<Object>() {


            @Override
            public void done(Object result, AVException e) {

                Message msg = new Message();
                if (e == null) {
                    List<PoiModel> listPois = new ArrayList<PoiModel>();
                    ArrayList<Map<String, Object>> listString = (ArrayList<Map<String, Object>>) result;
                    // An empty list is treated like a null one and reported as GET_POI_LIST_FAILED
                    // with no payload.
                    if (null != listString && listString.size() > 0) {

                        for (int i = 0; i < listString.size(); i++) {
                            Map<String, Object> oneMap = ((Map<String, Object>) listString.get(i));
                            PoiModel model = new PoiModel();
                            // name and address are read with plain get, so an absent key gives a
                            // null field. lat and lon must be present, or the doubleValue calls
                            // below fail.
                            String name = (String) oneMap.get("name");
                            String address = (String) oneMap.get("address");
                            BigDecimal lat = (BigDecimal) oneMap.get("lat");
                            BigDecimal lon = (BigDecimal) oneMap.get("lon");
                            model.setName(name);
                            model.setAddress(address);
                            model.setLat(lat.doubleValue());
                            model.setLon(lon.doubleValue());
                            if (oneMap.containsKey("baidu_id"))
                                model.setBaidu_id((String) oneMap.get("baidu_id"));
                            // lbs_id starts at -255 and keeps that value when the key is absent or
                            // its value is null or not an Integer, so the model always gets a
                            // definite value.
                            int lbs_id = -255;
                            if (oneMap.containsKey("lbs_id"))
                                try {
                                    lbs_id = (Integer) oneMap.get("lbs_id");
                                } catch (Exception e1) {

                                }
                            model.setLbs_id(lbs_id);

                            // Distance is read only when a value is present; otherwise it is left
                            // unset on the model.
                            if (oneMap.get("distance") != null) {
                                // Uses the same BigDecimal-then-Integer fallback as
                                // bdGetNearbyPois, with the result truncated to a whole number and
                                // stored as text.
                                try {
                                    model.setDistance(((BigDecimal) (oneMap.get("distance"))).intValue() + "");
                                } catch (Exception e1) {
                                    model.setDistance(((Integer) oneMap.get("distance")).intValue() + "");
                                }
                            }

                            listPois.add(model);
                        }

                        // The payload is a List<PoiModel> in the order the server returned the
                        // places.
                        msg.obj = listPois;
                        msg.what = UtilConstants.GET_POI_LIST_SUCCESS;


                    } else {
                        msg.what = UtilConstants.GET_POI_LIST_FAILED;

                    }
                } else {
                    msg.what = UtilConstants.GET_POI_LIST_FAILED;
                    CLog.d(TAG, "请求失败");
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds two Baidu LatLng points, which take latitude first, from arguments given longitude
     * first, and returns DistanceUtil.getDistance for them. For example, GetDistance(116.40,
     * 39.90, 116.41, 39.90) measures between LatLng(39.90, 116.40) and LatLng(39.90, 116.41). The
     * method is static and needs no Handler.
     */
    public static double GetDistance(double lon1, double lat1, double lon2, double lat2) {

        double _distance = DistanceUtil.getDistance(new LatLng(lat1, lon1), new LatLng(lat2, lon2));

        return _distance;
    }

    /**
     * Converts degrees to radians: 180 gives PI and 90 gives PI/2.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 获取范围内场所信息
     */
    public void bdGetNearbyPoisByCatog(double mLat, double mLon, String withinKilometers, String catog) {
        // Passes the radius and the category to bdGetNearbyPoisByCatog as the strings the caller
        // gives, without parsing or checking them, next to the numeric lat and lon.
        Map<String, Object> _params = new HashMap<String, Object>();
        _params.put("lat", mLat);
        _params.put("lon", mLon);
        _params.put("withinKilometers", withinKilometers);
        _params.put("catog", catog);
        CLog.d(TAG, "请求参数  _params：" + _params);
        AVCloud.callFunctionInBackground("bdGetNearbyPoisByCatog", _params, new FunctionCallback<Object>() {


            @Override
            public void done(Object result, AVException e) {

                Message msg = new Message();
                if (e == null) {
                    ArrayList<Map<String, Object>> listString = (ArrayList<Map<String, Object>>) result;
                    CLog.d(TAG, "listString:" + listString);
                    List<CommunityDataModel> listPois = new ArrayList<CommunityDataModel>();
                    // An empty list counts as failure here, unlike in bdGetNearbyPois. Success
                    // delivers a bare List<CommunityDataModel> under the same
                    // COMMUNITY_REQUEST_POI_SUCCESS code, so the handler must check the obj type
                    // or know which call it made.
                    if (null != listString && listString.size() > 0) {
                        for (int i = 0; i < listString.size(); i++) {
                            Map<String, Object> oneMap = ((Map<String, Object>) listString.get(i));
                            CommunityDataModel model = new CommunityDataModel();

                            if (oneMap.containsKey("baidu_id"))
                                model.setBaidu_id((String) oneMap.get("baidu_id"));
                            if (oneMap.containsKey("objectId"))
                                model.setObjectId((String) oneMap.get("objectId"));
                            // A present lbs_id must be an Integer, since no catch surrounds this
                            // cast; a missing one becomes -255, so later detail requests leave it
                            // out.
                            if (oneMap.containsKey("lbs_id"))
                                model.setLbs_id((Integer) oneMap.get("lbs_id"));
                            else
                                model.setLbs_id(-255);
                            if (oneMap.containsKey("name"))
                                model.setName((String) oneMap.get("name"));
                            if (oneMap.containsKey("address"))
                                model.setAddress((String) oneMap.get("address"));
                            // As in the other list methods, lat and lon must be present as
                            // BigDecimal values.
                            model.setLat(((BigDecimal) (oneMap.get("lat"))).doubleValue());
                            model.setLon(((BigDecimal) (oneMap.get("lon"))).doubleValue());
                            if (oneMap.containsKey("chumailv"))
                                model.setChumailv((Integer) oneMap.get("chumailv"));
                            else
                                model.setChumailv(-255);
                            if (oneMap.containsKey("imageUrl"))
                                model.setImageUrl((String) oneMap.get("imageUrl"));
                            // The distance is read with the same BigDecimal-then-Integer fallback
                            // and truncated to a whole-number string.
                            if (oneMap.containsKey("distance")) {
                                try {
                                    model.setDistance(((BigDecimal) (oneMap.get("distance"))).intValue() + "");
                                } catch (Exception e1) {
                                    model.setDistance(((Integer) oneMap.get("distance")).intValue() + "");
                                }
                            }
                            if (oneMap.containsKey("ago"))
                                model.setAgo((String) oneMap.get("ago"));
                            if (oneMap.containsKey("viewedCount"))
                                model.setViewedCount(((Integer) oneMap.get("viewedCount")).intValue() + "");
                            if (oneMap.containsKey("exposedCount"))
                                model.setExposedCount(((Integer) oneMap.get("exposedCount")).intValue() + "");
                            if (oneMap.containsKey("followersCount"))
                                model.setFollowersCount(((Integer) oneMap.get("followersCount")).intValue() + "");
                            if (oneMap.containsKey("hopersCount"))
                                model.setHopersCount(((Integer) oneMap.get("hopersCount")).intValue() + "");

                            if (oneMap.containsKey("harmForList")) {
                                model.setHarmForList(((String) oneMap.get("harmForList")));
                            }
                            if (oneMap.containsKey("harmForListColor")) {
                                model.setHarmForListColor(((String) oneMap.get("harmForListColor")));
                            }
                            if (oneMap.containsKey("comfortForList")) {
                                model.setComfortForList(((String) oneMap.get("comfortForList")));
                            }
                            if (oneMap.containsKey("comfortForListColor")) {
                                model.setComfortForListColor(((String) oneMap.get("comfortForListColor")));
                            }
                            listPois.add(model);
                        }
                        msg.obj = listPois;
                        msg.what = UtilConstants.COMMUNITY_REQUEST_POI_SUCCESS;
                    } else {
                        msg.what = UtilConstants.COMMUNITY_REQUEST_POI_FAILED;
                    }
                } else {
                    CLog.d(TAG, "请求失败");
                    msg.what = UtilConstants.COMMUNITY_REQUEST_POI_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }

                mHandler.sendMessage(msg);
            }
        });
    }


    /**
     * 获取场所详情
     *
     * @param baidu_id
     * @param name
     * @param address
     * @param lat
     * @param lon
     * @param objectId
     * @param userId
     */
    public void bdGetPoiDetail(String baidu_id, String name, String address, double lat, double lon, String objectId, String userId, int lbs_id) {


        // Builds the request from whichever identifiers are usable: objectId and baidu_id only
        // when they are non-empty, and lbs_id only when it is not -255. name, address, userid and
        // the coordinates are always sent, even when null.
        Map<String, Object> _params = new HashMap<String, Object>();
        _params.put("name", name);
        _params.put("address", address);
        if (objectId != null && !objectId.equals("")) {
            _params.put("objectId", objectId);
        }

        if (baidu_id != null && !baidu_id.equals("")) {
            _params.put("baidu_id", baidu_id);
        }
        if (lbs_id != -255)
            _params.put("lbs_id", lbs_id);
        _params.put("userid", userId);
        _params.put("lat", lat);
        _params.put("lon", lon);
        CLog.d(TAG, "请求参数  _params：" + _params);
        // The reply is delivered under the COMMUNITY_REQUEST_POI_DETAIL codes, whichever of the
        // two model shapes is built.
        AVCloud.callFunctionInBackground("bdGetPoiDetail", _params, new FunctionCallback<Object>() {


            @Override
            public void done(Object result, AVException e) {

                Message msg = new Message();


                if (e == null) {


                    // The reply must be a single map. viewedCount, exposedCount, followersCount,
                    // hopersCount, hasFollowed and hasHoped are unboxed directly, so each must be
                    // present with an Integer or Boolean value.
                    Map<String, Object> oneMap = ((Map<String, Object>) result);

                    String _objectId = (String) oneMap.get("objectId");
                    String name = (String) oneMap.get("name");
                    String address = (String) oneMap.get("address");
                    BigDecimal lat = (BigDecimal) oneMap.get("lat");
                    BigDecimal lon = (BigDecimal) oneMap.get("lon");
                    int viewedCount = (int) oneMap.get("viewedCount");
                    int exposedCount = (int) oneMap.get("exposedCount");
                    int followersCount = (int) oneMap.get("followersCount");
                    int hopersCount = (int) oneMap.get("hopersCount");
                    boolean hasFollowed = (boolean) oneMap.get("hasFollowed");
                    boolean hasHoped = (boolean) oneMap.get("hasHoped");
                    // chumailv falls back to -255 when the key is absent, as in the list methods.
                    int chumailv = -255;
                    if (oneMap.containsKey("chumailv")) {
                        chumailv = (int) oneMap.get("chumailv");
                    }

                    // 有 harmForDetail 时才带测量数据列表
                    if (oneMap.containsKey("harmForDetail")) {
                        String harmForDetail = (String) oneMap.get("harmForDetail");
                        String harmTucao = (String) oneMap.get("harmTucao");
                        String comfortForDetail = (String) oneMap.get("comfortForDetail");
                        String comfortTucao = (String) oneMap.get("comfortTucao");
                        String ago = "";
                        if (oneMap.containsKey("ago")) {
                            ago = (String) oneMap.get("ago");
                        }

                        String shareText = (String) oneMap.get("shareText");

                        // measList must be present whenever harmForDetail is, because its size is
                        // read without a null check. Each entry becomes one
                        // CommunityDetailMeasureDataModel, in reply order.
                        ArrayList<Map<String, Object>> arrayList = (ArrayList<Map<String, Object>>) oneMap.get("measList");

                        ArrayList<CommunityDetailMeasureDataModel> listCommunityDetailMeasureDataModel = new ArrayList<>();
                        for (int i = 0; i < arrayList.size(); i++) {
                            Map<String, Object> map = arrayList.get(i);
                            String measId = (String) map.get("measId");
                            String measuring_time = (String) map.get("measuring_time");
                            // Joda parses the measuring_time text and expresses it in the device's
                            // default zone before formatting it with the
                            // year-month-day-hour-minute-second pattern, so the time shown follows
                            // the phone's zone setting.
                            DateTime dateTimeGMT = new DateTime(measuring_time, DateTimeZone.getDefault());
                            String dateString = dateTimeGMT.toString("yyyy年MM月dd日 HH时mm分ss秒");
                            String imageUrl = (String) map.get("imageUrl");
                            // All five readings are unboxed directly and must be present as
                            // Integer values in every entry.
                            int temperature = (int) map.get("temperature");
                            int humidity = (int) map.get("humidity");
                            int pm = (int) map.get("pm");
                            int noise = (int) map.get("noise");
                            int ch2o = (int) map.get("ch2o");
                            CommunityDetailMeasureDataModel model = new CommunityDetailMeasureDataModel(measId, dateString, imageUrl, temperature, humidity, pm, noise, ch2o);
                            listCommunityDetailMeasureDataModel.add(model);
                        }

                        // lat and lon are turned into doubles through their string form; for
                        // example, a BigDecimal 39.915 prints as "39.915" and parses back to
                        // 39.915.
                        CommunityDataDetailModel detailModel = new CommunityDataDetailModel(_objectId, name, address, Double.parseDouble(lat + ""), Double.parseDouble(lon + ""), viewedCount, exposedCount, followersCount, hopersCount, hasFollowed, hasHoped, harmForDetail, harmTucao,
                                comfortForDetail, comfortTucao, ago, shareText, chumailv
                        );
                        // The measurement list is attached after construction, because neither
                        // constructor takes it.
                        detailModel.setmListMeasureData(listCommunityDetailMeasureDataModel);
                        msg.obj = detailModel;
                        msg.what = UtilConstants.COMMUNITY_REQUEST_POI_DETAIL_SUCCESS;
                    } else {
                        // Without harmForDetail the shorter constructor is used and no measurement
                        // list is set, yet the same success code is sent, so the handler cannot
                        // tell the two shapes apart by what alone.
                        CommunityDataDetailModel detailModel = new CommunityDataDetailModel(_objectId, name, address, Double.parseDouble(lat + ""), Double.parseDouble(lon + ""), viewedCount, exposedCount, followersCount, hopersCount, hasFollowed, hasHoped, chumailv
                        );
                        CLog.d(TAG, "  没有测量数据的 CommunityDataDetailModel:" + detailModel);
                        msg.obj = detailModel;
                        msg.what = UtilConstants.COMMUNITY_REQUEST_POI_DETAIL_SUCCESS;
                    }

                } else {
                    CLog.d(TAG, "请求失败");
                    msg.what = UtilConstants.COMMUNITY_REQUEST_POI_DETAIL_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }

                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取场所详情,不包括 测量数据
     *
     * @param communityDataModel
     */
    public void getPoiDetailNoMeasure(final CommunityDataModel communityDataModel) {
        // A null model returns at once and no message is ever sent, so a caller waiting on the
        // handler gets no reply.
        if (communityDataModel == null) {
            return;
        }
        Map<String, Object> _params = new HashMap<String, Object>();
        String name = communityDataModel.getName();
        String address = communityDataModel.getAddress();
        double lat = communityDataModel.getLat();
        double lon = communityDataModel.getLon();
        String objectId = communityDataModel.getObjectId();
        String baidu_id = communityDataModel.getBaidu_id();
        // Which identifiers go out is decided by the same rules as in bdGetPoiDetail: non-empty
        // strings only, and lbs_id only when it is not -255.
        int lbs_id = communityDataModel.getLbs_id();

        _params.put("name", name);
        _params.put("address", address);
        if (objectId != null && !objectId.equals("")) {
            _params.put("objectId", objectId);
        }

        if (baidu_id != null && !baidu_id.equals("")) {
            _params.put("baidu_id", baidu_id);
        }
        if (lbs_id != -255)
            _params.put("lbs_id", lbs_id);
        // When no account is signed in, the uid is sent as an empty string rather than null.
        String uid = BaoPlusApplication.getInstance().getmCurrentAccountUID();
        if (uid == null)
            uid = "";
        _params.put("userid", uid);

        _params.put("lat", lat);
        _params.put("lon", lon);
        // noMeasList is set to 1 and the getPoiDetail cloud function is called, not
        // bdGetPoiDetail, so this reply is read as a plain place record without measurements.
        _params.put("noMeasList", 1);
        CLog.d(TAG, "请求参数  _params：" + _params);
        AVCloud.callFunctionInBackground("getPoiDetail", _params, new FunctionCallback<Object>() {


            @Override
            public void done(Object result, AVException e) {

                Message msg = new Message();


                if (e == null) {


                    // The reply updates the caller's own model object in place, and that same
                    // object is the payload sent. The parameter is final so the anonymous callback
                    // can reach it.
                    Map<String, Object> oneMap = ((Map<String, Object>) result);


                    String address = (String) oneMap.get("address");


                    BigDecimal lat = (BigDecimal) oneMap.get("lat");
                    BigDecimal lon = (BigDecimal) oneMap.get("lon");

                    String name = (String) oneMap.get("name");
                    String _objectId = (String) oneMap.get("objectId");

                    String imageUrl = (String) oneMap.get("imageUrl");
                    // The four counters must be present as Integer values; they are stored back on
                    // the model as strings.
                    int viewedCount = (int) oneMap.get("viewedCount");
                    int exposedCount = (int) oneMap.get("exposedCount");
                    int followersCount = (int) oneMap.get("followersCount");
                    int hopersCount = (int) oneMap.get("hopersCount");
                    if (oneMap.containsKey("ago")) {
                        String ago = (String) oneMap.get("ago");
                        communityDataModel.setAgo(ago);
                    }

                    // The four list texts are set together only when harmForList is present. The
                    // colour and comfort texts are then copied even if they are null, and when
                    // harmForList is absent the model keeps its earlier values.
                    if (oneMap.containsKey("harmForList")) {
                        String harmForList = (String) oneMap.get("harmForList");
                        String harmForListColor = (String) oneMap.get("harmForListColor");
                        String comfortForList = (String) oneMap.get("comfortForList");
                        String comfortForListColor = (String) oneMap.get("comfortForListColor");
                        communityDataModel.setHarmForList(harmForList);
                        communityDataModel.setHarmForListColor(harmForListColor);
                        communityDataModel.setComfortForList(comfortForList);
                        communityDataModel.setComfortForListColor(comfortForListColor);
                    }

                    // chumailv is always written back, so a reply without it resets the model's
                    // value to -255 even if it held a real value before.
                    int chumailv = -255;
                    if (oneMap.containsKey("chumailv"))
                        chumailv = ((Integer) oneMap.get("chumailv")).intValue();

                    // name, address, objectId and imageUrl are overwritten unconditionally, so any
                    // that the reply lacks become null on the model.
                    communityDataModel.setAddress(address);
                    communityDataModel.setName(name);
                    communityDataModel.setObjectId(_objectId);

                    communityDataModel.setViewedCount("" + viewedCount);
                    communityDataModel.setExposedCount("" + exposedCount);
                    communityDataModel.setFollowersCount("" + followersCount);
                    communityDataModel.setHopersCount("" + hopersCount);
                    communityDataModel.setChumailv(chumailv);
                    communityDataModel.setImageUrl(imageUrl);
                    communityDataModel.setLat(lat.doubleValue());
                    communityDataModel.setLon(lon.doubleValue());
                    msg.obj = communityDataModel;

                    // The REFRSH codes keep this reply apart from bdGetPoiDetail's messages on a
                    // shared handler.
                    msg.what = UtilConstants.COMMUNITY_REQUEST_POI_REFRSH_SUCCESS;
                } else {
                    CLog.d(TAG, "请求失败");
                    msg.what = UtilConstants.COMMUNITY_REQUEST_POI_REFRSH_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }

                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 关注场所
     *
     * @param userId
     */
    public void followPoi(String userId, String objectId) {
        // Sends userid and objectId to followPoi; on success the raw cloud reply is passed through
        // as the payload without parsing.
        Map<String, Object> _params = new HashMap<String, Object>();
        _params.put("userid", userId);
        _params.put("objectId", objectId);
        CLog.d(TAG, "请求参数  _params：" + _params);
        AVCloud.callFunctionInBackground("followPoi", _params, new FunctionCallback<Object>() {


            @Override
            public void done(Object result, AVException e) {

                Message msg = new Message();


                if (e == null) {
                    msg.what = UtilConstants.COMMUNITY_REQUEST_FLLOW_POI_SUCCESS;
                    msg.obj = result;

                } else {
                    CLog.d(TAG, "请求失败");
                    msg.what = UtilConstants.COMMUNITY_REQUEST_FLLOW_POI_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }

                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 想去 场所
     *
     * @param userId
     * @param objectId
     */
    public void hopePoi(String userId, String objectId) {
        // Same pattern as followPoi, with the hopePoi function and the HOPE_POI codes; the raw
        // reply is passed through unparsed.
        Map<String, Object> _params = new HashMap<String, Object>();
        _params.put("userid", userId);
        _params.put("objectId", objectId);
        CLog.d(TAG, "请求参数  _params：" + _params);
        AVCloud.callFunctionInBackground("hopePoi", _params, new FunctionCallback<Object>() {


            @Override
            public void done(Object result, AVException e) {

                Message msg = new Message();


                if (e == null) {
                    msg.what = UtilConstants.COMMUNITY_REQUEST_HOPE_POI_SUCCESS;
                    msg.obj = result;

                } else {
                    CLog.d(TAG, "请求失败");
                    msg.what = UtilConstants.COMMUNITY_REQUEST_HOPE_POI_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }

                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 曝光场所
     *
     * @param objectId
     */
    public void exposePoi(String objectId) {
        // Only the objectId is sent; on success the raw cloud reply is passed through as the
        // payload.
        Map<String, Object> _params = new HashMap<String, Object>();
        _params.put("objectId", objectId);
        CLog.d(TAG, "请求参数  _params：" + _params);
        AVCloud.callFunctionInBackground("exposePoi", _params, new FunctionCallback<Object>() {


            @Override
            public void done(Object result, AVException e) {

                Message msg = new Message();


                if (e == null) {
                    msg.what = UtilConstants.COMMUNITY_REQUEST_EXPOSE_POI_SUCCESS;
                    msg.obj = result;

                } else {
                    CLog.d(TAG, "请求失败");
                    // Failure is reported with the literal what value 275, which handlers must
                    // match directly.
                    msg.what = 275;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }

                mHandler.sendMessage(msg);
            }
        });
    }


    /**
     * 上传错误
     *
     * @param userId
     * @param measId
     * @param reason
     */
    public void reportMeasureError(String userId, String measId, String reason) {
        // Reports one measurement, named by measId, as wrong, together with the user's reason
        // text; on success the raw reply is passed through as the payload.
        Map<String, Object> _params = new HashMap<String, Object>();


        _params.put("userid", userId);
        _params.put("measId", measId);
        _params.put("reason", reason);
        CLog.d(TAG, "请求参数：" + _params.toString());

        AVCloud.callFunctionInBackground("reportMeasureError", _params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException avException) {
                Message msg = new Message();
                if (avException == null) {
                    msg.what = UtilConstants.COMMUNITY_REPORT_ERRO_SUCCESS;
                    msg.obj = o;
                } else {
                    msg.what = UtilConstants.COMMUNITY_REPORT_ERRO_FAILED;
                    // The exception message is logged first and then handed to processNetException
                    // to build the failure payload.
                    String code = avException.getMessage();
                    CLog.d(TAG, "上传错误失败" + code);
                    msg.obj = UtilMethod.processNetException(code);
                }
                mHandler.sendMessage(msg);
            }
        });
    }

}
