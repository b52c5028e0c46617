/*
 * Shows the current account's WeChat binding state and lets the user bind or unbind WeChat.
 * initData reads the account row from the local database and shows either the bind panel or the
 * stored nickname, and it starts an avatar download when a URL is stored. Binding passes mHandler
 * to Util and asks WeChat for authorization; the returned code then goes to LeanCloudAccount for
 * the bind call. The download task, the authorization callback and LeanCloudAccount all report
 * through mHandler into processMsg. On a bind or unbind success, the new WeChat fields are written
 * back to the database and the screen closes.
 */
package com.raltelio.ck2bao.android.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.raltelio.ck2bao.android.share.Util;
import com.raltelio.ck2bao.android.share.WxShareUtil;
import com.raltelio.ck2bao.android.util.DownLoadAsyncTask;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.CircleImageView;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.welsavik.health.sql.bean.BeanSQLAccountInfo;
import com.welsavik.health.sql.engine.MethodDB_Account;

import java.util.Map;

/**
 * @describe APP微信帐号绑定和微信信息展示
 */
public class ActivityWetChatLogin extends ActivityBaoPlusHealth implements View.OnClickListener {

    private ImageButton mIbtnLogin;
    /**
     * app用户信息表
     */
    private BeanSQLAccountInfo mAccountInfo;

    /**
     * Every message goes to processMsg on the looper of the thread that builds the activity, so
     * the UI updates in processMsg run there.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            processMsg(msg);
        }
    };
    /**
     * 視頻
     */
    private VideoView mVideoView;
    /**
     * 用戶头像
     */
    private CircleImageView mHeadImage;
    /**
     * 用戶头像布局
     */
    private LinearLayout mHeadImageLL;
    /**
     * 绑定微信布局
     */
    private RelativeLayout mBindWechatLL;
    /**
     * 用戶昵稱
     */
    private TextView mNickNameTv;
    private LeanCloudAccount mLeanCloudAccount;

