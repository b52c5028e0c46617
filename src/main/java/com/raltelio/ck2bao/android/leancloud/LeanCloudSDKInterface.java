/*
 * Asks a cloud function for a third-party access URL and passes its raw reply, or a processed
 * error, to the Handler given at construction. Each instance keeps its own Handler, so results go
 * only to the one it was built with.
 */
package com.raltelio.ck2bao.android.leancloud;

import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.util.CLog;

import java.util.HashMap;
import java.util.Map;

/****
 * 
 * 处理LeanCloud云函数实现第三方的sdk接入类 
 *
 */
public class LeanCloudSDKInterface  {

	private String TAG=getClass().getSimpleName();
	private Handler mHandler;
	public LeanCloudSDKInterface(Handler _handler){
		this.mHandler=_handler;
	}
	
	/**
	 * 获取第三方的接入认证url
	 * @param _appKey 第三方应用id
	 * @param _reqMethod 产品分类
	 * @param _reqParams 产品分类参数（如liuliang/10MB）
	 * @param _userId 用户id
	 */
	public void getThirdpartyAccessUrl(String _appKey,String _reqMethod,String _reqParams,String _userId){
		// All four arguments go to the cloud function as map values, with "os" fixed to "android".
		// A null argument is stored as a null value, which HashMap allows.
		Map<String,String> _map=new HashMap<String,String>();
		_map.put("appid", _appKey);
		_map.put("reqMethod", _reqMethod);
		_map.put("reqParams", _reqParams);
		_map.put("os", "android");
		_map.put("userid", _userId);
		CLog.d(TAG,"请求参数："+_map.toString());
		AVCloud.callFunctionInBackground("getThirdpartyAccessUrl", _map,new FunctionCallback<Object>() {
			
			@Override
			public void done(Object _object, AVException _avException) {
				Message _message=new Message();
				if(_avException==null){
					// The reply object is forwarded unchanged, so its type is whatever the cloud
					// function returns.
					_message.obj=_object;
					CLog.d(TAG,"请求成功："+_object);
					_message.what=UtilConstants.MSG_GET_URL_SUCCESS;
				}else{
					_message.what=UtilConstants.MSG_GET_URL_FAILED;
					_message.obj=UtilMethod.processNetException(_avException.getMessage());
				}
				CLog.d(TAG,"msg.obj:"+_message.obj);
				mHandler.sendMessage(_message);
			}
		});
	}
}
