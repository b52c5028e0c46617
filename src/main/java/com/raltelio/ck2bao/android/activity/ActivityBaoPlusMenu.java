/*
 * Hosts the app's five main screens as fragments declared in the layout, keeping exactly one
 * visible through switchFragment, with menuOnClick choosing the tab and mPosition recording it.
 * Location fixes arrive on mLocationHandler and go to the home or community fragment; the
 * community tab is refreshed only after 900 seconds or a move of 150 from refreshBDLocation.
 * mHandler receives app-version and community-data messages, and onUi reacts to event-bus events
 * for badges, the prize image and logout. onCreate must look up the fragments before anything that
 * touches them runs. Static fields (refreshTime, refreshBDLocation, CURRENT_LOCATION_MODEL) carry
 * refresh state across instances.
 */
package com.raltelio.ck2bao.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.util.UtilStaticFunc;

import com.avos.avoscloud.AVAnalytics;
import com.baidu.location.BDLocation;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AsyncImageLoader;
import com.raltelio.ck2bao.android.fragment.FragmentBao;
import com.raltelio.ck2bao.android.fragment.FragmentBuy;
import com.raltelio.ck2bao.android.fragment.FragmentCommunity;
import com.raltelio.ck2bao.android.fragment.FragmentDiscord;
import com.raltelio.ck2bao.android.fragment.FragmentSet;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.raltelio.ck2bao.android.leancloud.LeanCloud_Commnunity_POI;
import com.raltelio.ck2bao.android.listener.LocationSearchListener;
import com.raltelio.ck2bao.android.listener.PermissionListener;
import com.raltelio.ck2bao.android.model.LocationModel;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.gifview.GifView;
import com.welsavik.health.syn.events.UIEvent;
import com.welsavik.health.util.CLog;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.UiEventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements PermissionListener so requestRuntimePermissions and onRequestPermissionsResult can
 * report per-permission outcomes through granted() and denied().
 */
