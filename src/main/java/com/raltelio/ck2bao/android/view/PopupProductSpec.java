/*
 * Builds a full-screen popup for choosing a product spec, an item within that spec and a quantity,
 * and shows the matching price, product id and image. The constructor inflates the layout, binds
 * views in initView, wires buttons in initListener, then adds one radio button per spec plus the
 * item buttons of the first spec. Clicking a spec, an item or a quantity button updates
 * mSpecIndex, mSpecItemIndex or mProductNumber and calls initData. initData rereads the selected
 * models, refreshes the labels and image, and rebuilds the item buttons. The constructor never
 * calls initData, so price, number and image stay unset until it is first called. Buy, dismiss and
 * customer-service clicks go to caller-supplied listeners, and the caller reads the chosen indices
 * and quantity through the getters.
 */
package com.raltelio.ck2bao.android.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AsyncImageLoader;
import com.raltelio.ck2bao.android.model.ProductDetailModel;
import com.raltelio.ck2bao.android.model.SpecItemModel;
import com.raltelio.ck2bao.android.model.SpecModel;

import java.util.List;

/**
 * 商品规格选择弹出窗口
 */
public class PopupProductSpec extends PopupWindow {

	private static final String TAG = "ShareSelectItemPopup";
	private AsyncImageLoader mImageLoader;
	private View mView;
	private ImageView mIv_picture;
	private ImageView mIv_dismiss;
	private TextView mTv_price;
	private TextView mTv_product_number;

	private RadioGroup mSpaceRadioGroup;
	private RadioGroup mSpeacRadioGroupItem;

	private Button mBtnJian_num;
	private Button mBtnAdd_num;
	private TextView mTv_number;
	private TextView mTv_buy_goods;
	// 统一界面数据来源
	private List<SpecModel> mListSpec;
	// 商品基础详情
	private ProductDetailModel mGoodsModel;
	// 商品的数量
	private int mProductNumber = 1;
	// 商品的规格索引
	private int mSpecIndex = 0;
	/**
	 * Index into the current spec's item list; reset to 0 whenever another spec is clicked.
	 */
	private int mSpecItemIndex = 0;
	private Context mContext;
	// 当前规格
	private SpecModel mSpecModel;
	// 规格项列表
	private List<SpecItemModel> mSpecItemModelList;

