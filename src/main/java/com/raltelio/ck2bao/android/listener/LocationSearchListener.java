/*
 * Drives one Baidu location request and reports the outcome to an Android Handler. getinstance
 * keeps a single shared listener and swaps in the caller's Handler. InitLocation stops any
 * previous LocationClient held on the application object, registers that shared listener on a
 * fresh client and starts it. The SDK then calls onReceiveLocation, which handles only the first
 * callback after each InitLocation. A network fix with a non-empty address is sent as message what
 * 101 with the BDLocation in obj; every other outcome sends an empty message 102.
 */
package com.raltelio.ck2bao.android.listener;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.welsavik.health.util.CLog;

public class LocationSearchListener implements BDLocationListener {

    /**
     * Fetched once when the class loads, so the application object must already exist; the client
     * and registered listener live on it and outlive any single caller.
     */
    protected final static BaoPlusApplication INSTANCE = BaoPlusApplication
            .getInstance();
    private final String TAG = this.getClass().getSimpleName();
    private static LocationSearchListener listener;
    private Handler mHandler;
    // 定位次数
    private int mLocationNum = 0;
    // 最大次数
    private int mMaxLocationNum = 5;

    private boolean mLocationSuccess = false;

    public LocationSearchListener(Handler mHandler) {
        super();
        this.mHandler = mHandler;
    }

    /**
     * Reuse keeps the first instance and only replaces its Handler, so results go to whichever
     * caller asked last.
     */
    public static LocationSearchListener getinstance(Handler mHandler) {
        if (listener != null) {
            listener.mHandler = mHandler;
        } else {
            listener = new LocationSearchListener(mHandler);
        }
        return listener;
    }

    public void InitLocation() {
        CLog.d(TAG, "初始化：" + mLocationSuccess);

        // Re-arms onReceiveLocation, which ignores callbacks while this flag is true.
        mLocationSuccess = false;

        // The old client is unregistered and stopped before it is replaced, so two clients never
        // deliver to the listener at once.
        if (INSTANCE.mLocationClient != null) {
            INSTANCE.mLocationClient
                    .unRegisterLocationListener(INSTANCE.mLoactionListener);
            INSTANCE.mLocationClient.stop();
        }
        // Registers the static instance created by getinstance, not necessarily this object.
        INSTANCE.mLoactionListener = listener;
        INSTANCE.mLocationClient = new LocationClient(INSTANCE.getBaseContext());
        INSTANCE.mLocationClient
                .registerLocationListener(INSTANCE.mLoactionListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setAddrType("all");

        // 设置是否需要地址信息
        option.setIsNeedAddress(true);
        option.setEnableSimulateGps(false);
        // With the cache disabled, each start asks for a fresh position.
        option.disableCache(true);
        option.SetIgnoreCacheException(false);

        INSTANCE.mLocationClient.setLocOption(option);

        INSTANCE.mLocationClient.start();
    }

    /**
     * 定位SDK监听函数
     */
    @Override
    public void onReceiveLocation(final BDLocation location) {
        CLog.d(TAG, "msg定位返回:" + location);
        // The flag is set before the result is checked, so a failed callback also blocks later
        // ones until InitLocation runs again.
        if (mLocationSuccess) {

            return;
        }
        mLocationSuccess = true;

        if (location == null) {
            tryAgainCount();
            return;
        }
        StringBuffer sb = new StringBuffer();
        // Only TypeNetWorkLocation counts as success; a GPS fix or any other type takes the
        // failure path.
        if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            if (location.getAddrStr() != null) {
                sb.append(location.getAddrStr());
            }
            CLog.d(TAG, "定位成功" + sb.toString() + "  location.getAddrStr():"
                    + location.getAddrStr());
            Message message = new Message();
            // A network fix whose address string is null or empty is treated as a failure.
            if (sb.toString().equals("")) {
                tryAgainCount();
            } else {
                message.obj = location;
                message.what = 101;
                mHandler.sendMessage(message);
            }
        } else {
            // 定位异常
            tryAgainCount();
            CLog.d(TAG, " 定位 异常：" + location.getLocType());
        }

    }

    /**
     * Only logs the counter and sends 102; it does not restart the client, so a retry needs
     * another InitLocation.
     */
    private void tryAgainCount() {
        CLog.d(TAG, "定位失败 发送通知 mLocationNum：" + mLocationNum);
        mHandler.sendEmptyMessage(102);
    }
}
