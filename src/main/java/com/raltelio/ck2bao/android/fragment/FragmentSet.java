/*
 * Shows the account and device settings screen: on creation it binds the layout, fills in the
 * version, phone and device fields, and sends every row's taps to one onClick. onResume refreshes
 * those fields from the application's account info. When the cleaning-mode flag in shared
 * preferences is on, onResume also starts a Timer whose task posts UPDATE_CLEAR_VIEW to mHandler
 * each second, so updateView redraws the remaining time on the handler's thread. mHandler also
 * receives version-check and logout results once the fragment hands it to LeanCloudAccount. A
 * single mDialog field is shared by the exit prompt, the update popup and the device notice
 * dialogs, so each show path either replaces it or reuses it.
 */
package com.raltelio.ck2bao.android.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.util.UtilStaticFunc;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityAccountSettingPhone;
import com.raltelio.ck2bao.android.activity.ActivityAccountSettingResetPassword;
import com.raltelio.ck2bao.android.activity.ActivityBgMeasure;
import com.raltelio.ck2bao.android.activity.ActivityCloseBuzzer;
import com.raltelio.ck2bao.android.activity.ActivityDeviceClear;
import com.raltelio.ck2bao.android.activity.ActivityGetBaoMac;
import com.raltelio.ck2bao.android.activity.ActivityHistory;
import com.raltelio.ck2bao.android.activity.ActivityLogin;
import com.raltelio.ck2bao.android.activity.ActivityOrderManager;
import com.raltelio.ck2bao.android.activity.ActivityRegistration;
import com.raltelio.ck2bao.android.activity.ActivitySelectDevice;
import com.raltelio.ck2bao.android.activity.ActivityShutdownDevice;
import com.raltelio.ck2bao.android.activity.ActivityWetChatLogin;
import com.raltelio.ck2bao.android.activity.cloudfileset.ActivityReadDeviceSet;
import com.raltelio.ck2bao.android.activity.updateble.ActivityUpdateBle;
import com.raltelio.ck2bao.android.adapter.AsyncImageLoader;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.welsavik.health.sql.bean.BeanSQLAccountInfo;
import com.welsavik.health.syn.events.UIEvent;
import com.welsavik.health.util.CLog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** 更多 **/
public class FragmentSet extends Fragment implements OnClickListener {
	private static final String TAG = "FragmentSet";
	public static FragmentSet newInstance() {
		FragmentSet m_Fragment = new FragmentSet();
		return m_Fragment;
	}
	/**
	 * Captured once when the class loads; all account, phone and device reads in this fragment go
	 * through this application instance.
	 */
	protected static final BaoPlusApplication INSTANCE = BaoPlusApplication.getInstance();

	private TextView mBaoSN, mBaoBindStatus;

	RelativeLayout mRlytEnvirement;
	private TextView mClearText;
	private TextView mVersionUpdate;// 版本跟新
	private RelativeLayout mCloudSetRL, mWeChatRL;
	private TextView mPhoneText, mWeChatStatus;
	public ImageView mIvZheFu;
	private LinearLayout mLoginLinear;
	public TextView mOrderStatusTv;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_my_fragment, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 设备绑定情况
        CLog.d("FragmentSet", "onresume");
        // The device and WeChat rows are refreshed only when account info exists; otherwise they
        // keep what initView or an earlier resume set.
        if (INSTANCE.getmAccountInfo() != null) {
            String devicesn = INSTANCE.getmAccountInfo().getDevicesn();
            String deviceIdEnvbao = INSTANCE.getmAccountInfo().getDeviceIdEnvbao();
            // A null or empty nickname counts as not linked.
            if(INSTANCE.getmAccountInfo().getWxNickName() != null && !INSTANCE.getmAccountInfo().getWxNickName().equals("")){
                mWeChatStatus.setText(INSTANCE.getmAccountInfo().getWxNickName());
            }else{
                mWeChatStatus.setText(R.string.str_not_link_wechat);
            }
            //判断是否显示云设置，
            if(BaoPlusSharepreference.getInstance(getActivity()).getBoolean("ck3_bao")){
                //连接CK3 显示
                mCloudSetRL.setVisibility(View.VISIBLE);
                mWeChatRL.setVisibility(View.VISIBLE);
            }else{
                mCloudSetRL.setVisibility(View.VISIBLE);
                mWeChatRL.setVisibility(View.VISIBLE);
            }
            // The serial fills both the SN field and the bind-status field; a null serial leaves
            // both unchanged.
            if (devicesn != null) {
                mBaoSN.setText(devicesn);
                mBaoBindStatus.setText(devicesn);
            }
            // A non-empty deviceIdEnvbao marks a bound device. updateView runs at once so the text
            // is right before the first timer tick, which comes one second later.
            if (deviceIdEnvbao != null && !deviceIdEnvbao.equals("")) {
                if (BaoPlusSharepreference.getInstance(getActivity()).getBoolean("key_open_clear_model")) {// 如果正在开启清洗模式
                    startTimerTask();
                }
                updateView();
            } else {
                mClearText.setText(R.string.str_no_device);
                mBaoBindStatus.setText(R.string.string_unbind);
            }
        }
       
