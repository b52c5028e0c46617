/*
 * Shows the user's saved recipient addresses, fetched through the LeanCloudAccount singleton every
 * time the screen resumes, and returns the chosen address to the caller. Tapping a row, or
 * creating a new address in ActivityCreateAddress, sets a result with name, phone and address
 * extras and closes the screen. mFirstInto stays true from onCreate until the first onPause. Only
 * a first load that comes back empty therefore opens the create screen automatically.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AdapterAddressManager;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.raltelio.ck2bao.android.model.AddressModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.raltelio.ck2bao.android.view.HistoryListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ActivityAddressManager extends ActivityBaoPlusHealth implements
        View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Request code used for both launches of ActivityCreateAddress and checked again in
     * onActivityResult.
     */
    public static int REQUEST_CODE = 101;
    private HistoryListView mListView;
    private List<AddressModel> mAddresmodellist = new ArrayList<AddressModel>();

    private boolean mFirstInto = true; //第一次进入

    private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case UtilConstants.REQUEST_ADDRESS_SUCCESS:    //获得地址列表成功
                    // The list carried by the message replaces this field, so later row taps read
                    // the most recent list.
                    mAddresmodellist = (List<AddressModel>) msg.obj;
                    // Returning to this screen from the create screen triggers onResume and a
                    // reload, but mFirstInto is false by then. An empty list then shows an empty
                    // view instead of opening the create screen again.
                    if (mAddresmodellist.size() == 0 && mFirstInto) { //第一次进入并无地址
                        Intent intent = new Intent(ActivityAddressManager.this,
                                ActivityCreateAddress.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    } else {
                        mListView.setAdapter(new AdapterAddressManager(ActivityAddressManager.this, mAddresmodellist));
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The list position is lowered by one before indexing, so position
                                // 1 picks the first address.
                                AddressModel m = mAddresmodellist.get(position - 1);
                                //返回地址
                                Intent intent = new Intent(ActivityAddressManager.this, ActivityCheckOrder.class);
                                // This intent only carries extras back through setResult and is
                                // never started.
                                intent.putExtra("name", m.getReceipientName());
                                intent.putExtra("phone", m.getReceipientMobilePhoneNumber());
                                intent.putExtra("address", m.getCityAddress() + m.getStreetAddress());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }

                    break;
                case UtilConstants.REQUEST_ADDRESS_FAILED:    //获取地址列表失败 
                    Toast.makeText(ActivityAddressManager.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_address_manager);
        initView();
        mFirstInto = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTextData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag when the screen first pauses limits the empty-list redirect to the
        // first visit.
        mFirstInto = false; //已不是第一次进入
    }

    private void initView() {
        mListView = (HistoryListView) findViewById(R.id.listview_address);
        mListView.setLoadEnable(false);
    }

    private void setTextData() {
        // Empties the list and binds an empty adapter so old rows are not shown while the new
        // request is pending.
        mAddresmodellist.clear();//清空数据
        mListView.setAdapter(new AdapterAddressManager(this, mAddresmodellist));
        //请求地址列表
        if (UtilMethod.checkNet(this)) {
            // Registers this activity's handler before the request so the singleton's reply
            // reaches it.
            LeanCloudAccount.getInstance().setmHandler(mHandler);
            LeanCloudAccount.getInstance().getRecipientsForUser();
        } else {
            Toast.makeText(this, getString(R.string.str_net_unable),
                    1000).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * 返回上一个activity
     *
     * @param view
     */
    public void goback(View view) {
        finish();
    }

    /**
     * 新建地址
     *
     * @param view
     */
    public void onclick_create_address(View view) {
        startActivityForResult(new Intent(
                this, ActivityCreateAddress.class), REQUEST_CODE);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回地址
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                Intent intent = new Intent(ActivityAddressManager.this, ActivityCheckOrder.class);
                intent.putExtra("name", data.getStringExtra("name"));
                intent.putExtra("phone", data.getStringExtra("phone"));
                intent.putExtra("address", data.getStringExtra("address"));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


}
