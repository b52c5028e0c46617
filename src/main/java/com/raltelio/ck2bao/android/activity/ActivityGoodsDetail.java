/*
 * Product detail screen: it takes the product ID from the launching Intent, asks the
 * LeanCloudProduct singleton for that product, and receives the result on mHandler. When the
 * result arrives, setTextData fills in the title, description, image pager with its indicator
 * dots, first spec price and web detail page. The spec popup and the buy button share the
 * selection fields (spec index, item index, quantity). The popup writes them back when it closes,
 * and buyProduct reads them to build an OrderModel for ActivityCheckOrder. Sharing is allowed only
 * for products whose status is "public"; other products get a one-button notice dialog.
 */
package com.raltelio.ck2bao.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.adapter.AsyncImageLoader;
import com.raltelio.ck2bao.android.adapter.ProductDetailPagerAdapter;
import com.raltelio.ck2bao.android.leancloud.LeanCloudProduct;
import com.raltelio.ck2bao.android.model.OrderModel;
import com.raltelio.ck2bao.android.model.ProductBuyPageModel;
import com.raltelio.ck2bao.android.model.ProductDetailModel;
import com.raltelio.ck2bao.android.model.SpecItemModel;
import com.raltelio.ck2bao.android.model.SpecModel;
import com.raltelio.ck2bao.android.share.ShareRecordModel;
import com.raltelio.ck2bao.android.share.Util;
import com.raltelio.ck2bao.android.util.JsonParser;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.view.DialogUitl;
import com.raltelio.ck2bao.android.view.PopupProductSpec;
import com.raltelio.ck2bao.android.view.SharePlatformItemPopup;
import com.welsavik.health.util.CLog;

import java.util.List;

/**
 * 商品详情界面
 */
@SuppressLint("NewApi")
public class ActivityGoodsDetail extends ActivityBaoPlusHealth implements View.OnClickListener {

