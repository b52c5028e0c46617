/*
 * Binds a list of AddressModel records to rows showing recipient name, phone and a combined
 * city-plus-street address, and opens ActivityCreateAddress for editing when a row's modify icon
 * is tapped. getView inflates a row once, keeps its child views in a ViewHolder stored as the
 * row's tag, and reuses them when Android recycles the row. The edit screen is started for a
 * result with ActivityAddressManager.REQUEST_CODE, so the hosting activity receives the outcome.
 */
package com.raltelio.ck2bao.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityAddressManager;
import com.raltelio.ck2bao.android.activity.ActivityCreateAddress;
import com.raltelio.ck2bao.android.model.AddressModel;

import java.util.List;

public class AdapterAddressManager extends BaseAdapter {

    private List<AddressModel> list;
    /**
     * Last holder bound; getView reassigns it on every call, so it only has meaning within a
     * single call.
     */
    private ViewHolder holder;
    private Activity mActivity;

    /**
     * The list is kept by reference, so changes to it show up once the adapter is told its data
     * changed.
     */
    public AdapterAddressManager(Activity mActivity,List<AddressModel> list){
        this.list=list;
        this.mActivity = mActivity;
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
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_address_item, null);
            convertView.setTag(holder);
            holder.mIvModify = (ImageView) convertView
                    .findViewById(R.id.iv_modify_view);
            holder.mTvName = (TextView) convertView
                    .findViewById(R.id.tv_address_name);
            holder.mTvPhone = (TextView) convertView
                    .findViewById(R.id.tv_address_phone);
            holder.mTvAddress = (TextView) convertView
                    .findViewById(R.id.tv_address_address);
            holder.mLlNamePhoneAddress = (LinearLayout) convertView
                    .findViewById(R.id.linear_address_phone_name);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        String name = list.get(position).getReceipientName();
        String mobile = list.get(position).getReceipientMobilePhoneNumber();
        // The two parts are joined with no separator, e.g. city "A City" and street "5 Road" give
        // "A City5 Road".
        String address = list.get(position).getCityAddress()+list.get(position).getStreetAddress();

        holder.mTvName
                .setText(name);

        holder.mTvPhone
                .setText(mobile);

        holder.mTvAddress
                .setText(address);

        // A new listener is attached on each bind, so a recycled row always opens the address at
        // its current position.
        holder.mIvModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,ActivityCreateAddress.class);
                AddressModel mAddressModel = list.get(position);
                intent.putExtra("name",mAddressModel.getReceipientName());
                intent.putExtra("phone",mAddressModel.getReceipientMobilePhoneNumber());
                intent.putExtra("address",mAddressModel.getCityAddress());
                intent.putExtra("address_detail",mAddressModel.getStreetAddress());
                // The parts object is passed in its toString form, so the receiving screen gets
                // text, not the object.
                intent.putExtra("address_array",mAddressModel.getCityAddressParts().toString());
                intent.putExtra("id",mAddressModel.getAddressId());
                mActivity.startActivityForResult(intent, ActivityAddressManager.REQUEST_CODE);
            }
        });

        return convertView;
    }



    private static class ViewHolder {
        ImageView mIvModify;
        TextView mTvName;
        TextView mTvPhone;
        TextView mTvAddress;
        LinearLayout mLlNamePhoneAddress;
    }
}
