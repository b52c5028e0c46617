/*
 * Static helpers for the app's screens and device code. They turn numeric Wi-Fi, cloud and bind
 * status codes, signal strength and rating text into display strings, drawables, colors and
 * progress values. They also format durations and dates, decode, scale and rotate bitmaps, and
 * build a 16-byte measurement command from stored preferences. Other helpers wrap connectivity,
 * activity, package and Bluetooth services. Several methods reach the BaoPlusApplication singleton
 * for a context, Bluetooth manager or adapter, so that instance must exist before they run. The
 * only mutable static state is the last-click timestamp behind isFastDoubleClick, which every
 * caller in the process shares.
 */
package com.raltelio.ck2bao.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.util.UtilTime;

import com.alibaba.fastjson.JSONObject;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.welsavik.health.sql.bean.BeanSQLAccountInfo;
import com.welsavik.health.sql.engine.MethodDB_Account;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.tsz.afinal.FinalDb;

public class UtilMethod {
    /**
     * Map keys used by getWifiStatusMap and getCloudStatusMap: the status text is stored under the
     * Wi-Fi or WLAN key, and a Boolean under KEY_SHOW_DIALOG tells the caller whether to raise a
     * dialog.
     */
    public static final String KEY_WIFI_STATUS = "wifi_status";
    public static final String KEY_WLAN_STATUS = "wlan_status";
    public static final String KEY_SHOW_DIALOG = "show_dialog";

    private final static String TAG = "UtilMethod";
    /**
     * Log tag for isFastDoubleClick, built from UtilConstants' simple name, while TAG above serves
     * the Bluetooth and bind-status logs.
     */
    private static final String Tag = UtilConstants.class.getSimpleName();

    /**
     * Buckets the RSSI in dBm into four signal icons: -50 and above gives level 3, -51 to -70
     * level 2, -71 to -80 level 1, and below -80 level 0. For example, -65 falls in the second
     * branch and returns img_wifi_signal_2.
     */
    public static Drawable getDrawable(Context context, int rssi) {
        if (rssi >= -50) {
            return context.getResources().getDrawable(R.drawable.img_wifi_signal_3);
        } else if (rssi < -50 && rssi >= -70) {
            return context.getResources().getDrawable(R.drawable.img_wifi_signal_2);
        } else if (rssi < -70 && rssi >= -80) {
            return context.getResources().getDrawable(R.drawable.img_wifi_signal_1);
        } else if (rssi < -80) {
            return context.getResources().getDrawable(R.drawable.img_wifi_signal_0);
        }
        return null;
    }

    /**
     * Returns the Wi-Fi status text together with a dialog flag. The flag is true only for the
     * failure codes 2, 3, 4 and 6; idle, connecting and success clear it.
     */
    public static Map<String, Object> getWifiStatusMap(int wifi) {
        Map<String, Object> map = new HashMap<>();
        // The dialog flag starts true, but the default branch clears it, so an unrecognised code
        // yields the 未知 text with no dialog.
        String wifi_status_info = "未知";
        boolean show_dialog = true;
        switch (wifi) {
            case 0:
                wifi_status_info = "闲置";
                show_dialog = false;
                break;
            case 1:
                wifi_status_info = "正在连接";
                show_dialog = false;
                break;
            case 2:
                wifi_status_info = "密码错误";
                break;
            case 3:
                wifi_status_info = "未找到该名称wifi";
                break;
            case 4:
                wifi_status_info = "连接失败";
                break;
            case 5:
                wifi_status_info = "连接成功";
                show_dialog = false;
                break;
            case 6:
                wifi_status_info = "连接超时";
                break;
            default:
                show_dialog = false;
                break;
        }
        map.put(KEY_WIFI_STATUS, wifi_status_info);
        map.put(KEY_SHOW_DIALOG, show_dialog);
        return map;
    }