		 // 显示手机号码
        mPhoneText.setText(INSTANCE.getmCurrentAccountPhone());

        //判断是否登录
        if (INSTANCE.getmCurrentAccountStatus() == null) {//没有登录
            // A null account status is treated as logged out: the login bar is shown and
            // mClickable is cleared, so onClick then handles only the login and register links.
            this.mLoginLinear.setVisibility(View.VISIBLE);
            this.mClickable = false;
        } else {//登录
            this.mClickable = true;
            this.mLoginLinear.setVisibility(View.GONE);
        }
        // The application-wide mVisibleOrderState flag decides whether the new-order badge on the
        // order row is shown.
        boolean mVisibleOrderState = BaoPlusApplication.getInstance().mVisibleOrderState;
        CLog.d(TAG, "是否显示下标：" + mVisibleOrderState);
        if (mVisibleOrderState) {
            mOrderStatusTv.setVisibility(View.VISIBLE);
        } else {
            mOrderStatusTv.setVisibility(View.GONE);
        }
		INSTANCE.getmAccountInfo();

	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume starts the countdown refresh again if cleaning is still on.
		stopTimerTask();
		// Drops ticks that were already queued, so updateView does not run against the view after
		// the fragment pauses.
		mHandler.removeMessages(UtilConstants.UPDATE_CLEAR_VIEW);
	}

	/**
	 * Null whenever no countdown is running, because stopTimerTask resets it.
	 */
	private Timer mTimer;//定时器
	/**
	 * A java.util.TimerTask can be scheduled only once and cannot be rescheduled after cancel, so
	 * stopTimerTask drops this reference and startTimerTask builds a new task.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		public void run() {
			mHandler.sendEmptyMessage(UtilConstants.UPDATE_CLEAR_VIEW);
		}
	};
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that built the
	 * fragment. Timer ticks posted from the Timer thread therefore touch views only here.
	 * Overriding dispatchMessage handles every message directly.
	 */
	private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case UtilConstants.UPDATE_CLEAR_VIEW:
                updateView();
                break;
            case UtilConstants.CLOSE_NOTIFY_SUCCESS:
                exit();
                break;
            case UtilConstants.CLOSE_NOTIFY_FAILED:
                // "" + msg.obj turns a null obj into the text "null" instead of throwing; exit
                // then runs just as on success.
                Toast.makeText(getActivity(), "" + msg.obj, Toast.LENGTH_LONG).show();
                exit();
                break;
            case UtilConstants.UPDATE_VERSION:
                // Unchecked cast of the version result. installUrl is kept in the static
                // DOWNLOAD_URL_STRING so mUpdateOnclick can open it later, and popUpImageUrl picks
                // the dialog image. A null map shows nothing.
                Map<String, String> _versionMap = (Map<String, String>) msg.obj;
                CLog.d(TAG, "_versionMap:" + _versionMap);
                if (_versionMap != null) {
                    UtilConstants.DOWNLOAD_URL_STRING = _versionMap.get("installUrl");
                    String popUpImageUrl = _versionMap.get("popUpImageUrl");
                    showNewUpdateVersionDialog(popUpImageUrl);
                }
                break;
            case UtilConstants.UPDATE_VERSION_FAILED:// 检查新版本失败
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.str_check_new_version_fail), Toast.LENGTH_LONG).show();
                break;
            case UtilConstants.NO_UPDATE_VERSION:// 没有新版本
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.str_already_last_version), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
        }
    };

	/**
	 * 开启净化倒计时刷新
	 */
	private void startTimerTask() {
		// stopTimerTask nulls both mTimer and mTimerTask first, so the code below always takes the
		// branch that builds a new Timer and a new TimerTask. The first tick comes after 1000 ms,
		// then one every 1000 ms.
		stopTimerTask();
		if (mTimer != null) {
			mTimer.schedule(mTimerTask, 1000, 1000);
		} else {
			mTimer = new Timer();
			if (mTimerTask != null) {
				mTimer.schedule(mTimerTask, 1000, 1000);
			} else {
				mTimerTask = new TimerTask() {
					public void run() {
						mHandler.sendEmptyMessage(UtilConstants.UPDATE_CLEAR_VIEW);
					}
				};
				mTimer.schedule(mTimerTask, 1000, 1000);
			}
		}
	}

	/**
	 * 停止净化倒计时刷新
	 */
	private void stopTimerTask() {
		// purge and cancel discard the scheduled tasks and end the Timer thread; a run already in
		// progress may still post one message.
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * 刷新净化剩余时间（共12小时）
	 */
	private void updateView() {
		// The flag and the start time (epoch seconds as a string) are written elsewhere; this
		// method only reads them, and clears the flag itself once 12 hours have passed.
		boolean isOpen = BaoPlusSharepreference.getInstance(getActivity()).getBoolean("key_open_clear_model");
		String openTime = BaoPlusSharepreference.getInstance(getActivity()).getString("key_open_clear_model_time");
		if (isOpen) {
			if (openTime != null) {
				// openTime must be decimal digits, or parseLong throws NumberFormatException.
				long startSeconds = Long.parseLong(openTime);
				mSpace_long = System.currentTimeMillis() / 1000 - startSeconds;
				// 43200 s is 12 hours. Example: a start of 1000000 with a current time of 1003600
				// gives mSpace_long 3600 and a remain of 39600, formatted by getTimeString2. Once
				// 43200 or more seconds have elapsed, remain is ≤ 0, so the flag is reset and the
				// timer stopped.
				long remain = 43200 - mSpace_long;
				if (remain > 0) {
					mClearText.setText("净化中：" + UtilMethod.getTimeString2((int) remain));
				} else {
					BaoPlusSharepreference.getInstance(getActivity()).saveBoolean("key_open_clear_model", false);
					stopTimerTask();
					mClearText.setText(R.string.str_no_start);
				}
			} else {
				stopTimerTask();
				mClearText.setText("净化时间计时出错");
			}
		} else {
			stopTimerTask();
			mClearText.setText(R.string.str_no_start);
		}
	}

	 private void showNewUpdateVersionDialog(String popUpImageUrl) {
        // initView always sets mDialog, so the existing dialog normally gets new content here. If
        // it is already showing, a second version result is ignored.
        if (mDialog == null) {
            mDialog = new Dialog(getActivity(), R.style.MyDialog);
        } else if (mDialog.isShowing()) {
            return;
        }
        mDialog.setContentView(R.layout.layout_dialog_prize_enter);

        ImageView popupImage = (ImageView) mDialog.findViewById(R.id.id_popup_prize_img);
        Button mBtnCancel = (Button) mDialog.findViewById(R.id.nodevice_cancle_btn);
        // With no image URL, the bundled default drawable is shown instead.
        if (!TextUtils.isEmpty(popUpImageUrl)) {
            new AsyncImageLoader(getActivity()).loadImage(popupImage, popUpImageUrl);
        } else {
            popupImage.setImageResource(R.drawable.img_default_update);
        }
        popupImage.setOnClickListener(mUpdateOnclick);
        mBtnCancel.setOnClickListener(mCancelUpdate);
        mDialog.show();

        // The width is applied after show(): 10/12 of the display width with integer division,
        // e.g. 1080 px → 1080/12 = 90, ×10 = 900 px. A width of 1085 also gives 900, because the
        // remainder is dropped first.
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth() / 12 * 10; // 宽度设置
        mDialog.getWindow().setAttributes(p);
    }

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		// The exit prompt uses this loading-style dialog; the other show methods replace the field
		// with dialogs of their own.
		mDialog = new Dialog(getActivity(), R.style.loading_dialog_style);
		mRlytEnvirement = (RelativeLayout) view.findViewById(R.id.id_rlyt_envirement_equip);
		mRlytEnvirement.setOnClickListener(this);

		mBaoSN = (TextView) view.findViewById(R.id.id_bao_mac);
		mBaoBindStatus = (TextView) view.findViewById(R.id.id_bind_status);
		// 清洗状态
		mClearText = (TextView) view.findViewById(R.id.tv_id_device_clear);

		mLoginLinear = (LinearLayout) view.findViewById(R.id.linear_login);
		mOrderStatusTv = (TextView) view.findViewById(R.id.id_tv_order_new);

		// Mirrors onResume without the nickname. Cleaning is shown as not started until onResume
		// checks the flag.
		if (INSTANCE.getmAccountInfo() != null) {
            String devicesn = INSTANCE.getmAccountInfo().getDevicesn();
            String deviceIdEnvbao = INSTANCE.getmAccountInfo().getDeviceIdEnvbao();
            if (devicesn != null) {
                mBaoSN.setText("" + devicesn);
                mBaoBindStatus.setText("" + devicesn);
            }
            if (deviceIdEnvbao != null && !deviceIdEnvbao.equals("")) {
                mClearText.setText(R.string.str_no_start);
            } else {
                mClearText.setText(R.string.str_no_device);
                mBaoBindStatus.setText(R.string.string_unbind);
            }
        }

		view.findViewById(R.id.id_rlyt_version_update).setOnClickListener(this);
		view.findViewById(R.id.id_btn_exit).setOnClickListener(this);
		view.findViewById(R.id.id_rlyt_account_phone).setOnClickListener(this);
		view.findViewById(R.id.id_rlyt_account_reset).setOnClickListener(this);
		view.findViewById(R.id.id_rlyt_feedback).setOnClickListener(this);
		view.findViewById(R.id.relayout_device_clear).setOnClickListener(this);
		view.findViewById(R.id.relayout_bg_measure).setOnClickListener(this);
		view.findViewById(R.id.id_rlyt_order).setOnClickListener(this);// 我的订单
		view.findViewById(R.id.tv_go_to_login).setOnClickListener(this);// 去登录
		view.findViewById(R.id.tv_go_to_registr).setOnClickListener(this);// 注册
		view.findViewById(R.id.id_rlyt_update_firmware).setOnClickListener(this);// 更新固件
		view.findViewById(R.id.id_rlyt_shutdown).setOnClickListener(this);// 开关机
		view.findViewById(R.id.id_rlyt_get_wifimac).setOnClickListener(this);// 获取Wifi mac
		view.findViewById(R.id.id_rlyt_close_buzzer).setOnClickListener(this);// 关闭蜂鸣器
		mCloudSetRL = (RelativeLayout) view.findViewById(R.id.id_rlyt_cloud_set);
		mCloudSetRL.setOnClickListener(this);// 云设置
		mWeChatRL = (RelativeLayout) view.findViewById(R.id.id_rlyt_wechat_login);
		mWeChatRL.setOnClickListener(this);// 微信关联
		mWeChatStatus = (TextView) view.findViewById(R.id.id_wechart_login_status);
		RelativeLayout mRlytHistory = (RelativeLayout) view.findViewById(R.id.id_rlyt_history);

		mRlytHistory.setOnClickListener(this);
		mRlytHistory.setVisibility(View.VISIBLE);
		// 显示手机号码
		mPhoneText = (TextView) view.findViewById(R.id.id_account_phone);
		mPhoneText.setText(INSTANCE.getmCurrentAccountPhone());
		view.findViewById(R.id.relayout_device_pair).setOnClickListener(this);// 配对设备
		mVersionUpdate = (TextView) view.findViewById(R.id.id_version);

		// The version label shows the installed package's versionName; if the lookup fails, the
		// label keeps its layout text.
		PackageManager pm = getActivity().getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(INSTANCE.getPackageName(), 0);
			String version = pi.versionName;
			mVersionUpdate.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mIvZheFu = (ImageView) view.findViewById(R.id.iv_zhefu_my);
		// startTimerTask discards this Timer and builds its own.
		mTimer = new Timer();
	}

	BeanSQLAccountInfo mAccountInfo = null;
	/**
	 * Gates onClick: true when logged in, false when onResume finds no account status.
	 */
	private boolean mClickable = true;
	/**
	 * Seconds elapsed since cleaning started, as last computed by updateView.
	 */
	private long mSpace_long;

	@Override
	public void onClick(View v) {

		// When logged in, every settings row acts and the login and register links do nothing.
		// When logged out, only those two links respond.
		if (mClickable) {
			switch (v.getId()) {
			case R.id.id_btn_exit:
				// 安全退出
				DialogUitl.getInstance().showDialog(getActivity(), mDialog, R.string.string_exit_prompt, this.mOk, this.mCancle,
                        R.string.string_cancel, R.string.string_determine);
				break;
			case R.id.id_rlyt_account_phone:
				// 账户手机号码
				startActivity(new Intent(getActivity(), ActivityAccountSettingPhone.class));
				break;
			case R.id.id_rlyt_account_reset:
				// 账户重置密码
				Intent intent = new Intent(getActivity(), ActivityAccountSettingResetPassword.class);
				intent.putExtra("phone", INSTANCE.getmCurrentAccountPhone());
				intent.putExtra("stype", 1);
				startActivity(intent);
				break;
			case R.id.id_rlyt_feedback:// 问题反馈
				Uri uri = Uri.parse("http://www.vendor-site.example/feedback");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;
			case R.id.relayout_device_clear:// 设备清洗
				// Each device row requires a non-empty deviceIdEnvbao; without one, a not-bound
				// toast is shown instead.
				String deviceIdEnvbao6 = INSTANCE.getmAccountInfo().getDeviceIdEnvbao();
				if (deviceIdEnvbao6 != null && !deviceIdEnvbao6.equals("")) {
					startActivity(new Intent(getActivity(), ActivityDeviceClear.class));
				} else {
					UtilMethod.showToast(getActivity(), R.string.str_no_bind_device);
				}
				break;
			case R.id.relayout_bg_measure:
				startActivity(new Intent(getActivity(), ActivityBgMeasure.class));
				break;
			case R.id.id_rlyt_history:// 历史记录
				startActivity(new Intent(getActivity(), ActivityHistory.class));
				break;
			case R.id.relayout_device_pair:// 配对设备
				Intent intent2 = new Intent(getActivity(), ActivitySelectDevice.class);
				intent2.putExtra("mGoMy", true);
				startActivity(intent2);
				break;
			case R.id.id_rlyt_order:// 我的订单
				startActivity(new Intent(getActivity(), ActivityOrderManager.class));
				break;
			case R.id.id_rlyt_version_update:// 版本更新
				// The check runs only with a network connection. The handler is registered before
				// the request so that UPDATE_VERSION, UPDATE_VERSION_FAILED or NO_UPDATE_VERSION
				// reach mHandler.
				if (UtilMethod.checkNet(getActivity())) {
					LeanCloudAccount.getInstance().setmHandler(mHandler);
					LeanCloudAccount.getInstance().getLatestAppVersion();
				} else {
					Toast.makeText(getActivity(), getString(R.string.str_net_unable), 1000).show();
				}
				break;
			case R.id.id_rlyt_update_firmware:// 更新固件
				String deviceIdEnvbao1 = INSTANCE.getmAccountInfo().getDeviceIdEnvbao();
				if (deviceIdEnvbao1 != null && !deviceIdEnvbao1.equals("")) {
					// When isThirdBao is true, the dedicated screen opens. Otherwise a
					// non-cancelable notice appears, with mCancle on its one button, which only
					// dismisses it.
					if (INSTANCE.isThirdBao()) {
						startActivity(new Intent(getActivity(), ActivityUpdateBle.class));
					} else {
						showDialog("", getActivity().getString(R.string.str_set_update_device_prompt), getString(R.string.str_i_know), null, mCancle,
                                null);
					}
				} else {
					UtilMethod.showToast(getActivity(), getString(R.string.str_no_bind_device));
				}
				break;
			case R.id.id_rlyt_shutdown:// 关机
				String deviceIdEnvbao2 = INSTANCE.getmAccountInfo().getDeviceIdEnvbao();
				if (deviceIdEnvbao2 != null && !deviceIdEnvbao2.equals("")) {
					if (INSTANCE.isThirdBao()) {
						startActivity(new Intent(getActivity(), ActivityShutdownDevice.class));
					} else {
						showDialog("", getActivity().getString(R.string.str_get_shutdown_prompt), getString(R.string.str_i_know), null, mCancle,
                                null);
					}
				} else {
					UtilMethod.showToast(getActivity(), getString(R.string.str_no_bind_device));
				}
				break;
			case R.id.id_rlyt_get_wifimac:// 获取Mac地址
				String deviceIdEnvbao3 = INSTANCE.getmAccountInfo().getDeviceIdEnvbao();
				if (deviceIdEnvbao3 != null && !deviceIdEnvbao3.equals("")) {
					// 第三方宝
					if (INSTANCE.isThirdBao()) {
						startActivity(new Intent(getActivity(), ActivityGetBaoMac.class));
					} else {
						showDialog("", getActivity().getString(R.string.str_get_mac_prompt), getString(R.string.str_i_know), null, mCancle, null);
					}
				} else {
					UtilMethod.showToast(getActivity(), getString(R.string.str_no_bind_device));
				}
				break;
			case R.id.id_rlyt_close_buzzer:// 关闭蜂鸣器
				String deviceIdEnvbao4 = INSTANCE.getmAccountInfo().getDeviceIdEnvbao();
				if (deviceIdEnvbao4 != null && !deviceIdEnvbao4.equals("")) {
					// 第三方宝
					if (INSTANCE.isThirdBao()) {
						startActivity(new Intent(getActivity(), ActivityCloseBuzzer.class));
					} else {
						showDialog("", getActivity().getString(R.string.str_get_buzzer_prompt), getString(R.string.str_i_know), null, mCancle, null);
					}
				} else {
					UtilMethod.showToast(getActivity(), getString(R.string.str_no_bind_device));
				}
				break;

			case R.id.id_rlyt_cloud_set:// 云设置
				String deviceIdEnvbao5 = INSTANCE.getmAccountInfo().getDeviceIdEnvbao();
				if (deviceIdEnvbao5 != null && !deviceIdEnvbao5.equals("")) {
					// 第三方宝
					if (INSTANCE.isThirdBao()) {
						// 进入云设置界面
						startActivity(new Intent(getActivity(), ActivityReadDeviceSet.class));
					} else {
						showDialog("", getActivity().getString(R.string.str_set_auto_file), getString(R.string.str_i_know), null, mCancle, null);
					}
				} else {
					UtilMethod.showToast(getActivity(), getString(R.string.str_no_bind_device));
				}
				break;
			case R.id.id_rlyt_wechat_login:// 微信登录
				// 进入微信登录界面
				startActivity(new Intent(getActivity(), ActivityWetChatLogin.class));
				break;
			default:
				break;
			}
		} else {
			// 登录
			if (v.getId() == R.id.tv_go_to_login) {// 登录
				// The result comes back through onActivityResult under the same constant.
				startActivityForResult(new Intent(getActivity(), ActivityLogin.class), UtilConstants.LOGIN_RESUTL_CODE);
			} else if (v.getId() == R.id.tv_go_to_registr) {// 注册
				startActivity(new Intent(getActivity(), ActivityRegistration.class));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode must both equal LOGIN_RESUTL_CODE before user info is
		// requested again.
		if (requestCode == UtilConstants.LOGIN_RESUTL_CODE && resultCode == UtilConstants.LOGIN_RESUTL_CODE) {
			LeanCloudAccount.getInstance().requestUserInfo();
		}
	}

	/**
	 * Shared by every dialog this fragment shows; each show path dismisses, replaces or reuses it.
	 */
	private Dialog mDialog;

	View.OnClickListener mOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With an installation id, logout goes through LeanCloudAccount. The
			// CLOSE_NOTIFY_SUCCESS and CLOSE_NOTIFY_FAILED cases in mHandler both end in exit.
			// Without an id, exit runs at once.
			if (BaoPlusApplication.getInstance().mInstallationId != null) {
				LeanCloudAccount.getInstance().setmHandler(mHandler);
				LeanCloudAccount.getInstance().logoutInstallation();
			} else {
				exit();
			}
		}
	};

	View.OnClickListener mCancle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissDialog();
		}
	};

	protected OnClickListener mUpdateOnclick = new OnClickListener() {
		public void onClick(View v) {
			mDialog.dismiss();

			// The dialog is dismissed either way; the browser opens only if the last version check
			// stored a non-empty URL.
			if (UtilConstants.DOWNLOAD_URL_STRING != null && !UtilConstants.DOWNLOAD_URL_STRING.equals("")) {
				Uri uri = Uri.parse(UtilConstants.DOWNLOAD_URL_STRING);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				UtilStaticFunc.startActivity(getActivity(), intent);
			}
		}
	};

	protected OnClickListener mCancelUpdate = new OnClickListener() {
		public void onClick(View v) {
			mDialog.dismiss();
		}
	};

	private void dismissDialog() {
		if (this.mDialog != null && this.mDialog.isShowing()) {
			this.mDialog.dismiss();
		}
	}

	/**
	 * Tears down any showing dialog and builds a new MyDialog-style one holding the version and
	 * log text. Its width is 3/4 of the display with integer division, e.g. 1080 → 270 × 3 = 810
	 * px.
	 */
	void showDialog(String version, String updateLog, final OnClickListener positiveListener, final OnClickListener negativeListener) {
		if (getActivity() == null) {
			return;
		}
		if (this.mDialog != null && this.mDialog.isShowing()) {
			this.mDialog.dismiss();
		}
		mDialog = new Dialog(getActivity(), R.style.MyDialog);
		mDialog.setContentView(R.layout.layout_update_version_dialog);
		TextView toVersionTextView = (TextView) mDialog.findViewById(R.id.tv_update_version_pro);
		toVersionTextView.setText(getActivity().getResources().getString(R.string.str_update_version_to) + " " + version);
		TextView textView = (TextView) mDialog.findViewById(R.id.id_tv_basic_dialog_prompt);
		textView.setText(getActivity().getResources().getString(R.string.str_update_log) + updateLog);
		mDialog.findViewById(R.id.id_btn_basic_dialog_cancel).setOnClickListener(negativeListener);
		mDialog.findViewById(R.id.id_btn_basic_dialog_determine).setOnClickListener(positiveListener);
		mDialog.show();

		Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth() / 4 * 3; // 宽度设置
		mDialog.getWindow().setAttributes(p);
	}

	/**
	 * Replaces the current dialog with a loading-style one that back presses and outside taps
	 * cannot close, so the passed listeners are the only way to dismiss it; DialogUitl fills in
	 * the content.
	 */
	public void showDialog(String title, String content, String message1, String message2, OnClickListener o1, OnClickListener o2) {
		dismissDialog();
		mDialog = new Dialog(getActivity(), R.style.loading_dialog_style);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
		DialogUitl.getInstance().showCk3Dialog(getActivity(), mDialog, title, content, message1, message2, o1, o2);
	}

	/**
	 * 退出
	 */
	private void exit() {
		CLog.d(TAG, "成功登出");
		dismissDialog();
		// The prompt is dismissed before all activities finish, so no dialog stays bound to a
		// finishing activity.
		BaoPlusApplication.getInstance().finishAllActivity(getActivity());
		boolean isCk3Connect = BaoPlusSharepreference.getInstance(getActivity()).getBoolean("ck3_bao");
		// With ck3_bao off, a LOGOUT_APP UI event is posted. With it on, onResume is called
		// directly so the fragment redraws its fields from the current account state.
		if(!isCk3Connect){
			UIEvent.postToUI(UtilConstants.LOGOUT_APP);
		}else{
			onResume();
		}

	}

}