	public PopupProductSpec(Activity context, View.OnClickListener buyListener,
			List<SpecModel> listSpec, ProductDetailModel goodsModel,
			AsyncImageLoader imageLoader, View.OnClickListener dismissListener,
			View.OnClickListener listenerService) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.layout_product_spec_layout, null);
		mListSpec = listSpec;
		this.mContext = context;
		// 选中第一个规格数据集
		mSpecModel = mListSpec.get(mSpecIndex);
		// 获得规格清单集
		mSpecItemModelList = mSpecModel.getItemList();
		this.mImageLoader = imageLoader;
		this.mGoodsModel = goodsModel;
		// initView reads mGoodsModel.isPrize(), so mGoodsModel must be assigned first, and
		// initListener uses the views that initView binds, so it must come after.
		initView(mView);
		mView.findViewById(R.id.id_customer_service).setOnClickListener(
				listenerService);
		initListener(buyListener, dismissListener);
		// 添加单选按钮
		RadioButton tempButton;
		// One radio button per spec, tagged with its position so the click handler can recover the
		// index through getTag.
		for (int i = 0; i < listSpec.size(); i++) {
			tempButton = new RadioButton(mContext);
			tempButton.setBackgroundColor(0x00000000);
			tempButton.setButtonDrawable(android.R.color.transparent);
			tempButton.setTextColor(mContext.getResources().getColor(
					R.color.spec_text_color));

			tempButton.setGravity(Gravity.CENTER);
			tempButton.setTextSize(15);
			tempButton.setTag(i);
			tempButton.setPadding(10, 0, 10, 0);
			tempButton.setText(listSpec.get(i).getSpecName());
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 0, 0, 0);
			tempButton.setLayoutParams(layoutParams);
			mSpaceRadioGroup.addView(tempButton, i);

			tempButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching spec resets the item choice, so an earlier index such as 3 is
					// never used against a spec with only 2 items.
					mSpecItemIndex = 0;
					mSpecIndex = Integer.parseInt(v.getTag().toString());
					initData();
				}
			});
		}
		// Builds item buttons for spec 0 only, matching the mSpecModel chosen above.
		addSpecItemView();

		this.setContentView(mView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mystyle);
		// Outside touches do not close the popup; closing is left to the dismiss listener wired in
		// initListener.
		this.setOutsideTouchable(false);
	}

	/**
	 * Appends one radio button per entry of mSpecItemModelList, tagged with its position, to the
	 * item group. The group is not cleared here, so a rebuild must empty it first, as initData
	 * does.
	 */
	private void addSpecItemView() {
		// 添加规格项单选按钮
		RadioButton tempButtonItem;
		for (int i = 0; i < mSpecItemModelList.size(); i++) {
			tempButtonItem = new RadioButton(mContext);
			tempButtonItem
					.setBackgroundResource(R.drawable.drawable_spec_detail_buy_selector);
			tempButtonItem.setButtonDrawable(android.R.color.transparent);
			tempButtonItem.setTextColor(mContext.getResources().getColor(
					R.color.spec_text_color));

			tempButtonItem.setGravity(Gravity.CENTER);
			tempButtonItem.setTextSize(15);
			tempButtonItem.setTag(i);
			tempButtonItem.setPadding(10, 0, 10, 0);
			tempButtonItem.setText(mSpecItemModelList.get(i).getItemName());
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(20, 0, 0, 0);
			tempButtonItem.setLayoutParams(layoutParams);
			mSpeacRadioGroupItem.addView(tempButtonItem, i);
			tempButtonItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSpecItemIndex = Integer.parseInt(v.getTag().toString());
					initData();
				}
			});
		}
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// 获得当前选中的规格数据行
		mSpecModel = mListSpec.get(mSpecIndex);
		// 获得规格型号列表
		mSpecItemModelList = mSpecModel.getItemList();
		// 获得当前选中的规格型号
		SpecItemModel specItemModel = mSpecItemModelList.get(mSpecItemIndex);
		// 价格
		float price = specItemModel.getProductPrice() / 100.0f;
		// The stored price is divided by 100 and printed as a float, e.g. 1990 shows as 19.9 and
		// 2000 as 20.0.
		mTv_price.setText("" + price);
		// 货号
		mTv_product_number.setText(mGoodsModel.getProductId());
		// 商品数
		mTv_number.setText(mProductNumber + "");
		// 商品图片
		mImageLoader.loadImage(mIv_picture, specItemModel.getItemImageUrl());
		// 选中
		((RadioButton) mSpaceRadioGroup.getChildAt(mSpecIndex))
				.setChecked(true);
		// The item buttons are rebuilt because the chosen spec may have a different item list.
		// Afterwards the new child at mSpecItemIndex is checked, so the index must be within that
		// list.
		mSpeacRadioGroupItem.removeAllViews();
		addSpecItemView();
		((RadioButton) mSpeacRadioGroupItem.getChildAt(mSpecItemIndex))
				.setChecked(true);
	}

	private void initListener(View.OnClickListener buyListener,
			View.OnClickListener cancelListener) {
		mBtnJian_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 当点击减少商品数量按钮时候
				mProductNumber--;
				// The count floors at 1: pressing minus at 1 restores 1 and returns before
				// anything is redrawn.
				if (mProductNumber < 1) {
					mProductNumber = 1;
					return;
				}
				mTv_number.setText(mProductNumber + "");
				
				// Refreshes the whole panel, which also rebuilds the item buttons with the current
				// choice checked.
				initData();
			}
		});
		mBtnAdd_num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This handler sets no upper bound on the count.
				mProductNumber++;
				mTv_number.setText(mProductNumber + "");
				
				initData();

			}
		});
		mTv_buy_goods.setOnClickListener(buyListener);
		mIv_dismiss.setOnClickListener(cancelListener);

	}

	private void initView(View view) {
		mIv_picture = (ImageView) view.findViewById(R.id.iv_detail_picture);
		mIv_dismiss = (ImageView) view.findViewById(R.id.iv_dissmiss_pop);
		mTv_price = (TextView) view.findViewById(R.id.tv_price);
		mTv_product_number = (TextView) view
				.findViewById(R.id.tv_product_number);
		mSpeacRadioGroupItem = (RadioGroup) view
				.findViewById(R.id.radio_group_spce_item);
		mBtnJian_num = (Button) view.findViewById(R.id.bt_jian_num);
		mBtnAdd_num = (Button) view.findViewById(R.id.bt_add_num);
		mTv_number = (TextView) view.findViewById(R.id.tv_num);
		mTv_buy_goods = (TextView) view.findViewById(R.id.tv_buy_goods);
		// Prize goods get both quantity buttons disabled, no customer-service entry and a
		// different buy label. Ordinary goods get the buttons enabled and the entry shown.
		mSpaceRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group_spce);
		// 根据当前商品是否为礼品或者代金券
		// 礼品或者代金券
		if (mGoodsModel.isPrize()) {
			// 当显示为不可添加购买数量
			mBtnAdd_num.setEnabled(false);
			// 当显示为不可减少购买数量
			mBtnJian_num.setEnabled(false);
			// 不显示联系客服
			view.findViewById(R.id.id_customer_service).setVisibility(View.GONE);
			mTv_buy_goods.setText(R.string.string_get_on_time);

			// 普通商品
		} else {
			// 当为普通商品
			mBtnAdd_num.setEnabled(true);
			mBtnJian_num.setEnabled(true);
			view.findViewById(R.id.id_customer_service).setVisibility(
					View.VISIBLE);
			mTv_buy_goods.setText(R.string.string_buy_on_time);
		}
	}

	/**
	 * Sets the count without the minimum of 1 that the minus button keeps and without updating the
	 * label; initData shows the new value.
	 */
	public void setmProductNumber(int mProductNumber) {
		this.mProductNumber = mProductNumber;
	}

	public int getmProductNumber() {
		return mProductNumber;
	}

	/**
	 * @param mSpecIndex
	 *            the mSpecIndex to set
	 */
	public void setmSpecIndex(int mSpecIndex) {
		// Only stores the index; initData later uses it to index mListSpec and the spec radio
		// group, so it must be in range.
		this.mSpecIndex = mSpecIndex;
	}

	/**
	 * @return the mSpecIndex
	 */
	public int getmSpecIndex() {
		return mSpecIndex;
	}

	/**
	 * @return the mSpecItemIndex
	 */
	public int getmSpecItemIndex() {
		return mSpecItemIndex;
	}

	/**
	 * @param mSpecItemIndex
	 *            the mSpecItemIndex to set
	 */
	public void setmSpecItemIndex(int mSpecItemIndex) {
		// Only stores the index; initData uses it on the current spec's item list and its rebuilt
		// buttons, so it must be below that list's size.
		this.mSpecItemIndex = mSpecItemIndex;
	}

}