    /**
     * Same shape as getWifiStatusMap for cloud reachability, but the flag starts false and is
     * raised only for 0, 101 and 102. Any other code, -1 included, gives no dialog, and unlisted
     * codes keep the 未知 text.
     */
    public static Map<String, Object> getCloudStatusMap(int wlan) {
        Map<String, Object> map = new HashMap<>();
        String wlan_status_info = "未知";
        boolean show_dialog = false;
        switch (wlan) {
            case -1:
                wlan_status_info = "网络情况未知";
                break;
            case 0:
                wlan_status_info = "网络到云端不通";
                show_dialog = true;
                break;
            case 1:
                wlan_status_info = "网络连接成功";
                break;
            case 101:
                wlan_status_info = "自动监测文件不存在";
                show_dialog = true;
                break;
            case 102:
                wlan_status_info = "数据源错误";
                show_dialog = true;
                break;
        }
        map.put(KEY_WLAN_STATUS, wlan_status_info);
        map.put(KEY_SHOW_DIALOG, show_dialog);
        return map;
    }

    /**
     * Requests a window without a title bar and sets full-screen flags. Android only accepts
     * requestWindowFeature before the activity's content view is set, so call this before
     * setContentView.
     */
    @SuppressWarnings("deprecation")
    static public void delTitle(Activity p_activity) {
        p_activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        p_activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * When external storage is mounted, copies the bundled asset config.ini to the root of
     * external storage, overwriting any existing file. Returns false only when storage is not
     * mounted; a copy error is printed and the method still returns true.
     */
    static public boolean checkSDCard(Activity activity) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {

            AssetManager assetManager = activity.getAssets();

            File file = new File(
                    Environment.getExternalStorageDirectory(), "/config.ini");
            try {
                InputStream is = assetManager.open("config.ini",
                        AssetManager.ACCESS_UNKNOWN);
                FileOutputStream fos = new FileOutputStream(file);
                int len = -1;
                byte[] buffer = new byte[1024];
                // Streams the asset in 1 KB chunks; read returns -1 at end of stream, and only the
                // len bytes actually read are written each pass.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                is.close();
                fos.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        } else
            return false;
    }

    /**
     * The context argument is not used; the connectivity service comes from the application
     * instance. A null active network means no connection, so the result is false.
     */
    static public boolean checkNet(Context context) {
        ConnectivityManager cwjManager = (ConnectivityManager) BaoPlusApplication.getInstance().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * Fires a view intent with the APK MIME type at a file URI inside the app's asset folder,
     * which asks the system to open that package for installation.
     */
    public static void installPdfReader(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file:///android_asset/pdf.apk"), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Asks the system to kill background processes for every package of each running process less
     * important than a service. Available memory is logged before and after so the effect can be
     * seen. killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
     */
    public static void kill_background(Context context) {
        int i = 0;
        List<ActivityManager.RunningAppProcessInfo> processList = null;
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        CLog.i("before kill ", "" + memoryInfo.availMem);

        processList = activityManager.getRunningAppProcesses();
        if (processList != null) {
            for (i = 0; i < processList.size(); i++) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = processList
                        .get(i);
                String[] pkgList = runningAppProcessInfo.pkgList;
                // In RunningAppProcessInfo, a larger importance value means a less important
                // process, so this keeps foreground, visible and service processes alive.
                if (runningAppProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                    for (int j = 0; j < pkgList.length; j++) {
                        activityManager.killBackgroundProcesses(pkgList[j]);
                    }
                }
            }
        }

        activityManager.getMemoryInfo(memoryInfo);
        CLog.i("after kill ", "" + memoryInfo.availMem);


    }

    /**
     * Time of the last accepted click in epoch milliseconds. It starts at 0, so the first click is
     * never treated as fast.
     */
    private static long m_lastClickTime = 0;

    /**
     * Returns true when called within 800 ms of the last accepted click. A rejected click does not
     * move the timestamp. With accepted taps at 1000 ms, then taps at 1500 and 1900, both later
     * taps are rejected and the next accepted tap must come at 1800 ms or later.
     */
    public static boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long span = currentTime - m_lastClickTime;
        // A span of zero or less, from two calls in the same millisecond or a clock set backwards,
        // is treated as a normal click and resets the timestamp.
        if (0 < span && span < 800) {
            CLog.i(Tag, "is fast click");
            return true;
        }
        m_lastClickTime = currentTime;
        return false;
    }

    /**
     * Free bytes on external storage as available blocks times block size. Both counts are widened
     * to long before multiplying, so large cards do not overflow int; for example, 1,000,000
     * blocks of 4096 bytes give 4,096,000,000.
     */
    static public long getSDFreeSize_BYTE() {
        File file = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(file.getPath());

        long availCount = sf.getAvailableBlocks();
        long BlockSize = sf.getBlockSize();

        return BlockSize * availCount;

    }

    /**
     * Creates the directory and any missing parents when the path does not exist. The boolean
     * result of mkdirs is ignored, so failure is silent.
     */
    static public void isHavePath(String filePath) {
        File path = new File(filePath);
        if (!path.exists()) {
            path.mkdirs();
        }
    }

    /**
     * Posts a short toast from a string resource through runOnUiThread, so it may be called from
     * any thread. A null activity is ignored.
     */
    static public void showToast(final Activity pContext, final int pString_id) {
        if (pContext == null) {
            return;
        }
        try {
            pContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(pContext, pString_id, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the resource variant but takes literal text, and it has no try/catch around the
     * post.
     */
    public static void showToast(final Activity pActivity, final String pContent) {
        if (pActivity == null) {
            return;
        }
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(pActivity, pContent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks for a device with this MAC address among those the application's BluetoothManager
     * reports as connected on the GATT server profile. The address compare ignores case, and null
     * is returned when none matches.
     */
    @SuppressLint("NewApi")
    public static BluetoothDevice getBlueToothDeviceFromConnected(
            String mac) throws Exception {
        CLog.d(TAG, "判断设备是否已连接：" + mac);
        BluetoothDevice device = null;

        List<BluetoothDevice> connectedDevices = BaoPlusApplication.getInstance().bluetoothManager
                .getConnectedDevices(BluetoothProfile.GATT_SERVER);
        for (int i = 0; i < connectedDevices.size(); i++) {
            device = connectedDevices.get(i);
            String str = device.getAddress();
            if (mac.equalsIgnoreCase(str)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Starts the given service class with an explicit intent; a null context is ignored.
     * stopService below mirrors it.
     */
    public static <T> void startService(Context context, Class<T> mClass) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, mClass);
        context.startService(intent);
    }

    public static <T> void stopService(Context context, Class<T> mClass) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, mClass);
        context.stopService(intent);
    }

    public static void checkUpdatePackageExist(int response) {
        if (ConfigMain.IS_BAND != response && ConfigMain.IS_BAO != response) {
        }
    }

    /**
     * Starts crash reporting with the application context and the given app id.
     */
    public static void initBugly(String appId) {
        Context pContext = BaoPlusApplication.getInstance().getApplicationContext();
        CrashReport.initCrashReport(pContext, appId, true);
    }

    /**
     * Same check as checkNet, kept private: true only when there is an active network and it
     * reports itself available.
     */
    private static boolean isNetworkConnected() {
        boolean flag = false;
        ConnectivityManager cwjManager = (ConnectivityManager) BaoPlusApplication
                .getInstance().getBaseContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        if (info != null) {
            flag = info.isAvailable();
        }
        return flag;
    }

    /**
     * Turns Bluetooth on through the application's adapter only when an adapter exists and is off.
     * BluetoothAdapter.enable returns before the radio is actually on.
     */
    public static void openBluetooth() {
        CLog.i(TAG, "open bluetooth");
        if (BaoPlusApplication.getInstance().mBluetoothAdapter != null) {
            if (!BaoPlusApplication.getInstance().mBluetoothAdapter.isEnabled()) {
                BaoPlusApplication.getInstance().mBluetoothAdapter.enable();
            }
        }
    }

    // 3 when a band is bound, plus 4 when an environment device is bound
    public static int getBindStatus(FinalDb db, String userId) {
        // Result values: 0 when no user record or no devices, 3 for a band only, 4 for an
        // environment device only, and 7 when both ids are non-empty.
        BeanSQLAccountInfo userInfo = MethodDB_Account.getCurrentUserInfo(db, userId);
        int bindStatus = 0;
        if (userInfo != null) {
            if (userInfo.getDeviceIdBand() != null && !userInfo.getDeviceIdBand().equals("")) {
                bindStatus = 3;
            }
            if (userInfo.getDeviceIdEnvbao() != null && !userInfo.getDeviceIdEnvbao().equals("")) {
                bindStatus += 4;
            }
        }
        CLog.d(TAG,
                "得到绑定状态 getDeviceIdEnvbao:" + (userInfo != null ? userInfo.getDeviceIdEnvbao() : null));
        return bindStatus;
    }

    /**
     * Expects an eight-digit value laid out as yyyyMMdd and returns it as yyyy-MM-dd by cutting at
     * characters 4 and 6. Values of three digits or fewer return an empty string.
     */
    public static String processDateStyle(int date) {
        String str = date + "";
        if (str != null && str.length() > 3) {
            return str.substring(0, 4) + "-" + str.substring(4, 6) + "-"
                    + str.substring(6, 8);
        }
        return "";
    }

    /**
     * Writes the bitmap as a JPEG at quality 70 into UtilConstants.SAVE_FILE_DIRECTORY, creating
     * the directory first if it is missing. If the output stream cannot be opened, the method
     * returns without writing.
     */
    public static void saveMyBitmap(String fileName, Bitmap bitmap) {
        String str = UtilConstants.SAVE_FILE_DIRECTORY;

        File dir = new File(str);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is appended directly to the directory string, so SAVE_FILE_DIRECTORY must
        // end with a path separator.
        File myCaptureFile = new File(str + fileName);
        try {
            myCaptureFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file at half size and rotates it by its EXIF orientation. The bm argument is not
     * read; the result always comes from filePath.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, String filePath) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // inSampleSize 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500, a
        // quarter of the pixels.
        option.inSampleSize = 2;
        Bitmap bm2 = BitmapFactory.decodeFile(filePath, option);
        int degree = getBitmapDegree(filePath);

        // A wider-than-tall image tagged 0 or 180 degrees is forced to 90, so it comes out
        // portrait. The 2000x1500 example with a normal tag becomes 1500x2000.
        if (bm2.getWidth() > bm2.getHeight() && (degree == 0 || degree == 180)) {
            degree = 90;
        }

        if (degree == 0) {
            return bm2;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        Bitmap returnBm = null;
        // If rotation runs out of memory, the error is printed and the unrotated half-size bitmap
        // is returned instead.
        try {
            returnBm = Bitmap.createBitmap(bm2, 0, 0, bm2.getWidth(),
                    bm2.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (returnBm == null) {
            returnBm = bm2;
        }
        return returnBm;
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Flipped or transposed
     * orientations, a missing tag, or a read failure all give 0.
     */
    private static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Character set for both the key and the message, and the JCA algorithm name used for the key
     * spec and the Mac instance.
     */
    private static final String ENCODING = "UTF-8";
    private static final String MAC_NAME = "HmacSHA1";

    /**
     * Computes HMAC-SHA1 of the UTF-8 bytes of the text, keyed with the UTF-8 bytes of the key,
     * and returns the raw 20-byte digest without hex or Base64 encoding.
     */
    public static byte[] HmacSHA1Encrypt(String EncryptText, String EncryptKey) throws Exception {
        byte[] key = EncryptKey.getBytes(ENCODING);
        SecretKeySpec signingKey = new SecretKeySpec(key, MAC_NAME);
        Mac mac = Mac.getInstance(MAC_NAME);
        mac.init(signingKey);
        byte[] text = EncryptText.getBytes(ENCODING);
        byte[] rawHmac = mac.doFinal(text);
        return rawHmac;
    }

    /**
     * Decodes at one quarter of each dimension, one sixteenth of the pixels; for example,
     * 4000x3000 becomes 1000x750. Returns null when the file cannot be decoded.
     */
    public static Bitmap getBitmapFromFile(String path) {
        BitmapFactory.Options curOptions = new BitmapFactory.Options();
        curOptions.inSampleSize = 4;
        return BitmapFactory
                .decodeFile(path, curOptions);
    }

    /**
     * Decodes the file at full size, then scales it with zoomImg(Bitmap, int, int). Returns null
     * when decoding fails.
     */
    public static Bitmap zoomImg(String path, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            bitmap = zoomImg(bitmap, width, height);
        }
        return bitmap;
    }

    /**
     * Same as the path variant but reads the named asset. Returns null on an IOException or when
     * the stream cannot be decoded.
     */
    public static Bitmap zoomImg(Context context, String name, int width,
                                 int height) {
        AssetManager asset = context.getAssets();
        Bitmap bitmap;
        try {
            InputStream is = asset.open(name);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            if (bitmap != null) {
                bitmap = zoomImg(bitmap, width, height);
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scales uniformly, so the aspect ratio is kept and the result rarely matches width and height
     * exactly.
     */
    public static Bitmap zoomImg(Bitmap bitmap, int width, int height) {
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        float scaleWidth = ((float) width) / bWidth;
        float scaleHeight = ((float) height) / bHeight;
        float scale;
        // When either axis would grow, the smaller factor is used. Otherwise the larger one is
        // used, so the image still covers the target. A 400x200 source into 100x100 gives factors
        // 0.25 and 0.5, picks 0.5 and returns 200x100. Into 800x100 the factors are 2 and 0.5, so
        // 0.5 is picked again.
        if (scaleWidth > 1 || scaleHeight > 1) {
            scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        } else {
            scale = scaleWidth < scaleHeight ? scaleHeight : scaleWidth;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);

    }

    /**
     * Loads the shared button drawable and tints it with the parsed color. SRC_IN keeps the
     * drawable's alpha but replaces its color. Color.parseColor throws IllegalArgumentException
     * for text it cannot parse.
     */
    public static Drawable GetRoundedCornerDrawableShare(String color) {
        Drawable drawable = BaoPlusApplication.getInstance()
                .getBaseContext().getResources()
                .getDrawable(R.drawable.drawable_button_conner_share_aqi);
        int colorInt = Color.parseColor(color);
        drawable.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Formats seconds as mm:ss with zero padding. Minutes are not wrapped into hours, so 125 gives
     * 02:05 and 3700 gives 61:40.
     */
    public static String getTimeString(int second) {
        String mString;
        int _min = second / 60;
        int _sec = second % 60;

        if (_min > 9) {
            mString = _min + ":";
        } else {
            mString = "0" + _min + ":";

        }
        if (_sec > 9) {
            mString += _sec;
        } else {
            mString += "0" + _sec;
        }
        return mString;
    }

    /**
     * Formats seconds as hh:mm:ss. For example, 3725 splits into 1 hour, 2 minutes and 5 seconds
     * and becomes 01:02:05, while 59 gives 00:00:59. Hours above 99 simply print more digits.
     */
    public static String getTimeString2(int second) {
        int _hour = 0;
        int _min = 0;
        int _sec = 0;
        String mString = "", mStringHour = "", mStringMin = "", mStringSec = "";
        if (second >= 3600) {
            _hour = second / 3600;
            if (second % 3600 != 0) {
                if (second % 3600 >= 60) {
                    _min = second % 3600 / 60;
                    if (second % 3600 % 60 != 0) {
                        _sec = second % 3600 % 60;
                    } else {
                        _sec = 0;
                    }
                } else {
                    _min = 0;
                    _sec = second % 3600;
                }
            } else {
                _min = 0;
                _sec = 0;
            }

        } else {
            _hour = 0;
            _min = second / 60;
            if (second % 60 != 0) {
                _sec = second % 60;
            } else {
                _sec = 0;
            }
        }
        if (_hour > 9) {
            mStringHour = _hour + "";
        } else {
            mStringHour = "0" + _hour;
        }
        if (_min > 9) {
            mStringMin = _min + "";
        } else {
            mStringMin = "0" + _min;
        }
        if (_sec > 9) {
            mStringSec = _sec + "";
        } else {
            mStringSec = "0" + _sec;
        }
        mString = mStringHour + ":" + mStringMin + ":" + mStringSec;
        return mString;
    }

    /**
     * Same split as getTimeString, with the unit characters 分 and 秒 in place of the colon; 125
     * becomes 02分05秒.
     */
    public static String getTimeString1(int second) {
        String mString;
        int _min = second / 60;
        int _sec = second % 60;

        if (_min > 9) {
            mString = _min + "分";
        } else {
            mString = "0" + _min + "分";
        }
        if (_sec > 9) {
            mString = mString + _sec + "秒";
        } else {
            mString = mString + "0" + _sec + "秒";
        }

        return mString;
    }

    /**
     * Scales the input by 1.34/1000 and rounds it to two decimals. Above 0.01 the result is 2 plus
     * its base-10 log; otherwise the rounded value itself is returned. For example, 1000 gives
     * 1.34 and then about 2.127, while 5 gives 0.0067, which rounds to 0.01 and is returned
     * unchanged.
     */
    public static float processResult(float valueFormPlus) {
        // Formatting with US symbols forces a dot decimal separator, so Float.parseFloat can read
        // the text back on devices whose locale uses a comma.
        float modifyFactor = Float.parseFloat(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US))
                .format(1.34f * valueFormPlus / 1000f));
        if (modifyFactor > 0.01) {
            return 2 + (float) Math.log10(modifyFactor);
        }
        return modifyFactor;
    }

    /**
     * Collects the package names of all installed packages and checks whether the given name is
     * among them.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * Parses a timestamp in the yyyy年MM月dd日 HH时mm分ss秒 pattern and labels it relative to now as
     * today, yesterday or the day before. Anything older, or in the future, falls through to the
     * date part alone. A parse failure prints the error and returns null.
     */
    public static String parseDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
        Date dateTemp;
        try {
            dateTemp = sdf.parse(date);
            long timeDate = dateTemp.getTime();
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min = calendar.get(Calendar.MINUTE);
            int sec = calendar.get(Calendar.SECOND);
            // Milliseconds elapsed since local midnight. Its largest value, 86,399,000, still fits
            // in an int.
            long timeSpan = (hour * 3600 + min * 60 + sec) * 1000;
            // At 10:00 the span is 36,000,000 ms. A time at 20:00 the previous evening is
            // 50,400,000 ms old, which exceeds the span but is below span plus one day, so the
            // second branch returns 昨天.
            if (calendar.getTimeInMillis() - timeDate > 0
                    && calendar.getTimeInMillis() - timeDate < timeSpan) {
                return "今天";
            } else if (calendar.getTimeInMillis() - timeDate > 0
                    && calendar.getTimeInMillis() - timeDate < timeSpan
                    + 24 * 3600 * 1000) {
                return "昨天";
            } else if (calendar.getTimeInMillis() - timeDate > 0
                    && calendar.getTimeInMillis() - timeDate < timeSpan
                    + 2 * 24 * 3600 * 1000) {
                return "前天";
            } else {
                return UtilTime.strToString(date, "yyyy年MM月dd日 HH时mm分ss秒",
                        "yyyy年MM月dd日");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Each value is written as two bytes, low byte first
    public static byte[] getStartBGMeasureCommand(Context mContext) {
        // Reads the timer, polling interval, polling count and five warning thresholds from
        // preferences. The thresholds default to 60, 8, 1, 25 and 150, and the timer to 0.
        int timeSpan = BaoPlusSharepreference.getInstance(mContext).getInt(
                "key_polling_time_interval",
                UtilConstants.TimeInterval);
        int pollingNumber = BaoPlusSharepreference.getInstance(mContext).getInt(
                "key_polling_number", UtilConstants.PollingNumber);
        int noiseWarningNum = BaoPlusSharepreference.getInstance(mContext)
                .getInt("key_noise_waring_num",
                        60);
        int humidityWarningNum = BaoPlusSharepreference.getInstance(mContext)
                .getInt("key_humidity_waring_num",
                        8);
        int tvocWarningNum = BaoPlusSharepreference.getInstance(mContext).getInt(
                "key_tvoc_waring_num",
                1);
        int temperatureWarningNum = BaoPlusSharepreference
                .getInstance(mContext).getInt(
                        "key_temperature_waring_num",
                        25);
        int pmWarningNum = BaoPlusSharepreference
                .getInstance(mContext).getInt(
                        "key_pm_waring_num",
                        150);
        int timerNum = BaoPlusSharepreference.getInstance(mContext).getInt(
                "key_after_time_num",
                0);
        // Layout in 16 bytes: timer, interval, polling count, then the noise, PM, TVOC, humidity
        // and temperature thresholds. This byte order differs from the order the values are read
        // above. Only the low 16 bits of each value survive; PM 150 becomes 0x96 then 0x00.
        byte[] timeSpanBytes = new byte[16];
        timeSpanBytes[0] = (byte) (timerNum & 0xff);
        timeSpanBytes[1] = (byte) ((timerNum & 0xff00) >> 8);
        timeSpanBytes[2] = (byte) (timeSpan & 0xff);
        timeSpanBytes[3] = (byte) ((timeSpan & 0xff00) >> 8);
        timeSpanBytes[4] = (byte) (pollingNumber & 0xff);
        timeSpanBytes[5] = (byte) ((pollingNumber & 0xff00) >> 8);

        timeSpanBytes[6] = (byte) (noiseWarningNum & 0xff);
        timeSpanBytes[7] = (byte) ((noiseWarningNum & 0xff00) >> 8);
        timeSpanBytes[8] = (byte) (pmWarningNum & 0xff);
        timeSpanBytes[9] = (byte) ((pmWarningNum & 0xff00) >> 8);
        timeSpanBytes[10] = (byte) (tvocWarningNum & 0xff);
        timeSpanBytes[11] = (byte) ((tvocWarningNum & 0xff00) >> 8);
        timeSpanBytes[12] = (byte) (humidityWarningNum & 0xff);
        timeSpanBytes[13] = (byte) ((humidityWarningNum & 0xff00) >> 8);
        timeSpanBytes[14] = (byte) (temperatureWarningNum & 0xff);
        timeSpanBytes[15] = (byte) ((temperatureWarningNum & 0xff00) >> 8);
        return timeSpanBytes;
    }

    /**
     * A null input returns null. Text naming one of the listed exception types becomes a generic
     * network-error message. Otherwise the text is parsed as a JSON object, and its error field
     * replaces it when present.
     */
    public static String processNetException(String jsonStr) {
        if (jsonStr != null && (jsonStr.contains("UnknownHostException")
                || jsonStr.contains("SocketException")
                || jsonStr.contains("SocketTimeoutException")
                || jsonStr.contains("IOException")
                || jsonStr.contains("NullPointerException")
                || jsonStr.contains("ConnectionException"))) {
            return "网络连接异常";
        }
        // Parsing failures are printed and swallowed, so non-JSON text is returned unchanged.
        if (jsonStr != null) {
            try {
                JSONObject x = JSONObject.parseObject(jsonStr);
                if (x.containsKey("error")) {
                    jsonStr = x.getString("error");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonStr;
    }

    /**
     * Returns a foreground and a lighter background color for a score: below 20, from 20 to 59,
     * and 60 or more. A negative value leaves both entries 0.
     */
    public static int[] getProgressBarColor(int value) {
        int[] colors = new int[2];
        if (value >= 0 && value < 20) {
            colors[0] = Color.parseColor("#FD7879");
            colors[1] = Color.parseColor("#FFE5E5");
        } else if (value >= 20 && value < 60) {
            colors[0] = Color.parseColor("#FFBE22");
            colors[1] = Color.parseColor("#FFF2D3");
        } else if (value >= 60) {
            colors[0] = Color.parseColor("#87C858");
            colors[1] = Color.parseColor("#E7F4DE");
        }
        return colors;
    }

    /**
     * Returns a color in slot 0 and a progress percentage in slot 1. The first keyword found wins,
     * so the check order decides ties. Empty or null text returns null; text with no keyword
     * returns {0, 0}. colorFrom is parsed before any match and must be a valid color string.
     */
    public static int[] getHarmfulColorProgress(String harmfulStatus,
                                                String colorFrom) {
        if (harmfulStatus == null || harmfulStatus.equals("")) {
            return null;
        }
        int[] colors = new int[2];
        int color0 = Color.parseColor(colorFrom);
        if (harmfulStatus.contains("重度")) {
            colors[0] = Color.parseColor("#fbe9e7");
            colors[1] = 75;
        } else if (harmfulStatus.contains("极重")) {
            colors[0] = color0;
            colors[1] = 100;
        } else if (harmfulStatus.contains("未见")
                || harmfulStatus.contains("未发现")) {
            colors[0] = color0;
            colors[1] = 100;
        } else if (harmfulStatus.contains("轻度")) {
            colors[0] = Color.parseColor("#fff8e8");
            colors[1] = 25;
        } else if (harmfulStatus.contains("中度")) {
            colors[0] = Color.parseColor("#fff1f1");
            colors[1] = 50;
        }
        return colors;
    }

    /**
     * Picks a background drawable by the same keywords and in the same order as
     * getHarmfulColorProgress. Null, empty or unmatched text gives 0.
     */
    public static int getHarmfulBgId(String harmfulStatus) {
        if (harmfulStatus == null || harmfulStatus.equals("")) {
            return 0;
        }
        int id = 0;
        if (harmfulStatus.contains("重度")) {
            id = R.drawable.img_zhongdu1_bg;
        } else if (harmfulStatus.contains("极重")) {
            id = R.drawable.img_jizhong_bg;
        } else if (harmfulStatus.contains("未见")
                || harmfulStatus.contains("未发现")) {
            id = R.drawable.img_weijian_henshushi_bg;
        } else if (harmfulStatus.contains("轻度")) {
            id = R.drawable.img_qingdu_bg;
        } else if (harmfulStatus.contains("中度")) {
            id = R.drawable.img_zhongdu_bg;
        }
        return id;
    }

    /**
     * Picks a comfort background by keyword, first match wins. Null, empty or unmatched text gives
     * 0.
     */
    public static int getComfulBgId(String comful) {
        if (comful == null || comful.equals("")) {
            return 0;
        }
        int id = 0;
        if (comful.contains("很舒适")) {
            id = R.drawable.img_weijian_henshushi_bg;
        } else if (comful.contains("还不错")) {
            id = R.drawable.img_haibucuo_bg;
        } else if (comful.contains("一般般")) {
            id = R.drawable.img_yibanban;
        } else if (comful.contains("很不爽")) {
            id = R.drawable.img_henbushuang_bg;
        }
        return id;
    }

    /**
     * Comfort counterpart of getHarmfulColorProgress: slot 0 is a color and slot 1 a progress
     * percentage. Null or empty input returns null, and unmatched text returns {0, 0}.
     */
    public static int[] getComfulColorProgress(String comful, String colorFrom) {
        if (comful == null || comful.equals("")) {
            return null;
        }
        int[] colors = new int[2];
        int color0 = Color.parseColor(colorFrom);
        if (comful.contains("很舒适")) {
            colors[0] = color0;
            colors[1] = 100;
        } else if (comful.contains("还不错")) {
            colors[0] = Color.parseColor("#e5f7ed");
            colors[1] = 75;
        } else if (comful.contains("一般般")) {
            colors[0] = Color.parseColor("#fff8e8");
            colors[1] = 50;
        } else if (comful.contains("很不爽")) {
            colors[0] = color0;
            colors[1] = 100;
        }
        return colors;
    }

    /**
     * Parses the numeric string and truncates it to whole metres. Up to 100 is reported as within
     * 100 m, 1000 or more as kilometres with one decimal (1500 gives 1.5), and anything between as
     * metres. Non-numeric input throws NumberFormatException. The kilometre format uses the
     * default locale's decimal separator.
     */
    public static String distanceMath(String status) {
        int distance = new BigDecimal(status).intValue();
        if (distance <= 100) {
            return "100米内";
        } else if (distance >= 1000) {
            return new DecimalFormat(".0").format(distance / 1000f) + "千米内";
        } else {
            return distance + "米内";
        }
    }

    /**
     * True exactly for status 1 to 4; 0, negatives and any other value give false.
     */
    public static boolean authMode(int status) {
        if (status == 0) {
            return false;
        } else {
            switch (status) {
                case 1:
                    return true;
                case 2:
                    return true;
                case 3:
                    return true;
                case 4:
                    return true;
            }
        }
        return false;
    }

    /**
     * Plain-text version of the Wi-Fi codes. Unlike getWifiStatusMap it has no case 6, so that
     * code returns 未知 here.
     */
    public static String getWifiStatusString(int status) {
        switch (status) {
            case 0:
                return "闲置";
            case 1:
                return "正在连接";
            case 2:
                return "密码错误";
            case 3:
                return "未找到该名称wifi";
            case 4:
                return "连接失败";
            case 5:
                return "连接成功";
        }
        return "未知";
    }

    /**
     * Plain-text version of the cloud codes, returning the same strings as getCloudStatusMap for
     * the same codes, with 未知 for anything else.
     */
    public static String getCloudStatusString(int status) {
        switch (status) {
            case 0:
                return "网络到云端不通";
            case 1:
                return "网络连接成功";
            case 101:
                return "自动监测文件不存在";
            case 102:
                return "数据源错误";
            case -1:
                return "网络情况未知";
        }
        return "未知";
    }

    public static int getSharePictureId() {
        return R.drawable.img_history_share_defult;
    }
}
