package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.leancloud.LeanCloudProduct;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.welsavik.health.util.CLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大奖
 */
@SuppressLint("JavascriptInterface")
public class ActivityPrize extends ActivityBaoPlusHealth implements OnClickListener{

    /**
     * Application singleton, read for the current account id sent with each page load.
     */
    protected static final BaoPlusApplication INSTANCE = BaoPlusApplication.getInstance();
    private String TAG = getClass().getSimpleName();
    private WebView mWebView;
    private ImageButton mGoBackBtn;//返回
    /**
     * Overwritten in initView by the "url" extra, which is null when the extra is absent.
     */
    private String mUrl = "";
    private TextView mTitleTV;
    private ProgressBar mProgressBar;
    private Handler mHandler = new Handler()
    {
        // Only the first product of a successful lookup is opened; an empty or null list does
        // nothing.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case UtilConstants.GET_PRODUCT_SUCCESS:
                List _goodsList = (List) msg.obj;
                if (_goodsList != null && _goodsList.size() > 0) {
                    Intent _intent = new Intent(ActivityPrize.this,ActivityGoodsDetail.class);
                    Bundle _bundle = new Bundle();
                    _bundle.putSerializable("GoodsModel", (Serializable) _goodsList.get(0));
                    _intent.putExtras(_bundle);
                    startActivity(_intent);
                }
                
                break;
                
            case UtilConstants.GET_PRODUCT_FAILED:
                Toast.makeText(ActivityPrize.this, msg.obj + "", Toast.LENGTH_LONG).show();
                break;

            default:
                break;
            }
        }
    };
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_prize);
        initView();
        setOnclickListener();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the page is loaded again whenever the screen comes back to the
        // front.
        initWebview();
    }
    
    private void initView(){
        mWebView = (WebView)findViewById(R.id.h5_webview);//显示h5
        mProgressBar = (ProgressBar) findViewById(R.id.show_progress);//加载进度条
        mGoBackBtn = (ImageButton) findViewById(R.id.go_back_main_url);
        mTitleTV = (TextView) findViewById(R.id.id_tv_item_content);
        Intent _intent = getIntent();
        if (_intent != null) {
           mUrl = _intent.getStringExtra("url");
        }
    }
    
    public void initWebview() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        Map<String,String> _map = new HashMap<>();
        _map.put("BaoPlus-UserId",INSTANCE.getmCurrentAccountUID());
        mWebView.loadUrl(mUrl,_map);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
    }
    
    private void setOnclickListener(){
        mGoBackBtn.setOnClickListener(this);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("envbaoplus://productDetail")) {
                String[] _content = url.split("/");
                String _productId = _content[_content.length - 1];
                CLog.d(TAG, "_productId*******:" + _productId);
                
                // The handler is set on the shared LeanCloudProduct instance before the request so
                // the reply reaches this activity.
                LeanCloudProduct.getInstance().setmHandler(mHandler);
                LeanCloudProduct.getInstance().getProductBuyPageModel(_productId);
            }else {
                CLog.d(TAG, "url*******:" + url);
                view.loadUrl(url);
            }
            // Returning true tells the WebView the URL was handled here, since other links are
            // loaded explicitly above.
            return true;
        }
    }
    
public class WebChromeClient extends android.webkit.WebChromeClient{
        
        @Override
        public void onReceivedTitle(WebView view, final String title) {
            super.onReceivedTitle(view, title);
            // Title updates are posted to the UI thread before mTitleTV is touched.
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    //显示标题
                    mTitleTV.setText(title);
                }
            });
        }
        
      //网页加载进度变化
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);     
            // At 100 the bar is hidden and reset; below that it is shown if hidden and set to the
            // new value.
            if (newProgress == 100) {
                //加载完毕进度条消失
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.setProgress(0);
            } else {
                //开始加载
                if (mProgressBar.getVisibility() == View.GONE){
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                //设置进度值
                mProgressBar.setProgress(newProgress);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.go_back_main_url:
            finish();
            break;

        default:
            break;
        }
    }
}
