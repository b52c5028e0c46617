/*
 * Wraps the account calls the app makes to the AVOS cloud backend. These cover SMS code request
 * and check, registration, login, password and phone changes, recipient address create, read,
 * update and delete, phone lookup, profile and badge refresh, marketing events, installation
 * logout, version check and Wx binding. Each request method builds a parameter map or query,
 * starts a background call, and reports the outcome from the SDK callback. Most send a Message
 * with a success or failure what code to the Handler stored by setmHandler, so that handler must
 * be set first. requestUserInfo and getMarketingEvent post UIEvent codes instead, and
 * requestUserInfo also writes the nickname and avatar into the local account database.
 */
package com.raltelio.ck2bao.android.leancloud;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVSMS;
import com.avos.avoscloud.AVSMSOption;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.model.AddressModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.sql.bean.BeanSQLAccountInfo;
import com.welsavik.health.sql.engine.MethodDB_Account;
import com.welsavik.health.syn.events.UIEvent;
import com.welsavik.health.util.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 功能描述：账号相关接口
 */
public class LeanCloudAccount {
    /**
     * Log tag taken from the runtime class name, used by every log line below.
     */
    private String TAG=this.getClass().getSimpleName();
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static  LeanCloudAccount mLeanCloudAccount;

    /**
     * Receiver for the result Messages of every request. Callbacks read this field when they
     * finish, not when the request starts. A callback that completes after setmHandler has swapped
     * the handler therefore delivers to the new handler.
     */
    private Handler mHandler;
    /**
     * Returns the shared instance, creating it only when the field is still null. Every caller
     * shares one instance and so also shares the one handler field.
     */
    public static LeanCloudAccount getInstance(){
        if(mLeanCloudAccount==null){
            mLeanCloudAccount=new LeanCloudAccount();
        }
        return mLeanCloudAccount;
    }