    private final String TAG = "ActivityGoodsDetail";
    /**
     * Rebuilt each time the spec row is tapped; it stays null until the first tap, so the buy path
     * checks it for null before dismissing.
     */
    private PopupProductSpec mPopupSpec;
    /**
     * Set only by mHandler from the first element of the fetch result; it stays null until the
     * fetch succeeds, so click handlers check it before use.
     */
    private ProductDetailModel mGoodsModel;
    /**
     * Parsed from the product's spec JSON in setTextData; mSpecIndex indexes into it and
     * mSpecItemIndex indexes into the chosen spec's item list.
     */
    private List<SpecModel> mSpecModelList;
    /** 商品规格的图片设置加载器 **/
    private AsyncImageLoader mImageLoader;
    private ProductDetailPagerAdapter mDetailPagerAdapter;
    private LinearLayout mLinearLayoutPoints;
    /**
     * One URL per pager image; the share path uses element 0 as the thumbnail.
     */
    private List<String> mTopImageUrlList;
    private TextView mTvGoodsDescr;
    private TextView mTvBuy;
    private TextView mTvGoodsTitle;
    private TextView mTvSpec;
    private TextView mTvPrice;
    private LinearLayout mMoreSpecLin;
    private WebView mIvProductDetail;
    private TextView mShareGoods;
    /** 图片指示点的位置 **/
    private int mPointPosition = 0;
    /**
     * Current selection (quantity, spec, item within spec); starts at 1 item of the first item of
     * the first spec and is updated only from the spec popup's getters.
     */
    private int mProductNumber = 1;
    private int mSpecIndex = 0;
    private int mSpecItemIndex = 0;
    private ViewPager mViewPager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.layout_goods_detail);
       initView();
       // Runs after initView because loadData writes into mTvGoodsTitle, which initView looks up.
       loadData();
    }
    
    private void loadData() {
       Intent intent = getIntent();
       if(intent != null) {
           ProductBuyPageModel productModel = (ProductBuyPageModel)intent.getSerializableExtra("GoodsModel");
           if(productModel != null) {
               // Shows the title from the list-page model at once, before the full product
               // arrives; setTextData overwrites it later.
               String productName = productModel.getProducTitle();
               mTvGoodsTitle.setText(productName);
               String productId = productModel.getProductId();
               // The handler is registered on the shared singleton before the request so that the
               // result message reaches this screen's mHandler.
               LeanCloudProduct.getInstance().setmHandler(mHandler);
               LeanCloudProduct.getInstance().getProductOne(productId);
           }
       }
    }
    
    private void initView() {
        mTvGoodsTitle = (TextView)findViewById(R.id.id_tv_goods_name);
        mViewPager = (ViewPager)findViewById(R.id.detail_view_pager);
        LinearLayout.LayoutParams paramsProduct = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Pager height is 38/89 of INSTANCE.getHeight(); for example, 1780 gives (int)(1780*38/89)
        // = 760 pixels.
        paramsProduct.height = (int)(INSTANCE.getHeight() * 38f/89f);
        mViewPager.setLayoutParams(paramsProduct);
        mTvGoodsDescr = (TextView)findViewById(R.id.tv_goods_description);
        mLinearLayoutPoints = (LinearLayout)findViewById(R.id.buy_linear_points);
        mTvBuy = (TextView)findViewById(R.id.tv_buy_goods);
        mTvBuy.setOnClickListener(onClickBuy);
        mTvSpec = (TextView)findViewById(R.id.tv_spec);
        mTvPrice  = (TextView)findViewById(R.id.tv_price);
        mIvProductDetail = (WebView)findViewById(R.id.web_show_product_detail);
        mMoreSpecLin = (LinearLayout)findViewById(R.id.linear_spec);
        mMoreSpecLin.setOnClickListener(this);
        findViewById(R.id.id_customer_service).setOnClickListener(onClickCustomer);
        mShareGoods = (TextView)findViewById(R.id.tv_share_goods);
        mShareGoods.setOnClickListener(this);
        WebSettings webSetting = mIvProductDetail.getSettings();
        // Wide viewport together with overview mode lets the detail page scale out to fit the
        // WebView's width.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
    }
    
    /**
     * 设置商品名称、小标题、规格、价格文本
     */
    private void setTextData() {     
        if(mGoodsModel != null) {
           // Prize products get different buy text and hide the customer-service button, its
           // divider line and the share button. The else branch restores them.
           if(mGoodsModel.isPrize()) {
               mTvBuy.setText(R.string.string_get_on_time);
               findViewById(R.id.id_customer_service).setVisibility(View.GONE);
               findViewById(R.id.linear_line).setVisibility(View.GONE);
               mShareGoods.setVisibility(View.GONE);
           }else {
               mShareGoods.setVisibility(View.VISIBLE);
               findViewById(R.id.linear_line).setVisibility(View.VISIBLE);
               findViewById(R.id.id_customer_service).setVisibility(View.VISIBLE);
               mTvBuy.setText(R.string.string_buy_on_time);
           }
            mTvGoodsTitle.setText(mGoodsModel.getProducTitle());
            mTvGoodsDescr.setText(mGoodsModel.getProductDescription());         
            mTopImageUrlList = JsonParser.getImageUrl(mGoodsModel.getProductImagesUrls());
            CLog.d(TAG, "mGoodsModel.getspecs:" + mGoodsModel.getProductSpecs());
            mSpecModelList = JsonParser.getSpecModel(mGoodsModel.getProductSpecs());
            // Adds one indicator dot per top image, with dot 0 selected, which matches the
            // starting value 0 of mPointPosition.
            for(int i = 0; i < mTopImageUrlList.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(10, 0, 10, 0);//left,top,right,bottom
                if(i == 0) {
                    imageView.setImageResource(R.drawable.img_buy_goods_point_select);
                }else {
                    imageView.setImageResource(R.drawable.img_buy_goods_point);
                }     
                mLinearLayoutPoints.addView(imageView, i);
                
            }
            mDetailPagerAdapter = new ProductDetailPagerAdapter(this, mTopImageUrlList);
            if(mSpecModelList != null && mSpecModelList.size() > 0) {
                // The first spec is shown with the current mSpecItemIndex, which is 0 at this
                // point.
                setSpecAndPrice(mSpecModelList.get(0));
            }
            String productDetailImageUrl = mGoodsModel.getProductDeatilImageUrl();
            if(!TextUtils.isEmpty(productDetailImageUrl)) {
                mIvProductDetail.loadUrl(productDetailImageUrl);         
                // The image loader is created only when a detail URL exists; otherwise it stays
                // null, and that null is what the spec popup receives.
                mImageLoader = new AsyncImageLoader(this);
            }

            // The page listener is attached before the adapter is set, so the first page selection
            // already updates the dots.
            setPageListener();
            // The adapter is attached one second later on a Handler created on this thread, not
            // immediately.
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    mViewPager.setAdapter(mDetailPagerAdapter);
                }
            }, 1000);
            
        }
     }

    /**
     * 显示所选规格item的名称和价格
     * @param mSpecModel
     */
     private void setSpecAndPrice(SpecModel mSpecModel) {
         // The item index comes from the mSpecItemIndex field, not from the argument, so the
         // caller must update that field first.
         SpecItemModel specItemModel = mSpecModel.getItemList().get(mSpecItemIndex);
         mTvSpec.setText(specItemModel.getItemName());
         // Prices are stored as integers in hundredths; for example, 1999 is shown as 19.99.
         float price = specItemModel.getProductPrice()/100f;
         mTvPrice.setText(price + "");
     }
     
    /**
     * 查看更多按钮窗口点击监听
     */
     public View.OnClickListener onClickDissmiss = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Copies the popup's selection back into this activity's fields before refreshing the
            // displayed spec and price, and then closes the popup.
            mProductNumber = mPopupSpec.getmProductNumber();
            mSpecIndex = mPopupSpec.getmSpecIndex();
            mSpecItemIndex = mPopupSpec.getmSpecItemIndex();
            SpecModel specModel = mSpecModelList.get(mSpecIndex);
            setSpecAndPrice(specModel);
            if(mPopupSpec != null && mPopupSpec.isShowing()) {
                mPopupSpec.dismiss();
            }
        }
    };
    
    /**
     * 客服提示点击监听器
     */
    public android.view.View.OnClickListener onClickCustomer = new android.view.View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Any dialog already showing is dismissed first, so that only one dialog uses the
            // mDialogLoading field at a time.
            if(mDialogLoading != null && mDialogLoading.isShowing()) {
                mDialogLoading.dismiss();
            }
            mDialogLoading = new Dialog(ActivityGoodsDetail.this, R.style.MyDialog);
            DialogUitl.getInstance().showOneBtnDialog(mDialogLoading, R.string.str_customer_promote, onClickCancleCustomer,"好");
            mDialogLoading.setCanceledOnTouchOutside(true);
            Display mDisplay = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = mDialogLoading.getWindow().getAttributes();
            // Integer division happens before the multiply: a 1080-pixel-wide, 1920-pixel-tall
            // display gives 1080/5*4 = 864 wide and 1920/3*1 = 640 high.
            params.width = mDisplay.getWidth()/5*4;
            params.height = mDisplay.getHeight()/3*1;
            mDialogLoading.getWindow().setAttributes(params);
        }
    };
    
    /**
     * 关闭提示对话框的点击监听器
     */
    public android.view.View.OnClickListener onClickCancleCustomer = new android.view.View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(mDialogLoading != null && mDialogLoading.isShowing()) {
                mDialogLoading.dismiss();
            }
        }
    };
    
    /**
     * 监听pageChanged 的状态
     */
    private void setPageListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Maps the page position to a dot by taking it modulo the image count; for
                // example, with 5 images, position 7 selects dot 2. The previous dot, stored in
                // mPointPosition, is turned off first.
                int curPointIndex = position%mTopImageUrlList.size();
                ImageView curPointImageView = (ImageView)mLinearLayoutPoints.getChildAt(mPointPosition);
                curPointImageView.setImageResource(R.drawable.img_buy_goods_point);
                //根据position:取mod获得相应点切换点图片     
                ImageView targetPointImageView = (ImageView)mLinearLayoutPoints.getChildAt(curPointIndex);
                targetPointImageView.setImageResource(R.drawable.img_buy_goods_point_select);
                mPointPosition = curPointIndex;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }
    
    /**
     * 购买商品按钮监听器
     */
    public View.OnClickListener onClickBuy = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            buyProduct();
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mViewPager != null) {
            mViewPager.destroyDrawingCache();
        }
        // Clears the WebView's history and its cache, including files on disk, before destroying
        // it.
        mIvProductDetail.clearHistory();
        mIvProductDetail.clearCache(true);
        mIvProductDetail.destroy();
        System.gc();
    }
    
    public void goback(View view) {
        finish();
    }
    
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.linear_spec:
            // Without specs there is nothing to choose, so the popup is not opened.
            if(mSpecModelList == null || mSpecModelList.isEmpty()) {
                break;
            }
            // 添加蒙板效果  
            WindowManager.LayoutParams params = getWindow().getAttributes();  
            // Dims the activity window to half opacity while the popup is open; the dismiss
            // listener restores full opacity.
            params.alpha = 0.5f;  
            getWindow().setAttributes(params);  
            mPopupSpec = new PopupProductSpec(ActivityGoodsDetail.this, onClickBuy, mSpecModelList, mGoodsModel, mImageLoader, onClickDissmiss, onClickCustomer);
            // The popup starts from the current selection, and these setters must come before
            // initData.
            mPopupSpec.setmSpecIndex(mSpecIndex);
            mPopupSpec.setmSpecItemIndex(mSpecItemIndex);
            mPopupSpec.setmProductNumber(mProductNumber);
            mPopupSpec.initData();
            mPopupSpec.setOnDismissListener(new PopupWindow.OnDismissListener() {     
                @Override
                public void onDismiss() {
                    // Closing the popup by any route copies its selection back and refreshes the
                    // displayed spec and price.
                    mProductNumber = mPopupSpec.getmProductNumber();
                    mSpecIndex = mPopupSpec.getmSpecIndex();
                    mSpecItemIndex = mPopupSpec.getmSpecItemIndex();
                    SpecModel specModel = mSpecModelList.get(mSpecIndex);
                    setSpecAndPrice(specModel);
                    WindowManager.LayoutParams params = getWindow().getAttributes();  
                    params.alpha = 1f;  
                    getWindow().setAttributes(params); 
                }
            });
            // Shows the popup at the bottom of the window that holds the buy button, centred
            // horizontally.
            mPopupSpec.showAtLocation((View) findViewById(R.id.tv_buy_goods), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;
        case R.id.tv_share_goods:
            String status = mGoodsModel != null ? mGoodsModel.getStatus() : null;
            // Only products whose status is exactly "public" can be shared; a missing model or any
            // other status shows a notice dialog instead.
            if(status != null && status.equals("public")) {          
                String url = "http://u.vendor.example/share?p=";
                // The share link appends the product ID and the current account UID as the p and u
                // query parameters.
                url = url + mGoodsModel.getProductId() + "&u=" + INSTANCE.getmCurrentAccountUID();
                CLog.d(TAG, "shareGoodsUrl：" + url );
                String urlDescription = mGoodsModel.getShareText();
                String urlTitle = mGoodsModel.getShareTitle();
                ShareRecordModel mShareRecordModel = new ShareRecordModel();
                mShareRecordModel.setmUrl(url);
                mShareRecordModel.setmIsSharePicture(false);
                mShareRecordModel.setmUrlTitle(urlTitle);
                mShareRecordModel.setmUrlDescription(urlDescription);
                mShareRecordModel.setmThumbImageUrl(mTopImageUrlList.get(0));
                mShareRecordModel.setmBitmapByte(null);
                mShareRecordModel.setmProductId(mGoodsModel.getProductId());
                Util.mHandler = mShareGoodsHandler;
                new SharePlatformItemPopup(this, findViewById(R.id.title_relativelayout), mShareRecordModel);
            }else {
                if(mDialogLoading != null && mDialogLoading.isShowing()) {
                    mDialogLoading.dismiss();
                }
                mDialogLoading = new Dialog(ActivityGoodsDetail.this, R.style.MyDialog);
                DialogUitl.getInstance().showOneBtnDialog(mDialogLoading, R.string.str_share_pro, onClickCancleCustomer,"好");
                mDialogLoading.setCanceledOnTouchOutside(true);
                Display mDisplay = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams mLayoutParams = mDialogLoading.getWindow().getAttributes();
                mLayoutParams.width = mDisplay.getWidth()/5*4;
                // This notice is one fifth of the display height, compared with one third for the
                // customer-service dialog; the width is four fifths in both.
                mLayoutParams.height = mDisplay.getHeight()/5*1;
                mDialogLoading.getWindow().setAttributes(mLayoutParams);
            }
            break;
        }
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a login that returns LOGIN_RESUTL_CODE as both the request and result code, the
        // purchase that was interrupted is tried again.
        if(requestCode == UtilConstants.LOGIN_RESUTL_CODE && resultCode == UtilConstants.LOGIN_RESUTL_CODE ) {
            buyProduct();
        }
    }
    
    private void buyProduct() {
        // A null account status means no one is logged in; in that case the login/register dialog
        // is shown and no order is built.
        if(INSTANCE.getmCurrentAccountStatus() == null) {
            DialogUitl.getInstance().showLoginRegisterDialog(this);
        }else {
            if(mPopupSpec != null && mPopupSpec.isShowing()) {
                mPopupSpec.dismiss();
            }
            // Returns quietly if the product or its specs have not loaded yet, for example when
            // buy is tapped before the fetch has finished.
            if(mGoodsModel == null || mSpecModelList == null || mSpecModelList.isEmpty()) {
                return;
            }
            SpecItemModel itemModel = mSpecModelList.get(mSpecIndex).getItemList().get(mSpecItemIndex);
            OrderModel mOrderModel = new OrderModel();
            String selectedSpecImageUrl = itemModel.getItemImageUrl();
            
            // The subject reads quantity, then "x ", then name and item; for example, "2x Filter
            // Large".
            String subject =  mProductNumber + "x " + mGoodsModel.getProductName() + " " + itemModel.getItemName();
            String productName = mGoodsModel.getProductName();
            String selectedSpec = itemModel.getItemName();
            int qty = mProductNumber;
            int price = itemModel.getProductPrice() ;
            // The total is in the same hundredths unit as the price; for example, 3 × 1999 = 5997.
            int topicAmount = mProductNumber * itemModel.getProductPrice();         
            CLog.d(TAG, "mSpecIndex:" + mSpecIndex + " mSpecItemIndex: " + mSpecItemIndex);
            // The SKU ID is the product ID with the item index appended as text; for example,
            // "p100" with item 2 gives "p1002", and the spec index is not included.
            String skuid = mGoodsModel.getProductId() + mSpecItemIndex;
            
            mOrderModel.setProductName(productName);
            mOrderModel.setSkuid(skuid);
            mOrderModel.setSelectedSpecImageUrl(selectedSpecImageUrl);
            mOrderModel.setClient_ip("127.0.0.1");
            mOrderModel.setSubject(subject);
            mOrderModel.setBody("");
            mOrderModel.setUserid(INSTANCE.getmCurrentAccountUID());
            mOrderModel.setQty(qty);
            mOrderModel.setPrice(price);
            mOrderModel.setSelectedSpec(selectedSpec);
            mOrderModel.setAmount(topicAmount);
            mOrderModel.setPrize(mGoodsModel.isPrize());
            Intent intent = new Intent(this, ActivityCheckOrder.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("OrderModel", mOrderModel);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case UtilConstants.GET_ONE_PRODUCT_SUCCESS:     
                    // A success message carries a list of products, and only the first one is
                    // used; an empty or null list is reported as a failure.
                    List<ProductDetailModel> list = (List<ProductDetailModel>)msg.obj;
                    if(list != null && list.size() > 0) {
                        mGoodsModel = list.get(0);
                        setTextData();
                    }else {
                        Toast.makeText(ActivityGoodsDetail.this, getString(R.string.str_get_failed), Toast.LENGTH_LONG).show();
                    }              
                    break;
                case UtilConstants.GET_ONE_PRODUCT_FAILED:
                    // For a failure message, msg.obj is shown as text.
                    Toast.makeText(ActivityGoodsDetail.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

}
