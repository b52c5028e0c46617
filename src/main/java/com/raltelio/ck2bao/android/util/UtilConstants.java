/*
 * Declares shared integer codes, string keys and settings that other classes read directly through
 * static access; there are no methods. Fields declared static final with a literal value are
 * compile-time constants, which Java copies into each class that reads them, so changing one means
 * rebuilding those readers. Fields without final are single shared slots that any code may
 * overwrite at runtime, and every reader then sees the last stored value. The two directory paths
 * and the image URI are not literals: they are computed once, when the class is first loaded.
 */
package com.raltelio.ck2bao.android.util;

import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * Package: com.raltelio.ck2bao.android.util
 */
public class UtilConstants {
    /**
     * 写入本地存储的数据
     */
    public final static String KEY_CK3_BAO = "ck3_bao";

    /**
     * These boolean flags are compile-time constants, so code guarded by an if on them is fixed
     * when the reading class is compiled and cannot be switched at runtime.
     */
    public final static boolean UPDATEABLE_APP = true;//true 可以更新

    public final static boolean IS_WRITE_LOG = false;//是否开启调试log

    public final static boolean IS_TEST = true;//适用于开发测试，检查

    public final static boolean OPEN_LEAN_CLOUD_ANALYTICS_OPEN_BUGLY = true;

    public final static int LOCATION_GO_CURRENT_MODEL = 291;
    public final static int LOCATION_GO_PURPOSE_MODEL = 290;

    //BluetoothSyn
    public static final int MSG_SEND_COMMAND_DELAY_TIME = 300;
    /**
     * Paired codes usually put success on the lower number and failure on the next one, for
     * example 301 then 302.
     */
    public static final int MSG_GET_CLOUD_FILE_LIST_SUCCESS = 301;
    public static final int MSG_GET_CLOUD_FILE_LIST_FAILED = 302;
    public static final int MSG_GET_WEATHERCITY_INFO_SUCCESS = 303;
    public static final int MSG_GET_WEATHERCITY_INFO_FAILED = 304;
    public static final int MSG_GET_CREATE_CLOUD_STORAGE_SUCCESS = 305;
    public static final int MSG_GET_CREATE_CLOUD_STORAGE_FAILED = 306;
    public static final int MSG_SET_NEW_DATA_SOURCE_SUCCESS = 307;
    public static final int MSG_SET_NEW_DATA_SOURCE_FAILED = 308;
    public static final int MSG_GET_CLOUD_STORAGE_NAMES_SUCCESS = 309;
    public static final int MSG_GET_CLOUD_STORAGE_NAMES_FAILED = 310;
    public static final int MSG_CHECK_CLOUD_SOURCE_SUCCESS = 311;
    public static final int MSG_CHECK_CLOUD_SOURCE_FAILED = 312;
    public static final int MSG_USER_LOGIN_TO_WX_SUCCESS = 313;
    public static final int MSG_USER_LOGIN_TO_WX_FAILED = 314;
    public static final int MSG_CANCLE_USER_LOGIN_TO_WX_SUCCESS = 315;
    public static final int MSG_CANCLE_USER_LOGIN_TO_WX_FAILED = 316;
    public static final int MSG_SEND_TIME_OUT = 317;
    public static final int MSG_GET_FIRMWEAR_VERSION_SUCCESS = 318;
    public static final int MSG_GET_FIRMWEAR_VERSION_FAILED = 319;
    public static final int MSG_UPDATE_WIFI_PROGRESS = 320;

    public static final int MSG_GET_URL_SUCCESS = 321;
    public static final int MSG_GET_URL_FAILED = 322;

    public static final int MSG_REGISTRATION_WX_SUCCESS = 323;
    public static final int MSG_REGISTRATION_WX_FAILED = 324;

    public static final int MSG_VERIFY_CODE_SUCCESS = 325;
    public static final int MSG_VERIFY_CODE_FAILED = 326;


    /**
     * Baoplus AsycnTask code
     */
    public static final int CLEAR_BADGE_HOME_SUCCESS = 245;
    public static final int CLEAR_BADGE_HOME_FAILED = 246;
    public static final int VISABLE_PRIZE_PAGE_GIF = 244;
    public static final int POPUP_PRIZE_PAGE = 243;//can receive prize
    public static final int RECEIVE_PRIZE_SUCCESS = 242;

    public final static int INVISEABLE_TIPS = 241;
    public final static int VISEABLE_TIPS = 240;
    public final static int NO_UPDATE_VERSION = 239;

    public final static int UPDATE_VERSION_FAILED = 238;


    public final static int UPDATE_VERSION = 237;

    public final static int CLOSE_NOTIFY_SUCCESS = 235;

    public final static int CLOSE_NOTIFY_FAILED = 236;