    /**
     * Must be called with a live handler before any request whose callback sends a Message, since
     * those callbacks call mHandler directly.
     */
    public void setmHandler(Handler h){
       mHandler=h;
    }
    /**
     * *******************************************账号相关接口***************************************
     */
    //请求验证码
    public void sendMessCode(String pMobilePhoneNumber){
        // The option object carries the SMS time-to-live, the application name and the template
        // name, which are passed through to the SDK unchanged.
        AVSMSOption option=new AVSMSOption();
        option.setTtl(10);
        option.setApplicationName("示例应用");
        option.setTemplateName("720环境宝");
        // On success the handler gets an empty message. On failure obj holds the raw exception
        // message, not the processNetException text used by the cloud-function methods.
        AVSMS.requestSMSCodeInBackground(pMobilePhoneNumber,option,new RequestMobileCodeCallback() {
            @Override
            public void done(AVException avException) {
                if(avException==null){
                    mHandler.sendEmptyMessage(UtilConstants.REQUEST_LEAN_CLOUD_SUCESS_VER_CODE);
                }else{
                    Message _msg=new Message();
                    _msg.obj=avException.getMessage();
                    _msg.what=UtilConstants.REQUEST_LEAN_CLOUD_FAILED_VER_CODE;
                    mHandler.sendMessage(_msg);
                }
            }
        });
    }
    //检查验证码
    public void verifyMobilePhoneCode(String pVerifyCode,String pMobilePhoneNumber){
        // Only the phone number is logged here, never the code.
        CLog.i(TAG,"pMobilePhoneNumber:"+pMobilePhoneNumber);
        // The SDK takes the code first and the phone number second. The handler then receives
        // MSG_VERIFY_CODE_SUCCESS, or MSG_VERIFY_CODE_FAILED with the exception text in obj.
        AVSMS.verifySMSCodeInBackground(pVerifyCode, pMobilePhoneNumber, new AVMobilePhoneVerifyCallback() {
            @Override
            public void done(AVException avException) {
                if (avException == null) {
                    mHandler.sendEmptyMessage(UtilConstants.MSG_VERIFY_CODE_SUCCESS);
                } else {
                    Message _msg = new Message();
                    _msg.obj = avException.getMessage();
                    _msg.what = UtilConstants.MSG_VERIFY_CODE_FAILED;
                    mHandler.sendMessage(_msg);
                }
            }
        });
    }
    //注册
    public void registerUser( String pMobilePhoneNumber, String pPassword, String pVerifyCode) {
        // Keys must match the names the registerUser cloud function reads, including the
        // "vericode" spelling for the SMS code.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobilePhoneNumber", pMobilePhoneNumber);
        params.put("password", pPassword);
        params.put("vericode", pVerifyCode);
        // The log line carries the phone number only, so the password does not reach the log.
        CLog.d(TAG,"请求参数：mobilePhoneNumber="+pMobilePhoneNumber);
        // On success obj is whatever the cloud function returned, passed through uncast. On
        // failure obj is the exception message after processNetException.
        AVCloud.callFunctionInBackground("registerUser", params, new FunctionCallback() {
            @Override
            public void done(Object object, AVException e) {
                Message _msg = new Message();
                if (e == null) {
                    _msg.obj = object;
                    _msg.what = UtilConstants.REGISTER_USER_SUCCESS;

                } else  {
                    _msg.what = UtilConstants.REGISTER_USER_FAILED;
                    _msg.obj =UtilMethod.processNetException(e.getMessage());
                }
                   mHandler .sendMessage(_msg);
            }
        });
    }
     //登陆
    public  void login( String pMobilePhoneNumber, String pPassword){
        // Only phone number and password are sent; login needs no SMS code.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobilePhoneNumber", pMobilePhoneNumber);
        params.put("password", pPassword);
        CLog.d(TAG,"请求参数：mobilePhoneNumber="+pMobilePhoneNumber);
        // Same reporting pattern as registerUser, with LOGIN_SUCCESS or LOGIN_FAILED as the what
        // code.
        AVCloud.callFunctionInBackground("loginUser", params, new FunctionCallback() {
            @Override
            public void done(Object object, AVException e) {
                Message _msg = new Message();
                if (e == null) {
                    _msg.obj = object;
                    _msg.what = UtilConstants.LOGIN_SUCCESS;

                } else  {
                    _msg.what = UtilConstants.LOGIN_FAILED;
                    _msg.obj =UtilMethod.processNetException(e.getMessage());
                }
                mHandler .sendMessage(_msg);
            }
        });
    }
    //重置密码
    public void resetPassword( String pMobilePhoneNumber, String pPassword, String pVerifyCode) {
        // Reset needs the new password plus the SMS code sent to the same number.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobilePhoneNumber", pMobilePhoneNumber);
        params.put("password", pPassword);
        params.put("vericode", pVerifyCode);
        CLog.d(TAG,"请求参数：mobilePhoneNumber="+pMobilePhoneNumber);
        // Reports through the CHANGE_PASSWD codes. On success obj is the function result; on
        // failure it is the processed error text.
        AVCloud.callFunctionInBackground("resetPassword", params, new FunctionCallback() {
            @Override
            public void done(Object object, AVException e) {
                Message _msg = new Message();
                if (e == null) {
                    _msg.obj = object;
                    _msg.what = UtilConstants.CHANGE_PASSWD_SUCCESS;

                } else  {
                    _msg.what = UtilConstants.CHANGE_PASSWD_FAILED;
                    _msg.obj =UtilMethod.processNetException(e.getMessage());
                }
                mHandler .sendMessage(_msg);
            }
        });
    }
    //修改手机号码
    public void changeMobilePhoneNumber(String pMobilePhoneNumber, String pPassword, String pVerifyCode,String pUserid){
        // Besides the new number, password and SMS code, the server also gets the user id whose
        // number is being changed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobilePhoneNumber", pMobilePhoneNumber);
        params.put("password", pPassword);
        params.put("vericode", pVerifyCode);
        params.put("userid", pUserid);
        CLog.d(TAG,"请求参数：mobilePhoneNumber="+pMobilePhoneNumber+" userid="+pUserid);
        // Reports through the CHANGE_PHONE_NUM codes, with obj set as in the other cloud-function
        // calls.
        AVCloud.callFunctionInBackground("changeMobilePhoneNumber", params, new FunctionCallback() {
            @Override
            public void done(Object object, AVException e) {
                Message _msg = new Message();
                if (e == null) {
                    _msg.obj = object;
                    _msg.what = UtilConstants.CHANGE_PHONE_NUM_SUCCESS;

                } else  {
                    _msg.what = UtilConstants.CHANGE_PHONE_NUM_FAILED;
                    _msg.obj =UtilMethod.processNetException(e.getMessage());
                }
                // obj is logged on both paths, so a failure shows the processed error text here as
                // well.
                CLog.d(TAG,"msg.obj:"+_msg.obj);
                mHandler .sendMessage(_msg);
            }
        });
    }
        //获取地址
    public void getRecipientsForUser(){
                // The current account id is read once and captured as final. Every model built in
                // the callback therefore carries the id that was current when the request was
                // made.
                final String _userid=  BaoPlusApplication.getInstance().getmCurrentAccountUID();
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", _userid);
                CLog.d(TAG,"请求参数："+params.toString());
                // The server returns the user's recipient records. The callback converts them to
                // AddressModel objects before handing them to the handler.
                AVCloud.callFunctionInBackground("getRecipientsForUser", params, new FunctionCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void done(Object object, AVException e) {
                        Message _msg = new Message();
                        if (e == null) {

                            // Assumes the function result is a list of maps, one map per recipient
                            // record, keyed by the field names read below.
                            ArrayList<Map<String, Object>> _modelMap = (ArrayList<Map<String, Object>>)object;
                            List<AddressModel> _addressModelList = new ArrayList<AddressModel>();

                            for (int i = 0; i < _modelMap.size(); i++) {
                                AddressModel _addressModel = new AddressModel();
                                Map<String, Object> _map = _modelMap.get(i);
                                String _userId=_userid;
                                String _objectId = (String) _map.get("objectId");
                                // cityAddressParts arrives as a list of strings. It is copied in
                                // order into a JSONArray, because that is what setCityAddressParts
                                // takes.
                                ArrayList<String> _cityAddressPartList = (ArrayList<String>) _map.get("cityAddressParts");
                                JSONArray _array=new JSONArray();
                                for(int j=0;j<_cityAddressPartList.size();j++){
                                    _array.put(_cityAddressPartList.get(j));
                                 }
                                String _streetAddress = (String) _map.get("streetAddress");
                                String _recipientName= (String) _map.get("recipientName");
                                String _recipientMobilePhoneNumber= (String) _map.get("recipientMobilePhoneNumber");
                                String _cityAddress= (String) _map.get("cityAddress");

                                 // The record's objectId becomes the model's address id.
                                 // updateAddress later fetches the record by this id, and
                                 // delAddress deletes by it.
                                 _addressModel.setAddressId(_objectId);

                                 // The model's objectId field holds the user id. createAddress and
                                 // updateAddress read it back to build the owner pointer.
                                 _addressModel.setObjectId(_userId);
                                _addressModel.setCityAddress(_cityAddress);
                                _addressModel.setCityAddressParts(_array);
                                 _addressModel.setReceipientMobilePhoneNumber(_recipientMobilePhoneNumber);

                                 _addressModel.setReceipientName(_recipientName);

                                _addressModel.setStreetAddress(_streetAddress);

                                CLog.d(TAG,"_addressModel:"+_addressModel.toString());
                                _addressModelList.add(_addressModel);
                            }

                            // obj is the list of models, in the order the server returned them. It
                            // is an empty list when the user has no addresses.
                            _msg.what = UtilConstants.REQUEST_ADDRESS_SUCCESS;
                            _msg.obj =_addressModelList;

                        } else  {
                            _msg.what = UtilConstants.REQUEST_ADDRESS_FAILED;
                            _msg.obj =UtilMethod.processNetException(e.getMessage());
                        }
                        mHandler .sendMessage(_msg);
                    }
                });
    }
        //创建地址
    public void createAddress(final AddressModel pAddressModel){

                // A new row in the "recipients" class. Saving it creates a record instead of
                // changing an existing one.
                AVObject recipient = new AVObject("recipients");
                // Pointer stub: a "users" object with only its objectId set, so the owner field
                // refers to an existing user without fetching that user.
                AVObject pUser = new AVObject("users");
                pUser.setObjectId(pAddressModel.getObjectId());
                recipient.put("cityAddress", pAddressModel.getCityAddress());
                recipient.put("recipientName", pAddressModel.getReceipientName());
                recipient.put("recipientMobilePhoneNumber", pAddressModel.getReceipientMobilePhoneNumber());
                recipient.put("streetAddress", pAddressModel.getStreetAddress());
                // cityAddressParts is stored in the form the model's getter returns it.
                recipient.put("cityAddressParts", pAddressModel.getCityAddressParts());
                recipient.put("owner", pUser);
                CLog.d(TAG,"请求参数："+recipient.toString());
                // The success message carries no obj. The failure message carries the SDK's
                // exception text.
                recipient.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        Message _msg = new Message();
                        if (e == null) {
                            _msg.what = UtilConstants.UPLOAD_ADDRESS_SUCCESS;
                        } else {
                            _msg.what = UtilConstants.UPLOAD_ADDRESS_FAILED;
                            if (e != null) {
                                _msg.obj = e.getMessage();
                            } else {
                                _msg.obj = "创建失败";
                            }
                        }
                        mHandler.sendMessage(_msg);
                    }
                });

    }
        //更新地址
    public void updateAddress(final AddressModel pAddressModel){

                // Update takes two round trips: the record is first fetched by address id, then
                // changed and saved. This way the save targets that existing record.
                AVQuery<AVObject> query=new AVQuery<AVObject>("recipients");
                CLog.d(TAG,"请求参数："+query.toString());
                query.getInBackground(pAddressModel.getAddressId(),new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject o, AVException e) {

                            // Both checks are needed: a call can finish without an exception and
                            // still return no object, and that case is reported as a failure.
                            if(e==null&&o!=null) {
                                AVObject pUser = new AVObject("users");
                                pUser.setObjectId(pAddressModel.getObjectId());
                                o.put("cityAddress", pAddressModel.getCityAddress());
                                o.put("recipientName", pAddressModel.getReceipientName());
                                o.put("recipientMobilePhoneNumber", pAddressModel.getReceipientMobilePhoneNumber());
                                o.put("streetAddress", pAddressModel.getStreetAddress());
                                o.put("cityAddressParts", pAddressModel.getCityAddressParts());
                                // The owner pointer is rebuilt from the model's objectId on every
                                // update, just as createAddress sets it.
                                o.put("owner", pUser);

                                // The save reports with the same UPLOAD_ADDRESS codes as
                                // createAddress, so the handler cannot tell a create from an
                                // update by the what code alone.
                                o.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        Message _msg=new Message();
                                       if (e == null) {
                                            _msg.what = UtilConstants.UPLOAD_ADDRESS_SUCCESS;
                                        } else {
                                            _msg.what = UtilConstants.UPLOAD_ADDRESS_FAILED;
                                            if (e != null) {
                                                _msg.obj = e.getMessage();
                                            } else {
                                                _msg.obj = "更新失败";
                                            }
                                        }
                                        mHandler.sendMessage(_msg);
                                    }
                                });

                            }else{
                                // Reached when the fetch failed or found nothing. No save is
                                // attempted, and the handler gets UPLOAD_ADDRESS_FAILED.
                                Message _msg=new Message();
                                _msg.what = UtilConstants.UPLOAD_ADDRESS_FAILED;
                                // obj is the fetch error text when there was an error, otherwise a
                                // fixed text saying there is no such record.
                                if (e != null) {
                                    _msg.obj = e.getMessage();
                                } else {
                                    _msg.obj = "没有该记录";
                                }
                                mHandler.sendMessage(_msg);
                            }
                    }
                });
            }
        //删除地址
    public void delAddress(final String pAddressId){
                // Deletes by query rather than by object. Every "recipients" row whose objectId
                // equals the given id is removed, which is at most one row.
                AVQuery<AVObject> query=new AVQuery<AVObject>("recipients");
                query.whereEqualTo("objectId", pAddressId);
                CLog.d(TAG,"请求参数："+query.toString());
                // The handler gets DEL_ADDRESS_SUCCESS without obj, or DEL_ADDRESS_FAILED with the
                // exception text in obj.
                query.deleteAllInBackground(new DeleteCallback() {
                    @Override
                    public void done(AVException e) {
                        Message _msg = new Message();
                        if (e == null) {
                            _msg.what = UtilConstants.DEL_ADDRESS_SUCCESS;
                        } else {
                            _msg.what = UtilConstants.DEL_ADDRESS_FAILED;
                            if (e != null) {
                                _msg.obj = e.getMessage();
                            } else {
                                _msg.obj = "删除失败";
                            }
                        }
                        mHandler.sendMessage(_msg);
                    }
                });
    }

        //查询该账号是否存在
    public   void getUserByPhone(String pUserPhone){
                // Looks up "users" rows with this phone number, to learn whether the number is
                // free for registration.
                AVQuery<AVObject> query=new AVQuery<AVObject>("users");
                query.whereEqualTo("mobilePhoneNumber",pUserPhone);
                CLog.d(TAG,"请求参数："+query.toString());
                query.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        Message _msg = new Message();
                        // Only a non-null, empty result counts as free. Any match reports the
                        // number as taken, and so does a null list, as after a failed query.
                        if (list != null && list.size() == 0) {
                            _msg.what = UtilConstants.MOBILE_PHONE_EABLE;
                        } else {
                            _msg.what = UtilConstants.MOBILE_PHONE_UNEABLE;
                            // For the taken case, obj is the processed error text when the query
                            // failed with a message, and a fixed "already registered" text
                            // otherwise.
                            if (e != null) {
                                String _msg_=e.getMessage();
                                CLog.e(TAG,"_msg******："+_msg_);
                                 if(_msg_!=null){
                                     _msg.obj = UtilMethod.processNetException(_msg_);
                                 }else{
                                     _msg.obj="手机号已注册";
                                 }
                            } else {
                                _msg.obj = "手机号已注册";
                            }

                        }
                        mHandler.sendMessage(_msg);
                    }
                });

    }
    //请求用户信息 头像 昵称
    public void requestUserInfo(){
        // 获取当前用户
        final String _uid= BaoPlusApplication.getInstance().getmCurrentAccountUID();
        // With no current account the method returns at once and posts no event, so callers see
        // neither success nor failure.
        if(_uid==null)
            return;
        //从服务器获得当前用户的账户信息
        AVQuery<AVObject> _userQuery = new AVQuery<AVObject>("users");
        // Fetches the user row whose objectId is the current account id. At most the first
        // returned row is used.
        _userQuery.whereEqualTo("objectId", _uid);
        // This line logs through android.util.Log at error level, unlike the CLog calls elsewhere.
        Log.e(TAG,"请求参数："+_userQuery.toString());
        _userQuery.findInBackground(new FindCallback<AVObject>() {

            @Override
            public void done(List<AVObject >list, AVException e) {
                // Success needs a non-null, non-empty list; an empty result falls through to the
                // failure event.
                if (list!= null &&list.size()>0) {
                    // 查询成功，得到用户的账户信息
                     AVObject _userObject = list.get(0);
                    // 读取用户的昵称
                    String _wxNickName = (String) _userObject.get("wxNickName");
                    // 读取用户的头像
                    String _wxHeadImgUrl = (String) _userObject.get("wxHeadImgUrl");
                    // A missing nickname or avatar is stored locally as an empty string, never as
                    // null.
                    _wxNickName=(_wxNickName==null?"":_wxNickName);
                    _wxHeadImgUrl=(_wxHeadImgUrl==null?"":_wxHeadImgUrl);
                    // 从本地数据库得到当前用户的账户信息
                    BeanSQLAccountInfo _cuAccountInfo = MethodDB_Account.getCurrentUserInfo(BaoPlusApplication.getInstance()
                            .getmDB(), _uid);
                    // 设置用户的头像和昵称
                     _cuAccountInfo.setWxHeadImgUrl(_wxHeadImgUrl);
                     // The local account row for the same uid gets the server values, then
                     // upDateAccountInfo writes it back to the app database.
                     _cuAccountInfo.setWxNickName(_wxNickName);
                    // 保存用户的账户信息
                    MethodDB_Account.upDateAccountInfo
                            (BaoPlusApplication.getInstance().getmDB(),_cuAccountInfo);
                    //账户是否有未读订单
                    boolean _unReadOrderCount = _userObject.getBoolean("badgeOrderList");
                    //活动信息


                    boolean _blHome=_userObject.getBoolean("badgeHome");

                    _userObject.getBoolean("hasSeenHistoryIntro");
                    _userObject.getBoolean("hasSeenMeasureStartIntro");
                    _userObject.getBoolean("hasSeenMeasureStopIntro");
                    _userObject.getBoolean("hasSeenMeasureResultIntro");
                    _userObject.getBoolean("hasSeenCh2oStopIntro");
                    _userObject.getBoolean("hasSeenCh2oResultIntro");
                    _userObject.getBoolean("hasSeenSettingsIntro");
                    _userObject.getBoolean("hasSeenPairingStartIntro");

                    // The badgeOrderList flag decides whether the order tips are shown: true posts
                    // VISEABLE_TIPS and false posts INVISEABLE_TIPS.
                    if (_unReadOrderCount) {
                        UIEvent.postToUI(UtilConstants.VISEABLE_TIPS);
                    }else{
                        UIEvent.postToUI(UtilConstants.INVISEABLE_TIPS);
                    }



                    //刷新用户界面
                    UIEvent.postToUI(UtilConstants.REQUEST_USER_INFO_SUCCESS);
                    CLog.d(TAG,"requestUserInfo _userObject**********:"+_userObject);
                    // The user row may point to a home marketing event. Only when that pointer is
                    // set is the event fetched, with the badgeHome flag read above.
                    AVObject _object= list.get(0).getAVObject("homeMarketingEvent");
                        if(_object!=null) {
                            String _objectId=  _object.getObjectId();
                            getMarketingEvent(_blHome,_objectId);
                        }

                 } else {
                    // On failure the event carries the exception message, or null when the query
                    // simply returned no rows.
                    UIEvent.postToUIWithContent(UtilConstants.REQUEST_USER_INFO_FAILED, e != null ? e.getMessage() : null);
                }
            }
        });
    }
    /**
     * Fetches one marketing event by id and posts a UIEvent according to the badge flag. With
     * badge true and a result, it posts POPUP_PRIZE_PAGE; with badge false,
     * VISABLE_PRIZE_PAGE_GIF. On error or a null result it posts INVISABLE_ACTIVITY_PAGE with
     * whatever object came back.
     */
    public void getMarketingEvent(final boolean pBadgeHome,String pMarketingEventId){
        Map<String, String> params = new HashMap<String, String>();
        params.put("marketingEventId",pMarketingEventId);
        CLog.d(TAG,"请求参数："+params.toString());
        AVCloud.callFunctionInBackground("getMarketingEvent", params, new FunctionCallback() {
            @Override
            public void done(Object object, AVException e) {
                CLog.d(TAG,"活动信息返回**********:"+object+" pBadgeHome:"+pBadgeHome);
                if (e == null&&object!=null) {
                    if(pBadgeHome) {
                        UIEvent.postToUIWithObject(UtilConstants.POPUP_PRIZE_PAGE, object);
                    }else{
                        UIEvent.postToUIWithObject(UtilConstants.VISABLE_PRIZE_PAGE_GIF, object);
                    }
                } else {
                    UIEvent.postToUIWithObject(UtilConstants.INVISABLE_ACTIVITY_PAGE, object);

                }
            }
        });
    }

    //清除首页广告标识
    public void clearBadgeHome(){
        // Asks the server to clear the home badge for the current account. The callback does
        // nothing, so neither success nor failure reaches the UI.
        final String _userId = BaoPlusApplication.getInstance().getmCurrentAccountUID();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid",_userId);
        CLog.d(TAG,"请求参数："+params.toString());
        AVCloud.callFunctionInBackground("clearBadgeHome", params, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {

            }
        });

    }

    //清除订单标识
    public void clearBadgeOrderList(){
        // Clears the order-list badge for the current account. The result goes to the handler as
        // CHANGE_ORDER_STATUS_SUCCESS, or as CHANGE_ORDER_STATUS_FAILED with the exception text.
        final String _userId = BaoPlusApplication.getInstance().getmCurrentAccountUID();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid",_userId);
        CLog.d(TAG,"请求参数："+params.toString());
        AVCloud.callFunctionInBackground("clearBadgeOrderList", params, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                Message _msg =new Message();
                if (e== null)
                {
                    _msg.what=UtilConstants.CHANGE_ORDER_STATUS_SUCCESS;
                }else
                {
                    _msg.what=UtilConstants.CHANGE_ORDER_STATUS_FAILED;
                    _msg.obj=e.getMessage();
                }
                mHandler.sendMessage( _msg);

            }
        });

    }

    //注销当前设备的推送安装信息
    public void logoutInstallation(){
        // The installation id is read from the application object and sent as is. The result goes
        // to the handler with the CLOSE_NOTIFY codes.
        String mInstallationId = BaoPlusApplication.getInstance().mInstallationId;
        Map<String, String> params = new HashMap<String, String>();
        params.put("installationId",mInstallationId );
        CLog.d(TAG,"请求参数："+params.toString());
        AVCloud.callFunctionInBackground("logoutInstallation", params, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                Message _msg =new Message();
                if (e== null)
                {
                    _msg.what=UtilConstants.CLOSE_NOTIFY_SUCCESS;
                }else
                {
                    _msg.what=UtilConstants.CLOSE_NOTIFY_FAILED;
                    _msg.obj=e.getMessage();
                }
                mHandler.sendMessage( _msg);

            }
        });

    }

    //APP版本检测
    public  void getLatestAppVersion(){
        Map<String, String> params = new HashMap<String, String>();
        final String _packageName=BaoPlusApplication.getInstance().getPackageName();
        String _userId = BaoPlusApplication.getInstance().getmCurrentAccountUID();
        // The server is asked about this package name as "bundle", along with the current account
        // id.
        params.put("bundle",_packageName);
        params.put("userid", _userId);
        CLog.d(TAG,"请求参数："+params.toString());
        AVCloud.callFunctionInBackground("getLatestAppVersion", params, new FunctionCallback() {
            @Override
            public void done(Object object, AVException e) {
                Message _msg =new Message();
                if(e==null){
                    try{
                        // Compares the server's build number with the installed versionCode. For
                        // example, build 12 against installed 11 gives UPDATE_VERSION with the
                        // whole result map in obj. Build 11 or lower gives NO_UPDATE_VERSION with
                        // no obj.
                        int curVersionCode = BaoPlusApplication.getInstance().getPackageManager()
                                .getPackageInfo(_packageName, 0).versionCode;
                        Map<String, Object>_map=(Map<String, Object>)object;
                        String _changeLog= (String)_map.get("changeLog");
                        String _installUrl= (String)_map.get("installUrl");
                        // A missing or non-integer "build" value throws here. So does a result
                        // that is not a map. The catch then reports UPDATE_VERSION_FAILED with no
                        // obj.
                        int _build=  (Integer) _map.get("build");
                        if( _build>curVersionCode){
                            //申请升级
                            _msg.obj=_map;
                            _msg.what=UtilConstants.UPDATE_VERSION;
                        }else{
                            _msg.what=UtilConstants.NO_UPDATE_VERSION;
                        }
                    }catch(Exception e1){
                        // Also covers the installed package not being found by the package
                        // manager.
                        _msg.what=UtilConstants.UPDATE_VERSION_FAILED;
                    }


                }else{
                    // Server-side failure: obj is the raw exception message, without
                    // processNetException.
                    _msg.what=UtilConstants.UPDATE_VERSION_FAILED;
                    _msg.obj=e.getMessage();
                }
                mHandler.sendMessage( _msg);

            }
        });
    }

    //用户微信登陆
    public void userLoginToWx(String pUserId,String pCode){
        // Sends the user id together with the code that came back from the Wx side. The function
        // result is passed to the handler as obj.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid",pUserId );
        params.put("code",pCode);
        CLog.d(TAG, "请求参数：" + params.toString());
        AVCloud.callFunctionInBackground("userLoginToWx", params, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                Message _msg = new Message();
                if (e == null) {
                    _msg.what = UtilConstants.MSG_USER_LOGIN_TO_WX_SUCCESS;
                    _msg.obj = o;
                    CLog.d(TAG,"数据返回："+_msg.obj);
                } else {
                    _msg.what = UtilConstants.MSG_USER_LOGIN_TO_WX_FAILED;
                    _msg.obj =UtilMethod.processNetException(e.getMessage());
                }
                mHandler.sendMessage(_msg);

            }
        });
    }
        //解绑微信
    public void userCancelLoginToWx(String pUserId){
        // Only the user id is needed to remove the Wx binding. Results use the
        // MSG_CANCLE_USER_LOGIN_TO_WX codes, with the processed error text on failure.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid",pUserId );
        CLog.d(TAG, "请求参数：" + params.toString());
        AVCloud.callFunctionInBackground("userCancelLoginToWx", params, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                Message _msg = new Message();
                if (e == null) {
                    _msg.what = UtilConstants.MSG_CANCLE_USER_LOGIN_TO_WX_SUCCESS;
                    _msg.obj = o;
                    CLog.d(TAG, "数据返回：" + _msg.obj);
                } else {
                    _msg.what = UtilConstants.MSG_CANCLE_USER_LOGIN_TO_WX_FAILED;
                    _msg.obj = UtilMethod.processNetException(e.getMessage());
                }
                mHandler.sendMessage(_msg);

            }
        });
    }
        //用户微信登陆并注册
       public void registerUserWithWx(String pMobilePhoneNumber,String pPassword,String code){
           // Registration here takes a Wx code in place of the SMS code that registerUser sends.
           Map<String, String> params = new HashMap<String, String>();
           params.put("mobilePhoneNumber",pMobilePhoneNumber );
           params.put("password",pPassword );
           params.put("code",code);


           // Logs the phone number only, leaving out the password and the code.
           CLog.d(TAG, "请求参数：mobilePhoneNumber=" + pMobilePhoneNumber);
           // On success obj is the function result; on failure it is the processed error text. The
           // what code is MSG_REGISTRATION_WX_SUCCESS or MSG_REGISTRATION_WX_FAILED.
           AVCloud.callFunctionInBackground("registerUserWithWx", params, new FunctionCallback() {
               @Override
               public void done(Object o, AVException e) {
                   Message _msg = new Message();
                   if (e == null) {
                       _msg.what = UtilConstants.MSG_REGISTRATION_WX_SUCCESS;
                       _msg.obj = o;
                       CLog.d(TAG, "数据返回：" + _msg.obj);
                   } else {
                       _msg.what = UtilConstants.MSG_REGISTRATION_WX_FAILED;
                       _msg.obj = UtilMethod.processNetException(e.getMessage());
                   }
                   mHandler.sendMessage(_msg);

               }
           });
       }
}
