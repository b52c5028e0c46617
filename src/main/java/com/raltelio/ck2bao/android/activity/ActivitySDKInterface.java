/*
 * Serves a request from another app. The caller passes an app id, method name and parameters as
 * extras and gets back setResult plus four extras (resultcode, status, result, statusdesc) through
 * sendResultToApp. For a logged-in user with complete extras and a network, LeanCloudSDKInterface
 * is asked for a third-party URL. On success that URL is loaded into a JavaScript-enabled WebView
 * with a user-id header and an AndroidNative bridge, whose passResultToApp returns the page's
 * result with code 0. Missing login gives code 1. Missing extras, no network or a failed lookup
 * give code 2, and back gives code 3. The four result fields are shared state that each path fills
 * before sending.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.leancloud.LeanCloudSDKInterface;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.DialogUitl;

import java.util.HashMap;
import java.util.Map;

/**
 * Suppresses the lint check tied to addJavascriptInterface, which initWebview calls with a
 * JavaScriptObject.
 */
@SuppressLint("JavascriptInterface")
public class ActivitySDKInterface extends ActivityBaoPlusHealth implements
		View.OnClickListener {
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private String mAppid;
	private String mReqMethod;
	private String mReqParams;

	private LeanCloudSDKInterface mLeanCloudSdkInterface;

	private ImageButton mGoBackBtn;

	private String TAG = this.getClass().getSimpleName();

	/**
	 * Empty until the URL lookup succeeds; initWebview is called only after mUrl is filled from
	 * the result map's "url" entry.
	 */
	private String mUrl = "";

	/**
	 * Starts true so dialogs raised from onCreate, before the first onResume, still show; onPause
	 * sets it false, and showDialog then returns without doing anything.
	 */
	private boolean runing = true;

	protected static final BaoPlusApplication INSTANCE = BaoPlusApplication
			.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_720interface);
		initView();
		setOnclickListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		runing = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		runing = false;
	}

	/**
	 * Read by sendResultToApp; every path sets all four before sending, with resultcode and status
	 * always given the same value.
	 */
	private int resultcode;
	private int status;
	private String statusdesc;
	private String mResult;

	/**
	 * @param pTitleStr
	 *            标题
	 * @param pPromptStr
	 *            提示语
	 * @param pLeftBtnStr
	 *            左按钮（取消按钮）
	 * @param pRightBtnStr
	 *            右按钮（确定按钮）
	 * @param pLeftListener
	 *            左按钮监听（取消按钮）
	 * @param pRightListener
	 *            右按钮监听（确定按钮）
	 */
	public void showDialog(final String pTitleStr, final String pPromptStr,
			final String pLeftBtnStr, final String pRightBtnStr,
			final View.OnClickListener pLeftListener,
			final View.OnClickListener pRightListener) {
		if (!runing) {
			return;
		}
		// runOnUiThread lets any thread call this. Each call dismisses the previous loading dialog
		// and builds a new one that neither back nor an outside touch can cancel, so only its
		// buttons close it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
				mDialogLoading = new Dialog(ActivitySDKInterface.this,
						R.style.loading_dialog_style);
				mDialogLoading.setCanceledOnTouchOutside(false);
				mDialogLoading.setCancelable(false);
				DialogUitl.getInstance().showCk3Dialog(
						ActivitySDKInterface.this, mDialogLoading, pTitleStr,
						pPromptStr, pLeftBtnStr, pRightBtnStr, pLeftListener,
						pRightListener);
			}
		});
	}

	private void initView() {
		mLeanCloudSdkInterface = new LeanCloudSDKInterface(mHandler);
		mWebView = (WebView) findViewById(R.id.h5_webview);
		mProgressBar = (ProgressBar) findViewById(R.id.show_progress);
		mGoBackBtn = (ImageButton) findViewById(R.id.go_back_main_url);

		Intent intent = getIntent();
		/** 判断用户是否登陆 */
		if (INSTANCE.getmCurrentAccountUID() != null) {
			if (intent != null) {
				mAppid = intent.getStringExtra("appid"); // 请求的第三方应用的id
				mReqMethod = intent.getStringExtra("reqMethod"); // 请求的第三方应用的方法名称
				mReqParams = intent.getStringExtra("reqParams"); // 请求的第三方应用的参数
				// 如果请求的参数为null
				if (mAppid == null || mReqMethod == null || mReqParams == null) {
					resultcode = 2;
					status = 2;
					statusdesc = getString(R.string.str_app_can_not_request_cloud);
					mResult = "";
					sendResultToApp();
				} else {
					// 发送请求到LeanCloud拿到的请求结果
					if (UtilMethod.checkNet(this)) {
						// The current uid goes with the request. mHandler, given to
						// LeanCloudSDKInterface in its constructor, handles MSG_GET_URL_SUCCESS
						// and MSG_GET_URL_FAILED.
						mLeanCloudSdkInterface.getThirdpartyAccessUrl(mAppid,
								mReqMethod, mReqParams,
								INSTANCE.getmCurrentAccountUID()); // 请求跳转的第三方网址
					} else {
						resultcode = 2;
						status = 2;
						statusdesc = getString(R.string.str_app_can_not_request_cloud);
						mResult = "";
						showDialog(null,
								getString(R.string.str_no_network_please_retry),
								getString(R.string.str_iknow), null,
								mIknowListener, null);
					}
				}
			}
		} else {
			/** 用户未登陆 */
			resultcode = 1;
			status = 1;
			statusdesc = getString(R.string.str_user_not_login);
			mResult = "";
			showDialog(null, getString(R.string.str_no_login_please_login),
					getString(R.string.str_iknow), null, mIknowListener, null);
		}

	}
	
	public void initWebview() {
		WebSettings ws = mWebView.getSettings();
		ws.setDefaultTextEncodingName("utf-8"); // 设置默认编码
		ws.setJavaScriptEnabled(true); // 设置WebView属性，能够执行Javascript脚本

		Map<String, String> extraHeaders = new HashMap<String, String>();
		// The current uid is sent as the BaoPlus-UserId header with this load request.
		extraHeaders.put("BaoPlus-UserId", INSTANCE.getmCurrentAccountUID());
		mWebView.loadUrl(mUrl, extraHeaders);
		// 设置Web视图
		mWebView.setWebChromeClient(new WebChromeClient());
		// 向Webview中添加一个javascript对象
		mWebView.addJavascriptInterface(new JavaScriptObject(this), "AndroidNative");

	}

	class JavaScriptObject {
		Context mContxt;

		public JavaScriptObject(Context mContxt) {
			this.mContxt = mContxt;
		}

		/**
		 * 传递请求的结果到客户端
		 * 
		 * @param result
		 *            请求的返回结果
		 */
		@JavascriptInterface
		public void passResultToApp(String result) {
			// Exposed to page script by @JavascriptInterface; a completed page returns code 0 with
			// the page's string as the result and closes the activity.
			resultcode = 0;
			status = 0;
			statusdesc = mContxt.getString(R.string.str_over_operate);
			mResult = result;
			sendResultToApp();
		}
	}

	private void setOnclickListener() {
		mGoBackBtn.setOnClickListener(this);

	}

	/**
	 * 返回后调用的方法
	 */
	@Override
	public void onBackPressed() {
		// Back always cancels: code 3 with an empty result goes to the caller. super.onBackPressed
		// is not called because sendResultToApp already finishes the activity.
		resultcode = 3;
		status = 3;
		statusdesc = getString(R.string.str_cancle_operate);
		mResult = "";
		sendResultToApp();
	}

	private void sendResultToApp() {
		Intent intent = new Intent();
		intent.putExtra("resultcode", resultcode);
		intent.putExtra("status", status);
		intent.putExtra("result", mResult);
		intent.putExtra("statusdesc", statusdesc);
		// resultcode is both the activity result code and an extra, so callers can read 0 to 3
		// either way.
		setResult(resultcode, intent);
		finish();
	}

	/**
	 * 提示框知道按钮的监听
	 */
	View.OnClickListener mIknowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissLoadingDialog();
			sendResultToApp();
		}
	};

	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case UtilConstants.MSG_GET_URL_SUCCESS: // 请求的结果成功
				// Only the map's "url" entry feeds the WebView.
				if (msg.obj != null) {
					Map<String, String> result = (Map<String, String>) msg.obj;
					mUrl = result.get("url");
					String packageName = result.get("packageName");
					initWebview();
				}
				break;
			case UtilConstants.MSG_GET_URL_FAILED: // 请求的结果失败
				Toast.makeText(ActivitySDKInterface.this, msg.obj + "",
						Toast.LENGTH_LONG).show();
				resultcode = 2;
				status = 2;
				statusdesc = getString(R.string.str_app_can_not_request_cloud);
				mResult = "";
				showDialog(null, getString(R.string.str_no_network_please_retry),
						getString(R.string.str_iknow), null, mIknowListener,
						null);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shares its simple name with android.webkit.WebChromeClient, so the unqualified new
	 * WebChromeClient() in initWebview creates this subclass.
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar is hidden and reset to 0 so the next load starts empty. Any lower
			// value shows the bar again and sets the progress.
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
				mProgressBar.setProgress(0);
			} else {
				if (mProgressBar.getVisibility() == View.GONE) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				mProgressBar.setProgress(newProgress);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back_main_url:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