    public final static int REQUEST_USER_INFO_SUCCESS = 233;//安卓与后台保持一直
    public final static int REQUEST_USER_INFO_FAILED = 234;//安卓与后台保持一直

    //开启/关闭‘允许使用移动网络连接’；
    public final static int MOBILE_PHONE_UNEABLE = 229;
    public final static int MOBILE_PHONE_EABLE = 230;//打开

    public final static int CHANGE_ORDER_STATUS_SUCCESS = 231;
    public final static int CHANGE_ORDER_STATUS_FAILED = 232;


    public final static int ORDER_LIST_SUCCESS = 227;
    public final static int ORDER_LIST_FAILED = 228;

    public final static int ORDER_OVER_SUCCESS = 225;
    public final static int ORDER_OVER_FAILED = 226;


    public final static int PAY_SUCCESS = 223;//pay wxchat send code
    public final static int PAY_FAILED = 224;//pay wxchat send code


    //user address model
    public final static int DEL_ADDRESS_SUCCESS = 221;
    public final static int DEL_ADDRESS_FAILED = 222;

    public final static int REQUEST_ADDRESS_FAILED = 220;
    public final static int REQUEST_ADDRESS_SUCCESS = 219;

    public final static int UPLOAD_ADDRESS_FAILED = 218;
    public final static int UPLOAD_ADDRESS_SUCCESS = 217;

    public final static int MAKE_ORDER_FAILED = 216;
    public final static int MAKE_ORDER_SUCCESS = 215;

    public final static int GET_PRODUCT_SUCCESS = 213;

    public final static int GET_PRODUCT_FAILED = 214;


    public final static int LOGIN_FAILED = 212;//user request failed;

    public final static int LOGIN_SUCCESS = 211;//返回用户基本信息

    //user of change phone number
    public final static int CHANGE_PHONE_NUM_SUCCESS = 209;

    public final static int CHANGE_PHONE_NUM_FAILED = 210;

    //user of change  passwd
    public final static int CHANGE_PASSWD_SUCCESS = 207;

    public final static int CHANGE_PASSWD_FAILED = 208;


    public final static int REGISTER_USER_SUCCESS = 205;

    public final static int REGISTER_USER_FAILED = 206;


    public final static int REQUEST_LEAN_CLOUD_SUCESS_VER_CODE = 203;

    public final static int REQUEST_LEAN_CLOUD_FAILED_VER_CODE = 204;


    /**
     * 252 to 258 continue from 251 (TOTAL_SHARE_FAILED), which is declared much further down, so
     * related numbers are spread across the class.
     */
    public static final int ORDER_DEL_SUCCESS = 252;

    public static final int ORDER_DEL_FAILED = 253;

    public static final int BUY_HOME_SUCCESS = 254;

    public static final int BUY_HOME_FAILED = 255;
    public static final int GET_ONE_PRODUCT_SUCCESS = 256;
    public static final int GET_ONE_PRODUCT_FAILED = 257;


    public static final int UPDATE_CLEAR_VIEW = 258;

    public final static int LOGIN_RESUTL_CODE = 259;
    public final static int LOGOUT_APP = 260;

    public final static int GET_POI_LIST_SUCCESS = 261;//get poi code list success code
    public final static int GET_POI_LIST_FAILED = 262;//get poi list code failed


    public static final int USER_ADD_POI_SUCCESS = 263;
    public static final int USER_ADD_POI_FAILED = 264;
    public final static int REQUEST_POI_ADDRESS_CODE = 265;
    public final static int RESULT_POI_ADDRESS_CODE = 266;
    //hcho section
    public static final int COMMUNITY_REQUEST_POI_SUCCESS = 267;
    public static final int COMMUNITY_REQUEST_POI_FAILED = 268;

    public static final int COMMUNITY_REQUEST_POI_DETAIL_SUCCESS = 269;
    public static final int COMMUNITY_REQUEST_POI_DETAIL_FAILED = 270;

    public static final int COMMUNITY_REQUEST_FLLOW_POI_SUCCESS = 271;
    public static final int COMMUNITY_REQUEST_FLLOW_POI_FAILED = 272;

    public static final int COMMUNITY_REQUEST_HOPE_POI_SUCCESS = 273;
    public static final int COMMUNITY_REQUEST_HOPE_POI_FAILED = 274;

    public static final int COMMUNITY_REQUEST_EXPOSE_POI_SUCCESS = 275;
    public static final int COMMUNITY_REQUEST_EXPOSE_POI_FAILED = 276;
    public static final int ADD_PRIVATE_POI_SUCCESS = 277;
    public static final int ADD_PRIVATE_POI_FAILED = 278;
    public static final int UPLOAD_PICTURE_SUCCESS = 279;
    public static final int UPLOAD_PICTURE_FAILED = 280;
    public static final int UPLOAD_PICTURE_KEY_POI_SUCCESS = 281;
    public static final int UPLOAD_PICTURE_KEY_POI_FAILED = 282;
    public static final int UPLOAD_PICTUER_PROCESS = 283;