public class ActivityBaoPlusMenu extends FragmentActivity implements
        PermissionListener {

    /**
     * Application singleton whose shared fields this activity reads and writes: the location
     * model, the community data, the location client and listener, and the order-tip flag.
     */
    protected static final BaoPlusApplication INSTANCE = BaoPlusApplication
            .getInstance();

    /**
     * Static reference point for the community distance check; it starts as the application's
     * location model when the class loads and is replaced in mLocationHandler by a fresh fix that
     * is within 150 of it, or when it is null.
     */
    public static LocationModel refreshBDLocation = INSTANCE.getmLocationModel();
    public int MARK = 0;
    /**
     * True between onResume and onPause.
     */
    boolean mIsOnTopTask = false;
    /**
     * True only until the home tab is first shown; switchFragment passes it to
     * FragmentBao.mIsFristLoad once and then clears it.
     */
    boolean mIsFristLoadHome = true;// 第一次进入首页
    private static final String TAG = "ActivityMenu";
    // 定位模式
    public static int CURRENT_LOCATION_MODEL = 0;

    /**
     * Private message codes for mHandler, handled next to UtilConstants.UPDATE_VERSION, so their
     * values must not equal that constant.
     */
    private final int NEW_ORDER_ID = 288;
    private final int REMOVE_REFRESH_ID = 289;

    private RadioGroup mRadioGroup;
    private RadioButton mBaoRadioBtn, mSetRadioBtn;

    /**
     * View id of the current tab, or 0 before the first switch. Because 0 matches no tab, the
     * first switchFragment to home is not cut short by its same-tab check.
     */
    private int mPosition;
    private ImageView mIvNewOrder, mIvNewActivity;

    private FragmentBao mFragmentBao;
    private FragmentBuy mFragmentBuy;
    private FragmentCommunity mFragmentCommunity;
    private FragmentDiscord mFragmentDiscord;
    private FragmentSet mFragmentSet;
    /**
     * Set true in onPause and consumed by onResume, so the community tab re-locates only when the
     * activity comes back while that tab is showing.
     */
    private boolean mLocationCommunity = false;
    /**
     * Seconds since the epoch of the last community refresh; 0 makes the next 900-second check
     * pass at once.
     */
    public static long refreshTime = 0;

    public TextView[] textViews;
    public LinearLayout[] linearLayouts;
    Dialog mDialog;

    @Override
    public void onBackPressed() {
        // Clearing the timestamp means the next first community fix refreshes without waiting out
        // the 15 minutes.
        refreshTime = 0;
        finish();
    }

    /**
     * Created during field initialisation on the main thread, so its messages run on the main
     * looper; overriding dispatchMessage handles them directly instead of through handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case UtilConstants.UPDATE_VERSION:
                    // Unchecked cast; the sender puts a map in msg.obj with the keys "installUrl"
                    // and "popUpImageUrl".
                    Map<String, Object> _versionMap = (Map<String, Object>) msg.obj;

                    CLog.d(TAG, "_versionMap:" + _versionMap);
                    if (_versionMap != null) {
                        // Kept in a static field because mUpdateOnclick reads it later, when the
                        // user taps the dialog image.
                        UtilConstants.DOWNLOAD_URL_STRING = (String) _versionMap
                                .get("installUrl");

                        String popUpImageUrl = (String) _versionMap
                                .get("popUpImageUrl");
                        showNewUpdateVersionDialog(popUpImageUrl);
                    }
                    break;
                case NEW_ORDER_ID:
                    // Both codes drop the shared community data; only NEW_ORDER_ID also redraws
                    // the community list, which needs initfragment to have run.
                    INSTANCE.mCommunityDataModel=null;
                    mFragmentCommunity.mAdapter.notifyDataSetChanged();
                    break;

                case REMOVE_REFRESH_ID:
                    INSTANCE.mCommunityDataModel=null;
                    break;
            }
        }
    };

    // 判断位置
    private Handler mLocationHandler = new Handler() {
        // Routes each location message by the current tab; on the community tab only what == 101
        // is acted on. Whatever the tab, the listener is unregistered and the client stopped at
        // the end, so a further fix needs another InitLocation call, as made in switchFragment and
        // onResume.
        @Override
        public void dispatchMessage(Message msg) {

            if (mPosition == R.id.id_menu_rbtn_community) {
                if (msg.what == 101) {
                    // Example: with refreshTime 0, now/1000 − 0 is far above 900, so the list
                    // refreshes and the time is stamped. If the last refresh was 600 seconds ago,
                    // 600 < 900 and the distance test below decides instead.
                    if (System.currentTimeMillis() / 1000 - refreshTime >= 900) {// 15min

                        refreshTime = System.currentTimeMillis() / 1000;
                        mFragmentCommunity.showWaitDialog();
                        mFragmentCommunity.processHandlerMsg(msg);
                    } else {

                        BDLocation mBDLocation = (BDLocation) msg.obj;
                        if (refreshBDLocation != null && mBDLocation != null) {
                            double refresh_distance = LeanCloud_Commnunity_POI
                                    .GetDistance(refreshBDLocation.getmLon(),
                                            refreshBDLocation.getmLat(),
                                            mBDLocation.getLongitude(),
                                            mBDLocation.getLatitude());
                            CLog.d(TAG, "refresh_distance:" + refresh_distance);
                            // A move of 150 or more in GetDistance's units refreshes the list but
                            // leaves both refreshTime and the reference point as they were.
                            if (refresh_distance >= 150) {
                                mFragmentCommunity.showWaitDialog();
                                mFragmentCommunity.processHandlerMsg(msg);
                            } else {
                                // A small move shifts the reference point to the new fix. Latitude
                                // is passed before longitude, the order the constructor takes
                                // here.
                                refreshBDLocation = new LocationModel(
                                        mBDLocation.getLatitude(),
                                        mBDLocation.getLongitude(),
                                        mBDLocation.getAddrStr(),
                                        mBDLocation.getStreet(),
                                        mBDLocation.getDistrict(),
                                        mBDLocation.getCity(),
                                        mBDLocation.getProvince(),
                                        mBDLocation.getStreetNumber());
                                // Mode 2 refreshes even for a small move and restamps the time.
                                if (CURRENT_LOCATION_MODEL == 2) {
                                    refreshTime = System.currentTimeMillis() / 1000;
                                    mFragmentCommunity.showWaitDialog();
                                    mFragmentCommunity.processHandlerMsg(msg);
                                }
                            }
                        } else if (mBDLocation != null) {
                            // With no reference point yet, the first usable fix becomes the
                            // reference and the list refreshes at once.
                            refreshBDLocation = new LocationModel(
                                    mBDLocation.getLatitude(),
                                    mBDLocation.getLongitude(),
                                    mBDLocation.getAddrStr(),
                                    mBDLocation.getStreet(),
                                    mBDLocation.getDistrict(),
                                    mBDLocation.getCity(),
                                    mBDLocation.getProvince(),
                                    mBDLocation.getStreetNumber());
                            mFragmentCommunity.showWaitDialog();
                            mFragmentCommunity.processHandlerMsg(msg);

                        }
                    }
                }
            } else if (mPosition == R.id.id_menu_rbtn_bao) {
                // The home tab gets every message with no time or distance throttle.
                mFragmentBao.processHandlerMsg(msg);
            }
            INSTANCE.mLocationClient
                    .unRegisterLocationListener(INSTANCE.mLoactionListener);
            INSTANCE.mLocationClient.stop();

        }
    };

    /**
     * Dismisses the dialog first, then opens the stored install URL with ACTION_VIEW; a null or
     * empty URL only closes the dialog.
     */
    protected View.OnClickListener mUpdateOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();

            if (UtilConstants.DOWNLOAD_URL_STRING != null
                    && !UtilConstants.DOWNLOAD_URL_STRING.equals("")) {
                Uri uri = Uri.parse(UtilConstants.DOWNLOAD_URL_STRING);
                Intent launcherIntent = new Intent(Intent.ACTION_VIEW, uri);
                UtilStaticFunc.startActivity(ActivityBaoPlusMenu.this,
                        launcherIntent);
            }
        }
    };
    protected View.OnClickListener mCancelUpdate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
        }
    };

    /**
     * Reuses one Dialog for the activity's lifetime. A second version message that arrives while
     * the dialog is showing returns early, so dialogs never stack.
     */
    private void showNewUpdateVersionDialog(String popUpImageUrl) {
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.MyDialog);
        } else if (mDialog.isShowing()) {
            return;
        }

        mDialog.setContentView(R.layout.layout_dialog_prize_enter);
        ImageView _imageView = (ImageView) mDialog
                .findViewById(R.id.id_popup_prize_img);
        Button _calcelButton = (Button) mDialog
                .findViewById(R.id.nodevice_cancle_btn);

        // An empty or null image URL falls back to the bundled drawable. Either way, tapping the
        // image starts the update.
        if (!TextUtils.isEmpty(popUpImageUrl)) {
            new AsyncImageLoader(this).loadImage(_imageView, popUpImageUrl);
        } else {
            _imageView.setImageResource(R.drawable.img_default_update);
        }
        _imageView.setOnClickListener(mUpdateOnclick);
        _calcelButton.setOnClickListener(mCancelUpdate);

        // The dialog is shown before its window attributes are changed, and the width is set
        // afterwards. Integer division: a 1080-pixel display gives 1080/12 = 90, times 10 = 900; a
        // 1000-pixel display gives 83 × 10 = 830.
        mDialog.show();
        // 获取屏幕宽度
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lay = mDialog.getWindow().getAttributes();
        lay.width = display.getWidth() / 12 * 10;
        mDialog.getWindow().setAttributes(lay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INSTANCE.addActivity(this);
        // Registers this object for the @Subscribe method onUi; onDestroy unregisters it.
        UiEventBus.getInstance().register(this);
        setContentView(R.layout.layout_menu_activity);
        // Must come before fristLoad, the handler setup and any message handling, since all of
        // them dereference the fragment fields it fills.
        this.initfragment();
        // The handler is attached before the version request so the reply can reach mHandler as
        // UPDATE_VERSION.
        LeanCloudAccount.getInstance().setmHandler(mHandler);
        LeanCloudAccount.getInstance().getLatestAppVersion();
        fristLoad();
        checkPermission();
        CLog.d(TAG, "menu  oncreate");
    }

    /**
     * 判断是否需要动态申请权限
     */
    public void checkPermission() {
        CLog.e(TAG, "Build.VERSION.SDK_INT :" + Build.VERSION.SDK_INT);
        // Runtime requests are made only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {

            String[] mPermissionsArrays = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA };
            requestRuntimePermissions(mPermissionsArrays);
        }
    }

    @Override
    public void denied(List<String> permissions) {
        // Shows one toast for each denied location, write-storage or camera permission. A denied
        // READ_EXTERNAL_STORAGE gets no toast of its own. GET_ACCOUNTS is tested separately,
        // though checkPermission never asks for it.
        for (String permission : permissions) {
            if (permission
                    .equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, "请检查是否打开定位权限！", Toast.LENGTH_SHORT)
                        .show();
            } else if (permission
                    .equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "请检查文件读写权限是否打开！", Toast.LENGTH_SHORT)
                        .show();
            } else if (permission.equals(Manifest.permission.CAMERA)) {
                Toast.makeText(this, "请检查拍照权限是否打开！", Toast.LENGTH_SHORT)
                        .show();
            }
            if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
                Toast.makeText(this, "请检查账户权限是否打开！", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Called once for each permission already held or newly granted; it does nothing.
     */
    @Override
    public void granted() {

    }

    /**
     * 对运行时权限进行处理
     * 
     * @param permissionsArrays 需要申请的权限
     */
    public void requestRuntimePermissions(String[] permissionsArrays) {
        // 获取未获得权限的list
        List<String> unPermissions = new ArrayList<String>();
        // Permissions already held trigger granted() at once; the rest are gathered into one
        // request.
        for (String permission : permissionsArrays) {
            int isContains = ContextCompat.checkSelfPermission(this,
                    permission);
            if (isContains != PackageManager.PERMISSION_GRANTED) {
                unPermissions.add(permission);
            } else {
                granted();
            }
        }
        // Uses request code 1; onRequestPermissionsResult does not check the code.
        if (!unPermissions.isEmpty()) {
            // 请求权限
            ActivityCompat
                    .requestPermissions(
                            this,
                            unPermissions.toArray(new String[unPermissions
                                    .size()]), 1);
        }
    }

    /**
     * 申请权限返回结果进行处理
     * 
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {

        List<String> deniedList = new ArrayList<String>();
        // An empty result array, as Android sends when the request is interrupted, produces
        // neither callback.
        if (grantResults.length > 0) {
            // permissions[i] and grantResults[i] refer to the same permission.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted();
                } else {
                    deniedList.add(permissions[i]);
                }
            }
            if (!deniedList.isEmpty()) {
                denied(deniedList);
            }
        }

    }

    // 首次使用时显示遮罩，点击后不再显示
    private void fristLoad() {
        // Shows the home overlay until the "MeasureStart" preference is true; tapping it saves
        // true and hides it. It runs again after every user-info reply, which re-applies
        // visibility and rebinds the listener.
        BaoPlusSharepreference sp = BaoPlusSharepreference
                .getInstance(ActivityBaoPlusMenu.this);
        if (!sp.getBoolean("MeasureStart")) {

            mFragmentBao.mIvZheFu.setVisibility(View.VISIBLE);
        } else {
            mFragmentBao.mIvZheFu.setVisibility(View.GONE);
        }
        mFragmentBao.mIvZheFu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaoPlusSharepreference sp = BaoPlusSharepreference
                        .getInstance(ActivityBaoPlusMenu.this);
                sp.saveBoolean("MeasureStart", true);
                mFragmentBao.mIvZheFu.setVisibility(View.GONE);

            }
        });

    }

    /**
     * The bus delivers on the thread that posted the event; the cases that wrap view changes in
     * runOnUiThread move that work to the main thread.
     */
    @Subscribe
    public void onUi(UIEvent event) {
        switch (event.getmEvents()) {
            case UtilConstants.REQUEST_USER_INFO_SUCCESS:
                // Refreshes the settings fragment only when it is the visible tab.
                if (mPosition == R.id.id_menu_rbtn_my) {
                    mFragmentSet.onResume();
                }
                fristLoad();
                break;
            case UtilConstants.REQUEST_USER_INFO_FAILED:
                fristLoad();
                break;
            case UtilConstants.INVISABLE_ACTIVITY_PAGE:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFragmentBao.mActivityImg.setVisibility(View.GONE);
                        mFragmentBao.mGifViewPrize.setVisibility(View.GONE);
                    }
                });

                break;
            case UtilConstants.POPUP_PRIZE_PAGE:
                // Away from home, only the menu badge is shown. On home, the badge is hidden, the
                // popup map is stored on FragmentBao, its corner image is downloaded and the
                // dialog is shown.
                if (mPosition != R.id.id_menu_rbtn_bao) {
                    mIvNewActivity.setVisibility(View.VISIBLE);
                } else {
                    mIvNewActivity.setVisibility(View.GONE);
                    mFragmentBao.mObjectPopup = (Map<String, Object>) event
                            .getmObject();
                    requestGif((String) mFragmentBao.mObjectPopup
                            .get("eventCornerButtonImageUrl"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFragmentBao.showDialog();
                        }
                    });
                    CLog.d(TAG, "弹出dialog：" + mFragmentBao.mObjectPopup);
                }
                break;
            // Same as the home branch of the prize case, except that no dialog is shown.
            case UtilConstants.VISABLE_PRIZE_PAGE_GIF:
                mIvNewActivity.setVisibility(View.GONE);
                mFragmentBao.mObjectPopup = (Map<String, Object>) event
                        .getmObject();

                requestGif((String) mFragmentBao.mObjectPopup
                        .get("eventCornerButtonImageUrl"));
                CLog.d(TAG, "不弹出dialog：" + mFragmentBao.mObjectPopup);

                break;
            case UtilConstants.CLEAR_BADGE_HOME_SUCCESS:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIvNewActivity.setVisibility(View.GONE);
                    }
                });
                break;
            case UtilConstants.INVISEABLE_TIPS:
                CLog.d(TAG, " 隐藏************");
                // The application flag, the settings label and the menu badge are kept in step for
                // both the hide and the show events.
                INSTANCE.mVisibleOrderState = false;
                mFragmentSet.mOrderStatusTv.setVisibility(View.GONE);
                mIvNewOrder.setVisibility(View.GONE);
                break;
            case UtilConstants.VISEABLE_TIPS:
                CLog.d(TAG, " 显示************");
                INSTANCE.mVisibleOrderState = true;
                mFragmentSet.mOrderStatusTv.setVisibility(View.VISIBLE);
                mIvNewOrder.setVisibility(View.VISIBLE);
                break;
            case UtilConstants.LOGOUT_APP:

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On logout only the settings radio button is unchecked.
                        mSetRadioBtn.setChecked(false);
                    }
                });

                break;
            default:
                break;
        }

    }

    // 下载gif
    AjaxCallBack<File> GifCallBack = new AjaxCallBack<File>() {
        // Reads mFilename, the name from the most recent requestGif call, to choose between the
        // static image view and the GIF view; the two are made mutually visible.
        @Override
        public void onSuccess(File t) {
            File ss = t;
            CLog.d(TAG, "t**********:" + ss);
            if (t != null) {
                try {
                    // Example: "banner.png" has no "gif" in it and is decoded as a bitmap;
                    // "corner.gif" goes to the GIF view. The test matches "gif" anywhere in the
                    // name.
                    if (!mFilename.contains("gif")) {// jpg/png...
                        Bitmap btp = BitmapFactory.decodeFile(t
                                .getAbsolutePath());
                        mFragmentBao.mActivityImg.setImageBitmap(btp);
                        mFragmentBao.mActivityImg.setVisibility(View.VISIBLE);
                        mFragmentBao.mGifViewPrize.setVisibility(View.GONE);
                    } else {
                        mFragmentBao.mActivityImg.setVisibility(View.GONE);
                        byte[] b = getBytes(t.getAbsolutePath());
                        if (b != null) {
                            // The old animation and drawing cache are cleared before new bytes are
                            // loaded, and the view is made visible if it was not.
                            mFragmentBao.mGifViewPrize.clearAnimation();
                            mFragmentBao.mGifViewPrize.destroyDrawingCache();
                            if (mFragmentBao.mGifViewPrize.getVisibility() != View.VISIBLE) {
                                mFragmentBao.mGifViewPrize
                                        .setVisibility(View.VISIBLE);
                            }

                            // The decoder type is set before the bytes are handed over.
                            mFragmentBao.mGifViewPrize
                                    .setGifImageType(GifView.GifImageType.SYNC_DECODER);

                            mFragmentBao.mGifViewPrize.setGifImage(b);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            t.printStackTrace();
            CLog.d(TAG, "errorNo:" + errorNo + "  strMsg: " + strMsg);
        }
    };
    private String mFilename;

    /**
     * Uses the text after the last "/" as the local file name; for example, "img/event/x.gif"
     * becomes "x.gif". It is saved under UtilConstants.SAVE_FILE_DIRECTORY, which is created first
     * if it does not exist.
     */
    private void requestGif(String _gifUrl) {
        String[] filenames = _gifUrl.split("/");
        mFilename = filenames[filenames.length - 1];

        CLog.d(TAG, "_gifUrl：" + _gifUrl + "  "
                + UtilConstants.SAVE_FILE_DIRECTORY + mFilename);

        File path = new File(UtilConstants.SAVE_FILE_DIRECTORY);
        if (!path.exists()) {
            path.mkdirs();
        }
        BaoPlusApplication
                .getInstance()
                .mFinalHttp
                .download(_gifUrl,
                        UtilConstants.SAVE_FILE_DIRECTORY + mFilename,
                        GifCallBack, true);

    }

    /**
     * Reads the whole file into memory in 1000-byte chunks. It returns null if the file cannot be
     * read or an IO error occurs, because buffer is only assigned after a complete read.
     */
    public byte[] getBytes(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            if (!file.canRead()) {
                return null;
            }
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;

            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsOnTopTask = true;
        UtilMethod.openBluetooth();
        AVAnalytics.onResume(this);
        AVAnalytics.setSessionContinueMillis(60 * 1000);
        // Mode 0 re-locates when returning to the community tab, and on every resume asks for POI
        // details using the shared community data.
        if (CURRENT_LOCATION_MODEL == 0) {
            if (mLocationCommunity
                    && mPosition == R.id.id_menu_rbtn_community) {
                mLocationCommunity = false;
                CLog.d(TAG, "onresume 定位 环境圈:");
                LocationSearchListener.getinstance(mLocationHandler)
                        .InitLocation();// 重新定位
            }
            CLog.d(TAG, " menu:" + INSTANCE.mCommunityDataModel);
            new LeanCloud_Commnunity_POI(mHandler).getPoiDetailNoMeasure(
                    INSTANCE.mCommunityDataModel);
        } else if (CURRENT_LOCATION_MODEL == 1) {
            // 首先判断距离上次是否15分钟 大于 则调用 purposeModel方法
            if (mLocationCommunity
                    && mPosition == R.id.id_menu_rbtn_community) {
                mLocationCommunity = false;
                // Mode 1 never re-locates; it calls purposeModel only when 900 seconds have
                // passed. For example, a last refresh at 1000 with now at 1500 gives 500, so
                // nothing happens.
                if (System.currentTimeMillis() / 1000 - refreshTime >= 900) {// 15min

                    refreshTime = System.currentTimeMillis() / 1000;
                    mFragmentCommunity.purposeModel();
                }

            }

        } else if (CURRENT_LOCATION_MODEL == 2) {
            // Mode 2 stamps the time on every resume before re-locating, so the next fix fails the
            // 900-second test in mLocationHandler and reaches the distance branch, where mode 2
            // forces a refresh anyway.
            refreshTime = System.currentTimeMillis() / 1000;
            if (mLocationCommunity
                    && mPosition == R.id.id_menu_rbtn_community) {
                mLocationCommunity = false;

                CLog.d(TAG, "onresume 定位 环境圈:");
                LocationSearchListener.getinstance(mLocationHandler)
                        .InitLocation();// 重新定位
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
        mIsOnTopTask = false;
        // Marks that the activity left the foreground, for onResume to use. The web fragment is
        // paused by hand because visibility here is managed with hide and show.
        mLocationCommunity = true;
        mFragmentDiscord.onPause();
        CLog.d(TAG, "onPause:****");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onstop");
    }

    /**
     * The fragments are declared in the layout and found by id. All five must exist, since every
     * switch hides the other four.
     */
    public void initfragment() {
        mRadioGroup = (RadioGroup) this.findViewById(R.id.id_rg_menu);

        mSetRadioBtn = (RadioButton) this.findViewById(R.id.id_menu_rbtn_my);
        mBaoRadioBtn = (RadioButton) this.findViewById(R.id.id_menu_rbtn_bao);

        mFragmentCommunity = (FragmentCommunity) this
                .getSupportFragmentManager().findFragmentById(
                        R.id.fragment_mesuare_hcho);
        mFragmentBao = (FragmentBao) this.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_home);
        mFragmentBuy = (FragmentBuy) this.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_buy);
        mFragmentDiscord = (FragmentDiscord) this.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_h5);
        mFragmentSet = (FragmentSet) this.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_set);

        mIvNewOrder = (ImageView) this.findViewById(R.id.img_new_state_order);
        mIvNewActivity = (ImageView) findViewById(R.id.img_new_state_activity);

        // 设置默认的Fragment
        this.swichDefaultFragment();
    }

    /**
     * Checks the home radio button and shows home, then clears mLocationCommunity so the first
     * onResume does not re-locate.
     */
    private void swichDefaultFragment() {
        ((RadioButton) this.findViewById(R.id.id_menu_rbtn_bao))
                .setChecked(true);
        this.switchFragment(R.id.id_menu_rbtn_bao);
        mLocationCommunity = false;

    }

    /**
     * Shows one fragment through a hide/show transaction and calls the fragments' lifecycle
     * methods directly to match. Choosing the tab already shown returns without changing
     * mPosition; an unknown id changes no fragment but is still stored in mPosition.
     */
    private void switchFragment(int id) {

        // Tests the previous tab, before any early return. So if community is showing and
        // community is chosen again, the measure layout is hidden and then the method returns.
        if (mPosition != R.id.id_menu_rbtn_bao) {
            mFragmentBao.goneStartMeasureLayout();
        }

        switch (id) {
            case R.id.id_menu_rbtn_bao:
                if (mPosition == R.id.id_menu_rbtn_bao) {
                    return;
                }
                // Home re-locates and asks for user info; the reply comes back through onUi as
                // REQUEST_USER_INFO_SUCCESS or REQUEST_USER_INFO_FAILED, which re-runs fristLoad.
                LocationSearchListener.getinstance(mLocationHandler)
                        .InitLocation();// 重新定位
                LeanCloudAccount.getInstance().requestUserInfo();

                if (mFragmentBuy != null) {
                    mFragmentBuy.onDestroy();
                }
                // 先hide()其他的fragment，然后show()当前fragment
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(mFragmentDiscord)
                        .hide(mFragmentSet)
                        .hide(mFragmentCommunity)
                        .hide(mFragmentBuy)
                        .show(mFragmentBao)
                        .commit();
                // Only the first time home is shown after creation is it flagged as a first load.
                if (mIsFristLoadHome) {
                    mFragmentBao.mIsFristLoad = true;
                    mIsFristLoadHome = false;
                } else {
                    mFragmentBao.mIsFristLoad = false;
                }
                mFragmentBao.onResume();
                mFragmentDiscord.onPause();
                break;
            case R.id.id_menu_rbtn_community:
                if (mPosition == R.id.id_menu_rbtn_community) {
                    return;
                }
                LocationSearchListener.getinstance(mLocationHandler)
                        .InitLocation();// 重新定位

                mFragmentBao.onPause();
                mFragmentBuy.onDestroy();
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(mFragmentBao)
                        .hide(mFragmentDiscord)
                        .hide(mFragmentSet)
                        .hide(mFragmentBuy)
                        .show(mFragmentCommunity)
                        .commit();
                mFragmentCommunity.onResume();
                mFragmentDiscord.onPause();
                break;

            case R.id.id_menu_rbtn_discord:
                if (mPosition == R.id.id_menu_rbtn_discord) {
                    return;
                }
                mFragmentBao.onPause();
                mFragmentBuy.onDestroy();
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(mFragmentBao)
                        .hide(mFragmentSet)
                        .hide(mFragmentCommunity)
                        .hide(mFragmentBuy)
                        .show(mFragmentDiscord)
                        .commit();
                mFragmentDiscord.onResume();
                mFragmentDiscord.initWebview();
                break;
            case R.id.id_menu_buy_product:
                if (mPosition == R.id.id_menu_buy_product) {
                    return;
                }

                mFragmentBao.onPause();
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(mFragmentBao)
                        .hide(mFragmentDiscord)
                        .hide(mFragmentSet)
                        .hide(mFragmentCommunity)
                        .show(mFragmentBuy)
                        .commit();
                // Products are reloaded every time the buy tab is entered; this case does not call
                // mFragmentBuy.onDestroy.
                mFragmentBuy.loadProducts();
                mFragmentDiscord.onPause();
                break;
            case R.id.id_menu_rbtn_my:
                if (mPosition == R.id.id_menu_rbtn_my) {
                    return;
                }
                mFragmentBao.onPause();
                mFragmentBuy.onDestroy();
                getSupportFragmentManager()
                        .beginTransaction()
                        .hide(mFragmentBao)
                        .hide(mFragmentDiscord)
                        .hide(mFragmentCommunity)
                        .hide(mFragmentBuy)
                        .show(mFragmentSet)
                        .commit();
                mFragmentSet.onResume();
                mFragmentDiscord.onPause();
                break;
            default:
                break;
        }
        // Stored last, so the same-tab checks above compare against the previous tab.
        mPosition = id;
    }

    /**
     * Home and settings are radio buttons that this method checks itself: both are unchecked
     * first, and only the chosen one of the two is checked again. The other tabs leave both
     * unchecked.
     */
    public void menuOnClick(View view) {
        mBaoRadioBtn.setChecked(false);
        mSetRadioBtn.setChecked(false);

        switch (view.getId()) {
            case R.id.id_menu_rbtn_discord:
                this.switchFragment(view.getId());
                break;
            case R.id.id_menu_rbtn_my:
                mRadioGroup.clearCheck();
                mSetRadioBtn.setChecked(true);
                this.switchFragment(view.getId());
                break;
            case R.id.id_menu_rbtn_bao:
                mRadioGroup.clearCheck();
                mBaoRadioBtn.setChecked(true);
                this.switchFragment(view.getId());
                break;
            case R.id.id_menu_rbtn_community:
                this.switchFragment(view.getId());
                break;

            case R.id.id_menu_buy_product:
                this.switchFragment(view.getId());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        UiEventBus.getInstance().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the home or community fragment, matching the current tab;
        // on other tabs they are not forwarded.
        if (mPosition == R.id.id_menu_rbtn_bao) {
            mFragmentBao.onActivityResult(requestCode, resultCode, data);
        } else if (mPosition == R.id.id_menu_rbtn_community) {
            mFragmentCommunity.onActivityResult(requestCode, resultCode, data);
        }

    }

}
