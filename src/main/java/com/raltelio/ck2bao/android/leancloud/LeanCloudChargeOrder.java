/*
 * Runs the order flow against LeanCloud cloud functions: placing, paying, confirming client
 * payment, completing, listing and deleting orders. Callers share one instance from getInstance,
 * and every result is posted to the handler stored by setmHandler, so that handler must be set
 * before any call. Each method builds a parameter map, logs it and calls the matching cloud
 * function in the background. Its callback then turns the outcome into a Message: what holds a
 * success or failure code, and obj holds the raw reply, a converted order list or the error text
 * from UtilMethod.processNetException.
 */
package com.raltelio.ck2bao.android.leancloud;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.model.OrderListModel;
import com.raltelio.ck2bao.android.model.OrderModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.util.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在LeanCloud中，进行订单处理的逻辑。
 */
public class LeanCloudChargeOrder {
    /**
     * Tag used as the prefix of every debug log line this class writes.
     */
    private String TAG = this.getClass().getSimpleName();
    private static LeanCloudChargeOrder mLeanCloudChargeOrder;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * every caller also shares its handler.
     */
    public static LeanCloudChargeOrder getInstance() {
        if (mLeanCloudChargeOrder == null) {
            mLeanCloudChargeOrder = new LeanCloudChargeOrder();
        }
        return mLeanCloudChargeOrder;
    }