    //net work section
    public static final int UPLOAD_LOCAL_DATA_SUCCESS = 284;
    public static final int UPLOAD_LOCAL_DATA_FAILED = 285;
    //BLE AND WIFI smartConfig nexts code ;
    public static final int BIND_REQUEST_CODE = 286;

    public static final int BIND_RESUTL_CODE = 287;

    /**
     * 299 does not follow on from 286 and 287 above it, yet no other field in the class uses it.
     */
    public static final int BIND_RESUTL_FAILED_CODE = 299;

    public static final int COMMUNITY_REQUEST_POI_REFRSH_SUCCESS = 288;
    public static final int COMMUNITY_REQUEST_POI_REFRSH_FAILED = 289;
    //set location model requtst code
    public static final int LOCATION_MODEL_REQUEST_CODE = 292;
    //user comunity repoe error content code
    public static final int COMMUNITY_REPORT_ERRO_SUCCESS = 293;
    public static final int COMMUNITY_REPORT_ERRO_FAILED = 294;
    public static final int WECHAT_ERRO = 295;
    public static final int WECHAT_CANCLE = 296;
    public static final int WECHAT_LOGINED = 297;
    public static final int WECHAT_COMPLETE = 298;
    //bluetooth signal strength
    public final static String DEFULT_COLOR = "#d4d4d4";
    public static final int BLUETOOTH_SIGNAL_LIMIT = -75;
    /**
     * Not final and never initialised here, so it holds null until some code assigns it, and
     * readers must handle that case.
     */
    public static String DOWNLOAD_URL_STRING;
    /**
     * One declaration defines both paths; each joins the external storage root, read once when the
     * class initialises, with a fixed subfolder. The paths therefore stay the same for the life of
     * the process, and because they come from a method call they are not compile-time constants.
     */
    public static final String SAVE_FILE_DIRECTORY = Environment.getExternalStorageDirectory() + "/720环境点评/",
    DEL_FILE_DIRECTORY = Environment.getExternalStorageDirectory() + "/welsavik/";
    /**
     * Not final, so any code can replace these file names and every later reader sees the new
     * text.
     */
    public static String TAKE_PICTURE_NAME = "env_data.jpg";
    public static String TEMP_SHEAR_PICTURE_NAME = "temp_share_data";

