/*
 * Shows orders as rows with product picture, spec and quantity, price, order number, a status
 * button and a delete icon. getStatus maps each order's status string to a button label, colors,
 * clickability and delete-icon visibility, and returns the label that the button's click handler
 * compares against to choose between opening the payment popup and asking the activity for a
 * confirm-receipt alert. The three public payment listeners, wired into ChargeItemPopup, read the
 * order number and client IP saved by the last status click and pass them with a method name to
 * the LeanCloudChargeOrder singleton after giving it the activity's handler. Deleting goes through
 * a sized Dialog that uses the same singleton once a network check passes.
 */
package com.raltelio.ck2bao.android.adapter;

import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityOrderManager;
import com.raltelio.ck2bao.android.leancloud.LeanCloudChargeOrder;
import com.raltelio.ck2bao.android.model.OrderListModel;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.ChargeItemPopup;

import java.util.List;

public class AdapterOderListManager extends BaseAdapter {

    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private ViewHolder holder;

    private List<OrderListModel> list;

    private ActivityOrderManager mActivity;

    private AsyncImageLoader mAsyncImageLoader;

    private ChargeItemPopup mPopupSpec;

    /**
     * mOrderNumber and mClientIp are filled by a status-button click and read later by the payment
     * listeners, so a payment uses the order whose button was tapped last.
     */
    private String mOrderNumber;

    private String mClientIp;

    /**
     * Set to "wx", "alipay" or "upacp" by the matching listener just before payOrder is called.
     */
    protected String mPaymentMethod;

    public AdapterOderListManager(ActivityOrderManager pActivity, List<OrderListModel> pList) {
        list = pList;
        mActivity = pActivity;
        // A single AsyncImageLoader serves every row.
        mAsyncImageLoader = new AsyncImageLoader(pActivity);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.layout_orderlist_item, null);
            // Tagging before the lookups works because the holder is filled in place and the tag
            // refers to that same object.
            convertView.setTag(holder);
            holder.mIvProductPic = (ImageView) convertView
                    .findViewById(R.id.iv_product_picture);
            holder.mTvName = (TextView) convertView
                    .findViewById(R.id.tv_product_name);
            holder.mTvSpeac = (TextView) convertView.findViewById(R.id.tv_speac);
            holder.mTvAmount = (TextView) convertView
                    .findViewById(R.id.tv_amount);
            holder.mStatusBtn = (Button) convertView
                    .findViewById(R.id.bt_order_status);
            holder.mTvOrderNum = (TextView) convertView.findViewById(R.id.tv_order_num);
            holder.mIvDel = (ImageView) convertView.findViewById(R.id.iv_del_order);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderListModel model = list.get(position);
        holder.mTvName.setText(model.getProductName());
        String _info = model.getSelectedSpec() + " X" + model.getQty();
        holder.mTvSpeac.setText(_info);
        // The amount is treated as the smallest currency unit; the float cast keeps the fraction,
        // so 1999 shows as ￥19.99 where integer division would give ￥19.
        holder.mTvAmount.setText("￥" + ((float) model.getAmount()) / 100);
        holder.mTvOrderNum.setText(model.getOrder_no() + "");

        // The returned label is captured by the click handler below, so the action taken matches
        // the label the row showed when it was bound.
        final String _status = getStatus(holder.mStatusBtn, model.getOrderStatus(), holder.mIvDel);

        String _imgUrl = model.getSelectedSpecImageUrl();
        if (!TextUtils.isEmpty(_imgUrl)) {
            mAsyncImageLoader.loadImage(holder.mIvProductPic, _imgUrl);
        } else {
            holder.mIvProductPic.setImageDrawable(null);
        }