    private String TAG = "ActivityWetChatLogin";
    /**
     * The download task gets this file name and case 100 decodes SAVE_FILE_DIRECTORY + this name.
     * The two are joined by plain concatenation, so any path separator has to come from
     * SAVE_FILE_DIRECTORY.
     */
    private String mHeadImgName = "headImage.jpg";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_wechat_login);
        initView();
        // initView must run first because initData reads and sets the views it finds.
        initData();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // 1、获取当前用户数据
        mAccountInfo = MethodDB_Account.getCurrentUserInfo(mDB,
                INSTANCE.getmCurrentAccountUID());

        // 2、判断是否存在微信用户信息
        if (mAccountInfo.getWxNickName() == null ||
                mAccountInfo.getWxNickName().equals("")) {
            // 如果不存在则显示绑定布局
            mHeadImageLL.setVisibility(View.GONE);

            // A null or empty nickname counts as not bound, so only the bind panel shows and no
            // avatar is fetched.
            mBindWechatLL.setVisibility(View.VISIBLE);

        } else {
            // 如果存在则显示微信用户信息
            mHeadImageLL.setVisibility(View.VISIBLE);

            mBindWechatLL.setVisibility(View.GONE);

            String wxHeadImgUrl = mAccountInfo.getWxHeadImgUrl();

            String wxNickName = mAccountInfo.getWxNickName();

            mNickNameTv.setText(wxNickName);

            // With no avatar URL, no download is started and the CircleImageView keeps whatever
            // its layout gives it.
            if (wxHeadImgUrl != null && !wxHeadImgUrl.equals("")) {

                // The task gets mHandler, so its result arrives as case 100 (decode the saved
                // file) or case 101 (toast) in processMsg.
                DownLoadAsyncTask downLoadTask = new DownLoadAsyncTask(mHandler,
                        mHeadImgName,
                        UtilConstants.SAVE_FILE_DIRECTORY);

                // 调用实现下载服务，开启线程下载图片
                downLoadTask.execute(new String[]{wxHeadImgUrl});
            }
        }
    }

    /**
     * 初始化布局文件
     */
    private void initView() {

        mIbtnLogin = (ImageButton) findViewById(R.id.ibtn_start_wechat_login);
        // This button is kept as a field because it is disabled while authorization is pending and
        // re-enabled in cases 102 and 103.
        mIbtnLogin.setOnClickListener(this);

        findViewById(R.id.ibtn_cancle_wechat_login).setOnClickListener(this);
        findViewById(R.id.ibtn_unwrap_wechat_login).setOnClickListener(this);
        findViewById(R.id.id_goback_btn).setOnClickListener(this);

        mVideoView = (VideoView) findViewById(R.id.videoView1);

        mHeadImage = (CircleImageView) findViewById(R.id.iv_circle_view);

        mHeadImageLL = (LinearLayout) findViewById(R.id.ll_head_image);

        mBindWechatLL = (RelativeLayout) findViewById(R.id.ll_bind_wechat);

        mNickNameTv = (TextView) findViewById(R.id.tv_wechat_nick_name);

        mLeanCloudAccount = new LeanCloudAccount();

        // Bind and unbind results come back through the same handler as the MSG_USER_LOGIN_TO_WX_*
        // and MSG_CANCLE_USER_LOGIN_TO_WX_* cases.
        mLeanCloudAccount.setmHandler(mHandler);
    }

    /**
     * 显示对话框
     */
    private void showDialog() {
        // Any open loading dialog is closed first, and the existing mDialogLoading object is
        // reused when there is one.
        dismissLoadingDialog();

        if (mDialogLoading == null)
            mDialogLoading = new Dialog(ActivityWetChatLogin.this, R.style.loading_dialog_style);
        DialogUitl.getInstance().showWaitDialog(mDialogLoading);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = mDialogLoading.getWindow().getAttributes();
        // The dialog width is three quarters of the display width, with integer division done
        // first: 1080 px gives 1080 / 4 = 270, then 270 * 3 = 810.
        layoutParams.width = (display.getWidth() / 4) * 3;
        mDialogLoading.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_goback_btn:
                this.onBackPressed();
                break;
            // The button stays disabled until case 102 or 103 arrives, so repeated taps cannot
            // start a second authorization. Util.mHandler is static, so the authorization callback
            // reaches this activity's handler.
            case R.id.ibtn_start_wechat_login:
                // 1.要求用户线安装微信
                if (INSTANCE.mWxApi.isWXAppInstalled()) {
                    // 1.1设置按钮不可用
                    mIbtnLogin.setEnabled(false);
                    // 1.2设置微信授权回调处理
                    Util.mHandler = this.mHandler;
                    // 1.3调用微信登录授权
                    WxShareUtil.getInstance(this).sendAuth();
                } else {
                    UtilMethod.showToast(this, "请安装微信后重试");
                }
                break;
            case R.id.ibtn_cancle_wechat_login:
                this.onBackPressed();
                break;
            // The result of the unbind call arrives as MSG_CANCLE_USER_LOGIN_TO_WX_SUCCESS or
            // MSG_CANCLE_USER_LOGIN_TO_WX_FAILED, and both close this dialog.
            case R.id.ibtn_unwrap_wechat_login:
                // 1、显示对话框
                showDialog();
                // 2、从微信解绑
                mLeanCloudAccount.userCancelLoginToWx(INSTANCE.getmCurrentAccountUID());
                break;
        }
    }

    private void processMsg(Message msg) {

        switch (msg.what) {
            case 100:
                // 头像下载成功
                Bitmap bitpam = BitmapFactory
                        .decodeFile(UtilConstants.SAVE_FILE_DIRECTORY
                                + mHeadImgName);
                if (null != bitpam) {
                    mHeadImage.setImageBitmap(bitpam);
                    mHeadImage.invalidate();
                    mHeadImageLL.invalidate();
                }
                break;
            case 101:
                // 头像下载失败
                Toast.makeText(ActivityWetChatLogin.this, "头像下载失败",
                        Toast.LENGTH_SHORT).show();
                break;
            case 102:
                // 微信授权回调成功
                mIbtnLogin.setEnabled(true);

                // A null code skips the bind call and only shows a toast; the button is re-enabled
                // in either case.
                String code = (String) msg.obj;
                if (code != null) {
                    // 1、显示对话框
                    showDialog();
                    // 2、登录微信
                    mLeanCloudAccount.userLoginToWx(INSTANCE.getmCurrentAccountUID(), code);
                } else {
                    Toast.makeText(this, "微信授权失败 请重新授权！", Toast.LENGTH_SHORT).show();
                }
                break;
            case 103:
                // 微信授权回调失败
                // 1、设置按钮可用
                mIbtnLogin.setEnabled(true);
                Toast.makeText(this, "微信授权失败 请重新授权！", Toast.LENGTH_SHORT).show();
                break;
            case UtilConstants.MSG_USER_LOGIN_TO_WX_SUCCESS:
                // 微信绑定成功
                // 1、取消对话框
                dismissLoadingDialog();
                Toast.makeText(this, "微信授权成功", Toast.LENGTH_SHORT).show();
                // The map is read by the keys wxNickName and wxHeadImgUrl and copied into
                // mAccountInfo before the database update. Finishing means the next visit rereads
                // the row in initData.
                Map userInfoMap = (Map) msg.obj;
                String wxNickName = (String) userInfoMap.get("wxNickName");
                String wxHeadImgUrl = (String) userInfoMap.get("wxHeadImgUrl");
                // 1设置当前用户的微信昵称和头像url
                mAccountInfo.setWxHeadImgUrl(wxHeadImgUrl);
                mAccountInfo.setWxNickName(wxNickName);
                // 2.更新信息
                MethodDB_Account.upDateAccountInfo(mDB, mAccountInfo);

                finish();
                break;
            case UtilConstants.MSG_USER_LOGIN_TO_WX_FAILED:
                // 微信绑定失败
                dismissLoadingDialog();
                // Concatenating with "" turns any obj, including null, into text for the toast.
                Toast.makeText(this, msg.obj + "", Toast.LENGTH_SHORT).show();
                break;
            case UtilConstants.MSG_CANCLE_USER_LOGIN_TO_WX_SUCCESS:
                // 微信解绑成功
                // 1、取消对话框
                dismissLoadingDialog();
                // 2、设置清空微信用户相关信息
                mAccountInfo.setWxHeadImgUrl("");
                // Empty strings are what initData treats as unbound, so the next visit shows the
                // bind panel.
                mAccountInfo.setWxNickName("");
                // 3.更新信息
                MethodDB_Account.upDateAccountInfo(mDB, mAccountInfo);

                finish();
                break;
            case UtilConstants.MSG_CANCLE_USER_LOGIN_TO_WX_FAILED:
                // 微信解绑失败
                // 1、取消对话框
                dismissLoadingDialog();
                Toast.makeText(this, msg.obj + "", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, without going through the superclass.
        finish();
    }
}