    public final static String KEY_PICTURE_FILE_NAME = "key_picture_file_name";
    /**
     * FOUNDED and UNFOUNDED are 1 and 0, the same numbers as HAD_BIND and NO_BIND, so plain ints
     * from different groups compare equal and the type system cannot keep them apart.
     */
    public static final int FOUNDED = 1;
    public static final int UNFOUNDED = 0;
    /**
     * 100 to 104 overlap: LOCATION_SUCCESS equals REQUEST_SUCCESS_HCHO (101) and LOACTION_FAILED
     * equals REQUEST_SUCCESS_HCHO_OVER (102). One switch cannot hold both as case labels, and a
     * receiver can tell them apart only from context.
     */
    public static final int START_SUCCESS_HCHO = 100;
    public static final int REQUEST_SUCCESS_HCHO = 101;
    public static final int REQUEST_SUCCESS_HCHO_OVER = 102;
    public static final int LOCATION_SUCCESS = 101;
    public static final int LOACTION_FAILED = 102;
    public static final int DOWNLOAD_SUCCESS_DATA = 103;
    public static final int SHARE_SUCCESS = 104;
    /**
     * Refers to the shared external image collection of MediaStore and is read once when the class
     * loads.
     */
    public final static Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    //屏幕高宽
    public static int M_SCREENHEIGH, M_SCREENWEIGH;
    /**
     * These keys work only through their text, so two keys with the same text could not be told
     * apart wherever they are used; new keys need distinct strings.
     */
    public final static String CH2O_STOP_SHADOW_INTRO = "Ch2oStop";
    public final static String CH2O_RESULT_SHADOW_INTRO = "Ch2oResult";
    public final static String MEASURE_START_SHADOW_INTRO = "MeasureStart";//测量与打开函数引导共用一个集合
    public final static String MEASURE_STOP_SHADOW_INTRO = "MeasureStop";
    public final static String MEASURE_RESULT_SHADOW_INTRO = "MeasureResult";
    public final static String KEY_MEASURE_POI_SHADOW_INTRO = "MeasurePoi";
    public final static String KEY_POI_MODEL = "PoiModel";
    public final static String KEY_COM_HOME_SHADOW_INTRO = "ComHome";
    public final static String KEY_COM_POI_DETAIL_SHADOW_INTRO = "ComPoiDetail";
    public final static String KEY_SWITCH_LOCATION = "SwitchLocation";
    public final static String KEY_SHARE_CLICK_SHADOW_INTRO = "ShareClick";
    public final static String KEY_SHARE_MARK_SHADOW_INTRO = "ShareMark";
    public final static String PAIRING_START_SHADOW_INTRO = "PairingStart";
    /**
     * The key's text is identical to its field name.
     */
    public final static String CONSTANTS_INTENT_PARAM_USERMOBILE = "CONSTANTS_INTENT_PARAM_USERMOBILE";
    public static final int NO_BIND = 0;
    public static final int HAD_BIND = 1;
    /**
     * REGISTED is 1 like HAD_BIND, but UNREGISTER is 2 rather than 0, so the registration pair
     * does not mirror the bind pair.
     */
    public static final int REGISTED = 1;
    public static final int UNREGISTER = 2;
    //大气点打开界面通知过广播的code
    public static final int INVISABLE_ACTIVITY_PAGE = 249;
    //total share
    public static final int TOTAL_SHARE_SUCCESS = 250;
    public static final int TOTAL_SHARE_FAILED = 251;
    public static final int REQUEST_HISTORY_DATA_SUCCESS = 247;
    public static final int REQUEST_HISTORY_DATA_FAILED = 248;
    public static final String KEY_AFTER_TIME_NUM = "key_after_time_num";
    //polling Time Interval,left polling time
    public final static String KEY_TVOC_WARING_NUM = "key_tvoc_waring_num";
    public final static String KEY_PM_WARING_NUM = "key_pm_waring_num";
    public final static String KEY_HUMIDITY_WARING_NUM = "key_humidity_waring_num";
    public final static String KEY_TEMPERATURE_WARING_NUM = "key_temperature_waring_num";
    public final static String KEY_NOISE_WARING_NUM = "key_noise_waring_num";
    public final static String KEY_POLLING_TIME_INTERVAL = "key_polling_time_interval";
    public final static String KEY_POLLING_NUM = "key_polling_number";
    public final static String KEY_OPEN_CLEAE_MODEL = "key_open_clear_model";
    public final static String KEY_OPEN_CLEAE_MODEL_TIME = "key_open_clear_model_time";
    public final static String KEY_720_RESULT = "key_720_result";
    public final static String KEY_720_STATUS = "key_720_status";
    //信号链接
    public final static int BLUETOOTH_REPET_NUMBER = 5;
    //轮询中断时间
    public static final int REFRESH_TIME_SPACE = 900;//15分钟
    //轮询中断距离
    public static final int REFRESH_DISTANCE_SPACE = 150;
    public static final int MEASURE_DISTANCE_LIMIT = 300;
    public static final String URL_JING_HUA = "http://u.shop.example/productsCollectionPage?p=solution-jinghua";
    public static final String URL_FANGHU_DOUBLE = "http://u.shop.example/productsCollectionPage?p=solution-fanghujiaquan";
    public static final String URL_FANG_HU_PM = "http://u.shop.example/productsCollectionPage?p=solution-fanghupm";
    public static final String URL_CHU_QUAN = "http://u.shop.example/productsCollectionPage?p=solution-chuquan";
    public static final String URL_LE_XIANG_SHENG_HUO = "http://u.shop.example/productsCollectionPage?p=solution-lexiangshenghuo";
    /**
     * Holds the same string as URL_CHU_QUAN, so both fields lead to one page.
     */
    public static final String URL_HCHO_GOODS = "http://u.shop.example/productsCollectionPage?p=solution-chuquan";
    public final static int DEFULT = -255;
    //自动定位间隔时间
    public static int TimeInterval = 15;

    //轮询次数
    public static int PollingNumber = 32;

    public static final int CONSTANT_GENERAL_REQUEST = 1;
    /**
     * Named aliases for true and false; as final literals they are inlined wherever they are used.
     */
    public static final boolean CONSTATNS_TRUE = true;
    public static final boolean CONSTATNS_FALSE = false;
    /**
     * The notification action is prefixed with this package name, while the two activity actions
     * above it are not.
     */
    public static final String ACTION_TO_ACTIVITY_LOGIN_STRING = "action.to.activity.baoplus.login";
    public static final String ACTION_TO_ACTIVITY_MENU_STRING = "action.to.activity.baoplus.menu";
    public static final String ACTION_TO_SHOW_NOTIFICATION = "com.raltelio.ck2bao.android.action.to.show.notification";
    //create db
    public final static int EVENT_SYN_DATA = 1;
    /**
     * 蓝牙扫描到时认为目标
     **/
    public static int BLUETOOTH_SIGNAL_STRENGTH = 0;
    //收获范围
    public static final String REQUEST_HISTORY_LIMIT = "10";
    /**
     * A mutable long, unlike the final timing values above, so its 6000 can be changed at runtime.
     */
    public static long SPLASH_DISPLAY_LENGHT2 = 6000;

}