        holder.mStatusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order is read again at click time using the captured position.
                OrderListModel _model = list.get(position);
                mOrderNumber = _model.getOrder_no();
                // Copied to the static ActivityOrderManager.mOrderNumber, the only way this
                // adapter hands the order number to the activity before showAlertDialog.
                ActivityOrderManager.mOrderNumber = mOrderNumber;
                mClientIp = _model.getClient_ip();
                // Any other label leaves the click with no effect.
                if (_status.equals("确认支付")) {
                    popuView(v);
                } else if (_status.equals("确认收货")) {
                    mActivity.showAlertDialog(
                            R.string.str_confirm_recieve,
                            R.string.string_cancel, R.string.string_confirm);
                }
            }
        });

        holder.mIvDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderListModel _model = list.get(position);
                String pOrderNum = _model.getOrder_no();
                // processDelPro gives a prompt only for waiting-payment and finished orders, and
                // getStatus makes the delete icon visible only for those two statuses, so the
                // dialog opens with a non-empty prompt in those cases.
                String _info = processDelPro(_model.getOrderStatus());
                showDelDialog(pOrderNum, _info);
            }
        });

        return convertView;
    }

    /**
     * Builds a dialog in the MyDialog style showing the prompt; cancel only dismisses it, while
     * confirm dismisses it and, if UtilMethod.checkNet passes, gives LeanCloudChargeOrder the
     * activity's handler before calling deleteOrder, or else shows a network-unavailable toast.
     */
    private void showDelDialog(final String pOrderNum, String pInfo) {

        final Dialog _dialog = new Dialog(mActivity, R.style.MyDialog);
        _dialog.setContentView(R.layout.layout_del_order_dialog);

        TextView _tv = (TextView) _dialog.findViewById(R.id.id_tv_basic_dialog_prompt);
        _tv.setText(pInfo);
        _tv.setTextSize(15);
        _tv.setPadding(10, 0, 10, 0);
        _dialog.findViewById(R.id.id_btn_basic_dialog_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        _dialog.dismiss();
                    }
                });
        _dialog.findViewById(R.id.id_btn_basic_dialog_determine).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        _dialog.dismiss();
                        if (UtilMethod.checkNet(mActivity)) {
                            LeanCloudChargeOrder.getInstance().setmHandler(mActivity.mHandler);
                            LeanCloudChargeOrder.getInstance().deleteOrder(pOrderNum);
                        } else {
                            Toast.makeText(mActivity,
                                    mActivity.getString(R.string.str_net_unable), 1000)
                                    .show();
                        }
                    }
                });
        Display d = mActivity.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = _dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Division happens before multiplication, so the result truncates first: a 1080-pixel-wide
        // screen gives 1080 / 4 * 3 = 810, and a 1000-pixel one gives 250 * 3 = 750.
        p.width = d.getWidth() / 4 * 3; //宽度为屏幕宽度的3/4
        p.height = d.getHeight() / 5 * 1;  //高度为屏幕高度的1/5
        _dialog.getWindow().setAttributes(p);  //设置生效
        _dialog.show();
    }

    /**
     * Dims the activity window to alpha 0.7, builds a fresh ChargeItemPopup wired to the three
     * payment listeners, anchors it at the bottom centre of the window holding the tapped view,
     * and restores alpha 1 when it is dismissed.
     */
    private void popuView(View pView) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        mActivity.getWindow().setAttributes(lp);
        // mPopupSpec must be set here before any payment listener runs, because each one dismisses
        // it.
        mPopupSpec = new ChargeItemPopup(mActivity, onClikAli, onClickWx, onClikUpacp);
        mPopupSpec.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
        mPopupSpec.showAtLocation(pView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mPopupSpec.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Pays with "wx" only when UtilMethod.isAvilible returns true for that package name; otherwise
     * a toast is shown and the popup stays open.
     */
    public View.OnClickListener onClickWx = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UtilMethod.isAvilible(mActivity, "com.tencent.mm")) {
                mPaymentMethod = "wx";
                mPopupSpec.dismiss();
                LeanCloudChargeOrder.getInstance().setmHandler(mActivity.mHandler);
                LeanCloudChargeOrder.getInstance().payOrder(mOrderNumber, mPaymentMethod,
                        mClientIp);
            } else {
                Toast.makeText(mActivity, "请安装微信！", 1000).show();
            }
        }
    };

    /**
     * Unlike the "wx" listener, this and the "upacp" listener run no check before dismissing the
     * popup and calling payOrder.
     */
    public View.OnClickListener onClikAli = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPaymentMethod = "alipay";
            mPopupSpec.dismiss();
            LeanCloudChargeOrder.getInstance().setmHandler(mActivity.mHandler);
            LeanCloudChargeOrder.getInstance().payOrder(mOrderNumber, mPaymentMethod, mClientIp);
        }
    };

    public View.OnClickListener onClikUpacp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPaymentMethod = "upacp";
            mPopupSpec.dismiss();
            LeanCloudChargeOrder.getInstance().setmHandler(mActivity.mHandler);
            LeanCloudChargeOrder.getInstance().payOrder(mOrderNumber, mPaymentMethod, mClientIp);
        }
    };

    /**
     * Compares the raw status with the activity's status strings: waiting-payment and waiting-sign
     * become clickable green buttons with new labels, with the delete icon shown only for
     * waiting-payment; waiting-deliver and finished keep their text on an unclickable gray button
     * with a white background, with the delete icon shown only for finished; any other status,
     * including null, only hides the delete icon before the raw status is set as the text.
     */
    private String getStatus(Button pBtn, String pStatus, ImageView pIvDel) {
        String _status = pStatus;
        if (_status != null && _status.equals(mActivity.getString(R.string.str_wait_payment))) {// wait
            // payment
            _status = "确认支付";
            pBtn.setTextColor(mActivity.getResources().getColor(R.color.text_green_color));
            pBtn.setBackgroundResource(R.drawable.img_order_list_btn);
            pBtn.setClickable(true);
            pIvDel.setVisibility(View.VISIBLE);
        } else if (_status != null && _status.equals(mActivity.getString(R.string.str_wait_sign))) {// wait
            // sign
            _status = "确认收货";
            pBtn.setTextColor(mActivity.getResources().getColor(R.color.text_green_color));
            pBtn.setBackgroundResource(R.drawable.img_order_list_btn);
            pBtn.setClickable(true);
            pIvDel.setVisibility(View.INVISIBLE);
        } else if (_status != null && _status.equals(mActivity.getString(R.string.str_wait_deliver))) {// wait
            // deliver
            _status = mActivity.getString(R.string.str_wait_deliver);
            pBtn.setTextColor(Color.GRAY);
            pBtn.setBackgroundColor(Color.WHITE);
            pBtn.setClickable(false);
            pIvDel.setVisibility(View.INVISIBLE);
        } else if (_status != null && _status.equals(mActivity.getString(R.string.str_over_deal))) {// over
            // deal
            _status = mActivity.getString(R.string.str_over_deal);
            pBtn.setTextColor(Color.GRAY);
            pBtn.setBackgroundColor(Color.WHITE);
            pBtn.setClickable(false);
            pIvDel.setVisibility(View.VISIBLE);
        } else {
            pIvDel.setVisibility(View.INVISIBLE);
        }
        // A null status leaves the button blank, because setText treats null as empty text.
        pBtn.setText(_status);

        return _status;
    }

    /**
     * Chooses the delete prompt: a cancel-order confirmation for waiting-payment orders, a
     * delete-finished-order confirmation for finished ones, and the empty string for every other
     * status, including null; the waiting-sign and waiting-deliver branches are empty and keep
     * that default.
     */
    private String processDelPro(String pStatus) {
        String _info = "";
        if (pStatus != null && pStatus.equals(mActivity.getString(R.string.str_wait_payment))) {
            // wait payment
            _info = mActivity.getString(R.string.str_confirm_cancle_order);
        } else if (pStatus != null && pStatus.equals(mActivity.getString(R.string.str_wait_sign))) {
            // wait sign
        } else if (pStatus != null
                && pStatus.equals(mActivity.getString(R.string.str_wait_deliver))) {// wait
            // deliver
        } else if (pStatus != null && pStatus.equals(mActivity.getString(R.string.str_over_deal))) {// over
            // deal
            _info = mActivity.getString(R.string.str_confirm_del_over_order);
        }
        return _info;
    }

    private static class ViewHolder {

        ImageView mIvProductPic;

        TextView mTvName;

        TextView mTvSpeac;

        TextView mTvAmount;

        Button mStatusBtn;

        TextView mTvOrderNum;

        ImageView mIvDel;
    }
}
