/*
 * Shows promoted products in a ViewPager, with a row of dot indicators and a message icon that
 * opens the order manager. onCreateView binds an empty adapter. loadProducts, called from outside,
 * checks the network and after 500 ms registers mHandler with the product singleton and requests
 * the home items. On success mHandler swaps the list into the adapter, rebuilds one dot per
 * product and attaches the page listener that moves the selected dot. mLoadData gates that update;
 * it is cleared in onDestroy along with pending messages, so a late result does not touch released
 * views.
 */
package com.raltelio.ck2bao.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityOrderManager;
import com.raltelio.ck2bao.android.adapter.BuyViewPagerAdapter;
import com.raltelio.ck2bao.android.leancloud.LeanCloudProduct;
import com.raltelio.ck2bao.android.model.ProductHomeModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.util.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买商品
 * 
 */
@SuppressLint("JavascriptInterface")
public class FragmentBuy extends Fragment implements View.OnClickListener {

	private String TAG = getClass().getSimpleName();

	private View mView;

	/** 图片展示 */
	private ViewPager mViewPager;

	/** 记录原点标识的当前位置 */
	private int mPointPosition = 0;
	/** 选中与非选中的View */
	private LinearLayout mLinearLayoutPoints;

	/** 首页商品展示 */
	private List<ProductHomeModel> mHomeGoodsList;

	/** 商品展示数据 */
	private BuyViewPagerAdapter mBuyViewPagerAdapter;

	/** 跳转到消息页面 */
	private ImageView mMessageImg;

	/** 判断数据是否加载 */
	public boolean mLoadData = true;

	/** 延迟请求商品列表 */
	private Handler mDelayHandler = new Handler();

	/** 处理商品列表请求的结果 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			switch (msg.what) {
			case UtilConstants.BUY_HOME_SUCCESS:
				CLog.d(TAG, "获取商品juhey列表成功**************");

				// The message object is cast unchecked to the product list. A null or empty list
				// leaves the previous pages and dots unchanged.
				mHomeGoodsList = (List<ProductHomeModel>) msg.obj;

				if (mHomeGoodsList != null && mHomeGoodsList.size() > 0 && mLoadData) {

					setProductData();
					initListener();
				}

				break;

			case UtilConstants.BUY_HOME_FAILED:
				// A failure message carries its text in obj. The activity check skips the toast
				// once the fragment is detached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), msg.obj + "", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.layout_fragment_buy, container, false);
		initView(mView);
		// Starting with an empty list gives the pager an adapter before any data arrives.
		mHomeGoodsList = new ArrayList<ProductHomeModel>();
		mBuyViewPagerAdapter = new BuyViewPagerAdapter(getActivity(), mHomeGoodsList);
		if (null != mViewPager) {
			mViewPager.setAdapter(mBuyViewPagerAdapter);
		}
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLoadData = false;
		// Removing callbacks stops both a delayed load that has not run yet and any queued result
		// from reaching the destroyed fragment.
		mDelayHandler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);

		if (null != mViewPager) {
			mViewPager.destroyDrawingCache();
		}
		System.gc();
	}

	/**
	 * 获取购买的商品
	 * 
	 */
	public void loadProducts() {
		mLoadData = true;
		if (UtilMethod.checkNet(getActivity())) {
			// The request runs 500 ms later on the main thread. The handler is set on the shared
			// singleton right before each request, so results go to whichever handler was set
			// last.
			mDelayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 获取首页的广告商品展示
					LeanCloudProduct.getInstance().setmHandler(mHandler);
					LeanCloudProduct.getInstance().getLegouHomeItemsForUser();
				}
			}, 500);
		} else {
			Toast.makeText(getActivity(), getString(R.string.str_net_unable), Toast.LENGTH_SHORT).show();
		}
	}

	private void initListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The modulo maps a page position onto a dot: with 3 products, page 4 selects dot
				// 1. This needs a non-empty list, which the success branch checks before attaching
				// the listener.
				int currentPoint = position % mHomeGoodsList.size();
				CLog.d(TAG, "arg0:" + currentPoint);

				((ImageView) mLinearLayoutPoints.getChildAt(mPointPosition))
						.setImageResource(R.drawable.img_buy_goods_point);
				((ImageView) mLinearLayoutPoints.getChildAt(currentPoint))
						.setImageResource(R.drawable.img_buy_goods_point_select);
				// Remembering the selected dot lets the next page change reset exactly that one to
				// the unselected image.
				mPointPosition = currentPoint;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// 点击跳转到消息
		mMessageImg.setOnClickListener(this);

	}

	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.buy_view_pager);
		mMessageImg = (ImageView) view.findViewById(R.id.img_buy_message);
		mLinearLayoutPoints = (LinearLayout) view.findViewById(R.id.buy_linear_points);
		mMessageImg.setOnClickListener(this);
	}

	/***
	 * 
	 * 加载数据
	 * 
	 */
	private void setProductData() {

		mBuyViewPagerAdapter.setmDataSource(mHomeGoodsList);
		mViewPager.setAdapter(mBuyViewPagerAdapter);

		// 步骤3:添加显示是第几个商品的原点标识
		final int PointSize = mHomeGoodsList.size();// 原点size

		// 动态将原点放入线性布局当中
		mLinearLayoutPoints.removeAllViews();
		// Resetting to 0 matches the first dot, which is drawn selected below, and the pager,
		// which starts again at page 0 after setAdapter.
		mPointPosition = 0;
		for (int i = 0; i < mHomeGoodsList.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(10, 0, 10, 0);
			if (i == 0) {
				imageView.setImageResource(R.drawable.img_buy_goods_point_select);
			} else {
				imageView.setImageResource(R.drawable.img_buy_goods_point);
			}
			mLinearLayoutPoints.addView(imageView, i);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_buy_message:// 打开消息页面
			startActivity(new Intent(getActivity(), ActivityOrderManager.class));
			break;

		default:
			break;
		}
	}

}
