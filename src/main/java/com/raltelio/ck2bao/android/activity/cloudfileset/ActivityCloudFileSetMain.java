/*
 * Base screen for the cloud-file configuration flow. It holds the current command type and
 * content, the wifi index, the connection flag and a reconnect count. It copies these into the
 * shared INSTANCE for ServiceSetWifiData and restarts that service to reconnect. The connect and
 * disconnect callbacks post their work through runOnUiThread, and so do the dialog helpers, which
 * all replace or reuse mDialogLoading. mConfigrationing gates reconnects. whenCallOnDestroy and
 * finishAllConfigurationActivity clear it and stop the service, so a reconnect that comes later
 * does nothing.
 */
package com.raltelio.ck2bao.android.activity.cloudfileset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusHealth;
import com.raltelio.ck2bao.android.service.ServiceForBaoCommunication;
import com.raltelio.ck2bao.android.service.ServiceSetWifiData;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.welsavik.health.syn.events.ControlEvent;
import com.valnobex.android.BleEventAdapter.service.gatt.BaoGattService;

/**
 * @describe 配置云档案主页
 */
@SuppressLint({"SdCardPath", "HandlerLeak", "CutPasteId", "SimpleDateFormat"})
public class ActivityCloudFileSetMain extends ActivityBaoPlusHealth {

    protected static final String TAG = "ActivityCloudFileSetMain";

