/*
 * Hosts a WebView showing a fixed help page, with a progress bar and a button that returns to that
 * page. onResume looks up the views, loads the page when the network is available and registers
 * click listeners. Links open in the same WebView and reveal the return button; the back key steps
 * through history and hides the button when one page is left. The lookups and the page load rerun
 * on every resume, and onPause reloads the current page.
 */
package com.raltelio.ck2bao.android.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.util.UtilMethod;

/**
 * 发现fragment
 */
@SuppressLint("JavascriptInterface")
public class FragmentDiscord extends Fragment implements View.OnClickListener {

	/* 全局唯一实例 */
	protected static final BaoPlusApplication INSTANCE = BaoPlusApplication
			.getInstance();

	/* view */
	private View mView;

	private WebView mWebView;

	private ProgressBar mProgressBar;

	private TextView mLifeText;

	private TextView mBabyText;

	private TextView mShareUrlTv;

	private ImageButton mGoBackBtn;
	
	private String mHelpUrl = "http://app.example/support";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.layout_fragment_discord, container,
				false);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Running this in onResume, not onCreateView, means every return to the fragment reapplies
		// the settings and loads the help page again.
		initView(mView);
		setOnclickListener(mView);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (null != mWebView) {
			mWebView.reload();
		}
	}

	/**
	 * 初始化控件
	 * 
	 * 
	 */
	private void initView(View view) {
		mWebView = (WebView) view.findViewById(R.id.h5_webview);
		mProgressBar = (ProgressBar) view.findViewById(R.id.show_progress);
		mLifeText = (TextView) view.findViewById(R.id.tv_life_h5);
		mBabyText = (TextView) view.findViewById(R.id.tv_baby_h5);
		mShareUrlTv = (TextView) view.findViewById(R.id.share_url_tv);
		mGoBackBtn = (ImageButton) view.findViewById(R.id.go_back_main_url);

		if (UtilMethod.checkNet(getActivity())) {
			initWebview();
		} else {
			Toast.makeText(getActivity(), getString(R.string.str_net_unable),
					1000).show();
		}

	}

	/**
	 * 获取页面详情webView
	 * 
	 */
	public void initWebview() {
		// The network is checked again because this public method can be called apart from
		// initView.
		if (!UtilMethod.checkNet(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.str_net_unable),
					1000).show();
			return;
		}

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		mWebView.getSettings().setUserAgentString("720Browser");

		mWebView.loadUrl(mHelpUrl);// 加载URL
		// 使用硬件加速渲染
		if (Build.VERSION.SDK_INT >= 11) {
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		mWebView.invalidate();

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
						// Asks whether history reaches two steps back, that is, whether another
						// page remains after this goBack. Example: with history help → A → B,
						// going back from B keeps the button. Going back from A lands on help and
						// hides it.
						boolean stillAway = mWebView.canGoBackOrForward(-2);
						mWebView.goBack(); // goBack()表示返回WebView的上一页面
						if (!stillAway) {
							mGoBackBtn.setVisibility(View.GONE);
						}
						// Returning true consumes the back key, so it only navigates the WebView
						// while there is history.
						return true;
					}
				}
				return false;
			}
		});
	}

	/*
	 * 委托WebView替代Activity处理各种请求事件
	 */
	private class MyWebViewClient extends WebViewClient {
	       @Override
	       public boolean shouldOverrideUrlLoading(WebView view, String url) {
	           // Loading the link here and returning true keeps navigation inside this WebView
	           // instead of handing it to another app.
	           mWebView.loadUrl(url);   //使用当前WebView加载新的页面
	           mGoBackBtn.setVisibility(View.VISIBLE); // 有新链接了，显示返回键
	           return true;
	       }
	   }


	/**
	 * 为点击事件设置监听
	 * 
	 */
	private void setOnclickListener(View view) {
		mLifeText.setOnClickListener(this);
		mBabyText.setOnClickListener(this);
		mGoBackBtn.setOnClickListener(this);
		mShareUrlTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// 返回主页面
		case R.id.go_back_main_url:
			// This loads the help page fresh rather than popping history, so earlier pages remain
			// in the back stack.
			mWebView.loadUrl(mHelpUrl);
			mGoBackBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * 根据加载进度显示进度条
	 */
	public class WebChromeClient extends
			android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar hides and resets to 0. Any lower value shows it again, so the next
			// page load brings it back.
			if (newProgress == 100) {
				// 网页加载完毕，关闭进度条
				mProgressBar.setVisibility(View.GONE);
				mProgressBar.setProgress(0);
			} else {
				if (mProgressBar.getVisibility() == View.GONE)
					mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(newProgress);// 设置进度
			}

		}
	}

}