    /**
     * Each callback reads this field when the call finishes, not when it starts, so calling
     * setmHandler again sends replies to still-pending calls to the new handler.
     */
    private Handler mHandler;

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public void makeOrder(OrderModel order) {
        // Keys must match the parameter names the makeOrder cloud function reads; the values are
        // copied straight from the order's getters.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userid", order.getUserid());
        params.put("skuid", order.getSkuid());
        params.put("selectedSpecImageUrl", order.getSelectedSpecImageUrl());
        params.put("subject", order.getSubject());
        params.put("body", order.getSubject());
        params.put("productName", order.getProductName());
        params.put("selectedSpec", order.getSelectedSpec());
        params.put("qty", order.getQty());
        params.put("price", order.getPrice());
        params.put("amount", order.getAmount());
        params.put("recipientName", order.getReceipientName());
        params.put("recipientMobilePhoneNumber", order.getReceipientMobilePhoneNumber());
        params.put("recipientAddress", order.getReceipientAddress());
        params.put("fapiao", order.getFapiao());
        params.put("channel", order.getChannel());
        params.put("client_ip", order.getClient_ip());

        CLog.d(TAG, "请求参数：" + params.toString());

        AVCloud.callFunctionInBackground("makeOrder", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                Message msg = new Message();
                if (e == null) {
                    msg.obj = object;
                    CLog.d(TAG, "下单成功：" + object);
                    /*返回抽中提示时单独通知，否则按下单成功处理*/
                    Resources resources = BaoPlusApplication.getInstance().getResources();
                    // The reply is compared with the string_prize_return text from the
                    // application's resources, so only an exact match with that resource counts as
                    // the prize case.
                    String prizeReturn = resources.getString(R.string.string_prize_return);
                    if (object.equals(prizeReturn)) {
                        // Prize case: code 242 with the reply in obj; any other successful reply
                        // gets code 215.
                        msg.what = 242;
                    } else {
                        msg.what = 215;
                    }
                } else {
                    // On failure, obj holds the text UtilMethod.processNetException derives from
                    // the exception message instead of a reply; the other methods here follow the
                    // same pattern.
                    msg.what = 216;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }
                CLog.d(TAG, "msg.obj:" + msg.obj);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Asks payOrder for the payment object of an existing order and posts the reply unchanged in
     * obj. It uses the same codes 215 and 216 as an ordinary makeOrder result, so a handler
     * serving both calls can't tell them apart by what alone.
     */
    public void payOrder(String order_no, String channel, String client_ip) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_no", order_no);
        params.put("channel", channel);
        params.put("client_ip", client_ip);
        CLog.d(TAG, "请求参数：" + params.toString());
        AVCloud.callFunctionInBackground("payOrder", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object charge, AVException avException) {
                Message msg = new Message();
                if (avException == null) {
                    msg.obj = charge;
                    msg.what = 215;
                } else {
                    msg.what = 216;
                    msg.obj = UtilMethod.processNetException(avException.getMessage());
                }
                CLog.d(TAG, "msg.obj:" + msg.obj);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Tells the server the client finished paying for order_no; success posts code 223 with the
     * raw reply, failure posts code 224.
     */
    public void clientPayOrderOk(String order_no) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_no", order_no);
        CLog.d(TAG, "请求参数：" + params.toString());
        AVCloud.callFunctionInBackground("clientPayOrderOk", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object charge, AVException avException) {
                Message msg = new Message();
                if (avException == null) {
                    msg.obj = charge;
                    msg.what = 223;
                } else {
                    msg.what = 224;
                    msg.obj = UtilMethod.processNetException(avException.getMessage());
                }
                CLog.d(TAG, "msg.obj:" + msg.obj);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Marks the order complete on the server. Unlike the methods above, its success and failure
     * codes come from UtilConstants.
     */
    public void orderComplete(String order_no) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_no", order_no);
        CLog.d(TAG, "请求参数：" + params.toString());
        AVCloud.callFunctionInBackground("orderComplete", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object charge, AVException avException) {
                Message msg = new Message();
                if (avException == null) {
                    msg.obj = charge;
                    msg.what = UtilConstants.ORDER_OVER_SUCCESS;
                } else {
                    msg.what = UtilConstants.ORDER_OVER_FAILED;
                    msg.obj = UtilMethod.processNetException(avException.getMessage());
                }
                CLog.d(TAG, "msg.obj:" + msg.obj);
                mHandler.sendMessage(msg);
            }
        });
    }


    public void getOrdersForUser() {
        // The user ID is taken from the application at call time rather than passed in, so the
        // list is for whichever account is current.
        String _userid = BaoPlusApplication.getInstance().getmCurrentAccountUID();
        Map<String, Object> params = new HashMap<>();
        params.put("userid", _userid);
        CLog.d(TAG, "请求参数：" + params.toString());
        AVCloud.callFunctionInBackground("getOrdersForUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                Message msg = new Message();
                if (e == null) {
                    List<OrderListModel> orderList = new ArrayList<>();
                    // The reply must be a list of maps, each turned into one OrderListModel in the
                    // same order. An empty reply still posts ORDER_LIST_SUCCESS with an empty
                    // list.
                    ArrayList<Object> _list = (ArrayList<Object>) object;
                    CLog.d(TAG, " _arrayString:" + _list);
                    for (int i = 0; i < _list.size(); i++) {
                        Map<String, Object> map = (Map<String, Object>) _list.get(i);
                        OrderListModel order = new OrderListModel();
                        // amount and qty are cast to Integer and unboxed, so each map must hold
                        // both as whole numbers. The string fields are plain casts and stay null
                        // when absent.
                        int amount = (Integer) map.get("amount");
                        String channel = (String) map.get("channel");
                        int qty = (Integer) map.get("qty");
                        String selectedSpec = (String) map.get("selectedSpec");
                        String selectedSpecImageUrl = (String) map.get("selectedSpecImageUrl");
                        String orderStatus = (String) map.get("orderStatus");
                        String productName = (String) map.get("productName");
                        String order_no = (String) map.get("order_no");

                        order.setAmount(amount);
                        order.setQty(qty);
                        order.setChannel(channel);
                        // client_ip is not read from the reply; every listed order gets the
                        // loopback address.
                        order.setClient_ip("127.0.0.1");
                        order.setProductName(productName);
                        order.setSelectedSpec(selectedSpec);
                        order.setOrder_no(order_no);
                        order.setSelectedSpecImageUrl(selectedSpecImageUrl);
                        order.setOrderStatus(orderStatus);

                        orderList.add(order);
                    }
                    msg.obj = orderList;
                    msg.what = UtilConstants.ORDER_LIST_SUCCESS;
                } else {
                    msg.what = UtilConstants.ORDER_LIST_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    public void deleteOrder(String OrderNo) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_no", OrderNo);
        CLog.d(TAG, "请求参数：" + params.toString());

        AVCloud.callFunctionInBackground("deleteOrder", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                Message msg = new Message();
                if (e == null) {
                    // On success obj stays null, so only the code tells the handler that the
                    // delete went through.
                    msg.what = UtilConstants.ORDER_DEL_SUCCESS;
                } else {
                    msg.what = UtilConstants.ORDER_DEL_FAILED;
                    msg.obj = UtilMethod.processNetException(e.getMessage());
                }
                mHandler.sendMessage(msg);
            }
        });
    }
}