    /**
     * 用户输入的WIFI密码
     */
    public String mWifiPwdStr;
    /**
     * WIFI名称
     */
    public String mWifiNameStr;
    /**
     * 命令类型
     */
    public byte mCurrentCommand;
    /**
     * 命令内容
     */
    public String mCurrentContent;
    /**
     * Wifi状态
     */
    public String mWifiStateStr;
    /**
     * 云档案状态
     */
    public String mCloudFileStateStr;
    /**
     * 地点ID
     */
    public String mPlaceIdStr;
    /**
     * 默认wifi排列控制器
     */
    public int mDefultWifiIndex = 0;
    /**
     * wifi排列控制器
     */
    public int mWifiIndex = mDefultWifiIndex;
    /**
     * 断线重链次数
     */
    public int mReconnectNumber = 0;
    /**
     * 设备是否已连接
     */
    public boolean mConnected = false;
    /**
     * 配置是否进行中
     */
    private boolean mConfigrationing = true;
    /**
     * 上下文
     */
    public Activity mActivity = ActivityCloudFileSetMain.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with INSTANCE lets finishAllConfigurationActivity and
        // finishAConfigurationActivity close these screens by class later.
        INSTANCE.addActivity(ActivityCloudFileSetMain.this);
    }

    /**
     * 更新配置设备连接状态
     */
    public void diviceConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, getString(R.string.string_connected));
                UtilMethod.showToast(mActivity, R.string.string_device_connected);
                // mConnected is set only inside the posted runnable, so it changes on the UI
                // thread after the toast.
                mConnected = true;
            }
        });
    }

    /**
     * @param pTitleStr      对话框的标题
     * @param pPromptStr     对话框的提示文字
     * @param pLeftBtnStr    左按钮文字
     * @param pRightBtnStr   右按钮文字
     * @param pLeftListener  左按钮的监听事件
     * @param pRightListener 右按钮的监听事件
     * @describe 显示双按钮对话框
     */
    public void showDialog(final String pTitleStr, final String pPromptStr, final String pLeftBtnStr,
                           final String pRightBtnStr, final View.OnClickListener pLeftListener,
                           final View.OnClickListener pRightListener) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();

                // A new dialog is built on every call, unlike showWaitDialog, which reuses the
                // existing one. Cancel and outside touch are off, so it closes only through its
                // buttons.
                mDialogLoading = new Dialog(mActivity, R.style.loading_dialog_style);

                mDialogLoading.setCanceledOnTouchOutside(false);
                mDialogLoading.setCancelable(false);

                DialogUitl.getInstance().showCk3Dialog(mActivity, mDialogLoading,
                        pTitleStr, pPromptStr, pLeftBtnStr, pRightBtnStr, pLeftListener, pRightListener);
            }
        });
    }

    /**
     * 设置设备断开连接（信息框显示）
     */
    public void diviceDisConnected() {
        // 重连次数未达上限时重连，否则显示重试或放弃对话框
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnected = false;
                Log.e(TAG, getString(R.string.string_disconnected));
                // While mReconnectNumber is below 5, the service is restarted. At 5 or more, the
                // user gets a give-up or retry dialog, and both choices reset the count to 0.
                if (mReconnectNumber < 5) {
                    reConnectDevice();
                } else {
                    // The give-up text goes in as pBtnStrID1 and the retry text as pBtnStrID2,
                    // while the listeners go in retry first (mGoOnClik) and then give up
                    // (mClickGiveUp).
                    showAlertDialog(R.string.string_disconnected, R.string.str_give_up, R.string.str_retry, mGoOnClik,
                            mClickGiveUp);
                }
            }
        });

    }

    /**
     * 设置终止重连(对话框)
     */
    View.OnClickListener mClickGiveUp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissLoadingDialog();// 关闭进度条
            mReconnectNumber = 0;
            // Resetting the count before finishing means a later reuse of this object starts
            // counting from 0.
            mActivity.finish();
        }
    };

    /**
     * 设置重连(对话框)
     */
    View.OnClickListener mGoOnClik = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissLoadingDialog();// 关闭进度条
            mReconnectNumber = 0;
            // The count is reset before reconnecting, so after a retry the automatic restart runs
            // again until the count reaches 5.
            reConnectDevice();
        }
    };

    /**
     * @param pMessageID     对话框的提示文字
     * @param pBtnStrID1     对话框按钮文字
     * @param pBtnStrID2     对话框按钮文字
     * @param pGoOnlistenner 继续按钮事件
     * @param pStopListener  终止按钮事件
     * @describe 对话框（重试或者放弃）
     */
    private void showAlertDialog(final int pMessageID, final int pBtnStrID1, final int pBtnStrID2,
                                 final View.OnClickListener pGoOnlistenner, final View.OnClickListener pStopListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();

                mDialogLoading = new Dialog(mActivity, R.style.loading_dialog_style);
                mDialogLoading.setCanceledOnTouchOutside(false);
                mDialogLoading.setCancelable(false);
                DialogUitl.getInstance().showDialog(mActivity, mDialogLoading,
                        pMessageID, pGoOnlistenner, pStopListener, pBtnStrID1, pBtnStrID2);
            }
        });
    }

    /**
     * 添加消息到发送队列
     */
    public void sendCommand() {
        // Content, type and wifi index are all written to INSTANCE before the event is posted, so
        // the shared values are in place when EVENT_SEND_GOON_PERIOD_DATA goes out.
        INSTANCE.setmSenserDataContent(mCurrentContent);
        INSTANCE.setmRequestSenserDataType(mCurrentCommand);
        INSTANCE.setmWifiIndex(mWifiIndex);
        ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
    }

    /**
     * 配置设置发送失败，重连并重新执行配置
     */
    public void reConnectDevice() {
        // Stopping and then starting makes the service start fresh. It is skipped once
        // configuration has ended, so a late disconnect cannot bring the service back.
        if (mConfigrationing) {
            // 1、停止服务
            UtilMethod.stopService(mActivity, ServiceSetWifiData.class);
            // 2、启动服务
            UtilMethod.startService(mActivity, ServiceSetWifiData.class);
        }
    }

    /**
     * 初始化资源和数据  启动服务执行设备配置
     *
     * @param command       命令类型
     * @param commandConent 命令内容
     */
    private void whenCallOnCreate(byte command, String commandConent) {
        // 1、设置命令类型
        mCurrentCommand = command;
        // 2、设置命令内容
        mCurrentContent = commandConent;
        // 3、设置命令类型供服务使用
        INSTANCE.setmRequestSenserDataType(mCurrentCommand);
        // 4、设置命令内容供服务使用
        INSTANCE.setmSenserDataContent(mCurrentContent);
        // 5、启动服务使用
        UtilMethod.startService(this, ServiceSetWifiData.class);

    }

    /**
     * 活动销毁之后停止服务
     */
    public void whenCallOnDestroy() {
        // 1、终止配置
        mConfigrationing = false;
        // 2、停止服务
        stopService(new Intent(getBaseContext(), ServiceSetWifiData.class));
    }

    /**
     * 启动服务读取设备数据
     */
    public void startRequstDeviceData() {
        // 1、显示进度条
        showWaitDialog(getString(R.string.str_connecting_bao));
        // 2、停止服务
        stopService(new Intent(this, BaoGattService.class));
        // Both services are stopped first, so whenCallOnCreate starts ServiceSetWifiData fresh
        // with command 38 and content "0".
        UtilMethod.stopService(this, ServiceSetWifiData.class);
        // 3、发起设备配置
        whenCallOnCreate((byte) 38, "0");
    }

    /**
     * 显示黑色背景进度条
     */
    public void showWaitDialog(final String pPro) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                // The dialog object is reused when it exists, so it may be one built by showDialog
                // or showAlertDialog.
                if (mDialogLoading == null) {
                    mDialogLoading = new Dialog(ActivityCloudFileSetMain.this, R.style.loading_dialog_style);
                }
                // Setting the content view replaces whatever layout the reused dialog had before.
                mDialogLoading.setContentView(R.layout.layout_loading_dialog);
                TextView progressTxt = (TextView) mDialogLoading.findViewById(R.id.id_tv_basic_dialog_prompt);
                // A null prompt keeps the default text from the layout.
                if (pPro != null) {
                    progressTxt.setText(pPro);
                }
                mDialogLoading.setCancelable(false);
                mDialogLoading.setCanceledOnTouchOutside(false);
                mDialogLoading.show();
            }
        });
    }

    /**
     * 返回键按默认处理
     */
    @Override
    public void onBackPressed() {
        // Back is handled the default way, unlike ActivityWetChatLogin, which calls finish
        // directly.
        super.onBackPressed();
    }

    /**
     * 完成配置时，关闭所有活动
     */
    public void finishAllConfigurationActivity() {
        // 1、关闭配置相关活动
        INSTANCE.finishActivity(ActivityCreateCloudFile.class);
        // Every configuration screen is closed by class through INSTANCE.
        INSTANCE.finishActivity(ActivityInputWifiPwd.class);
        INSTANCE.finishActivity(ActivityReadDeviceSet.class);
        INSTANCE.finishActivity(ActivitySearchWifi.class);
        INSTANCE.finishActivity(ActivitySelectCloudFile.class);
        INSTANCE.finishActivity(ActivityConfigurationInfo.class);
        INSTANCE.finishActivity(ActivityConfigurationSuccess.class);
        INSTANCE.finishActivity(ActivityConfigurationWifi.class);
        // 2、终止配置
        mConfigrationing = false;
        // 3、停止服务
        stopService(new Intent(getBaseContext(), ServiceSetWifiData.class));
        // The flag is cleared before the services are stopped, so a disconnect callback that
        // arrives later no longer restarts ServiceSetWifiData.
        stopService(new Intent(getBaseContext(), ServiceForBaoCommunication.class));
    }

    /**
     * 在开始创建档案的时候，需要关闭这一个活动及其下面的活动
     */
    public void finishAConfigurationActivity() {
        // Only this subset of screens is closed. Unlike finishAllConfigurationActivity, it does
        // not clear mConfigrationing or stop any service.
        INSTANCE.finishActivity(ActivityReadDeviceSet.class);
        INSTANCE.finishActivity(ActivitySearchWifi.class);
        INSTANCE.finishActivity(ActivityCreateCloudFile.class);
        INSTANCE.finishActivity(ActivityInputWifiPwd.class);
        INSTANCE.finishActivity(ActivitySelectCloudFile.class);
    }
}
