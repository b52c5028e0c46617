/*
 * Gate screen for starting a measurement: "have a device" leads to measurement and "no device"
 * opens a product-collection page in ActivityPrize. judgeMeasure checks, in order, for a logged-in
 * account, then a bound device MAC, before it launches ActivityMeasureSyntheticHCHO.
 * onActivityResult continues the chain: a successful login leads to ActivitySelectDevice for
 * binding, and a successful bind starts measurement and closes this screen. The PoiModel from the
 * launching Intent is passed through to the measurement screen.
 */
package com.raltelio.ck2bao.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityMeasureSyntheticHCHO;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.welsavik.health.util.CLog;

/**
 * 有检测机则去检测界面
 * 没检测机，则去购买
 */
public class ActivityGuideMeasure extends ActivityBaoPlusHealth implements View.OnClickListener{

    private static final String TAG = "ActivityGuideMeasure";
    private PoiModel mPoiModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guide_measure);
        // Registers this screen with INSTANCE's activity tracking.
        INSTANCE.addActivity(this);
        Intent intent = getIntent();
        if(intent != null) {
            // Can stay null; startMeasureActivtiy then does nothing.
            mPoiModel = (PoiModel)intent.getSerializableExtra("PoiModel");
        }
        findViewById(R.id.have_go_on).setOnClickListener(this);
        findViewById(R.id.no_have_go_buy).setOnClickListener(this);
        findViewById(R.id.go_back).setOnClickListener(this);
    }
    
  
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.have_go_on:
                judgeMeasure();
                break;
            case R.id.no_have_go_buy:
                Intent intent = new Intent(this, ActivityPrize.class);
                intent.putExtra("url", "http://u.vendor.example/productsCollectionPage?p=collection-jiance");
                startActivity(intent);
                break;
            case R.id.go_back:
                finish();
                break;
        }
    }
    
    private void judgeMeasure() {
        // A null account status shows the login dialog; the flow resumes in onActivityResult once
        // login returns.
        if(INSTANCE.getmCurrentAccountStatus() == null) {
            DialogUitl.getInstance().showLoginRegisterDialog(this);
            return;
        }else if(INSTANCE.getmEnvBaoMac() == null) {
            Dialog mProgress = new Dialog(this, R.style.MyDialog);
            DialogUitl.getInstance().showNoDeviceDialog(this, mProgress);
            Display disDisplay = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = mProgress.getWindow().getAttributes();
            // The dialog is three quarters of the display width, with the divide done first; for
            // example, 1080/4*3 = 810.
            params.width = disDisplay.getWidth()/4*3;
            mProgress.getWindow().setAttributes(params);  
        }else {
            startMeasureActivtiy();          
        }
    }
    
    private void startMeasureActivtiy() {
        if(mPoiModel != null) {           
            // When isThirdBao is true, a notice toast is shown instead of the measurement screen.
            if(INSTANCE.isThirdBao()){
                Toast.makeText(this, R.string.str_measure_pro, Toast.LENGTH_SHORT).show();
            }else {
                Intent inten = new Intent(this, ActivityMeasureSyntheticHCHO.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("PoiModel", mPoiModel);
                inten.putExtras(bundle);
                startActivity(inten);
            }
            
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {      
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == UtilConstants.LOGIN_RESUTL_CODE && resultCode == UtilConstants.LOGIN_RESUTL_CODE ) {
            // 登录成功后让用户进行设备绑定操作
            CLog.d(TAG, "登录成功 跳转到绑定界面");
            // Binding comes right after login, so that a new user has a device before measuring.
            startActivityForResult(new Intent(this, ActivitySelectDevice.class), UtilConstants.BIND_REQUEST_CODE);
        } else if(requestCode == UtilConstants.BIND_REQUEST_CODE && resultCode == UtilConstants.BIND_RESUTL_CODE) {
            startMeasureActivtiy();
            // This screen closes after measurement starts, so Back does not return to it.
            finish();
        }
    } 
    
}
