/*
 * Wraps LeanCloud queries on the "products" class and two cloud functions, turning each
 * asynchronous reply into a list of model objects that is posted as a Message to one shared
 * Handler. Callers get the single instance, set the Handler, then call a request method. The
 * result arrives later in the Handler, with a what code telling success or failure. Every callback
 * builds a fresh Message, so requests can overlap, but each reply goes to whichever Handler is set
 * when that reply comes back.
 */
package com.raltelio.ck2bao.android.leancloud;

import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.model.ProductBuyPageModel;
import com.raltelio.ck2bao.android.model.ProductDetailModel;
import com.raltelio.ck2bao.android.model.ProductHomeModel;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.util.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装获取产品商品接口
 * 主要负责获取周边商品列表
 */
public class LeanCloudProduct  {
	private String TAG=getClass().getSimpleName();
	/**
	 * Read inside each callback when the reply arrives, not when the request starts. It must be
	 * set before any request completes, or sendMessage throws a NullPointerException, and
	 * replacing it redirects replies still in flight.
	 */
	private Handler mHandler;
	private static LeanCloudProduct mLeanCloudProduct=null;
	
	/**
	 * Creates one shared instance on the first call and returns that same object on every later
	 * call, so every caller shares its Handler.
	 */
	public static LeanCloudProduct getInstance(){
		if(mLeanCloudProduct==null){
			mLeanCloudProduct=new LeanCloudProduct();
		}
		return mLeanCloudProduct;
	}
	
	
	public void setmHandler(Handler handler) {
		this.mHandler = handler;
	}


	/**
	 * Fetches every product whose status is "public", ordered by ascending "order", and posts a
	 * List<ProductDetailModel> with GET_PRODUCT_SUCCESS. getProductsForUser and
	 * getProductBuyPageModel use the same what codes but put ProductBuyPageModel items in obj, so
	 * a Handler serving more than one of them must check what the list holds.
	 */
	public void getProductList() {
		AVQuery<AVObject> avQuery= new AVQuery<AVObject>("products");
		avQuery.whereEqualTo("status","public");
		// 排序升序
		avQuery.orderByAscending("order");
		CLog.d(TAG,"请求参数："+avQuery.toString());
		avQuery.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> _vContent, AVException _avException) {
				Message msg=new Message();
				// An empty list counts as failure even without an exception, so the Handler never
				// receives an empty success list from this query.
				if(_vContent!=null&&_vContent.size()>0){
					List<ProductDetailModel> _detailModels=new ArrayList<ProductDetailModel>();
					AVObject _avObject=null;
					// A missing optional field leaves the model's own default in place, as in
					// getProductOne.
					for (int i = 0; i < _vContent.size(); i++) {
						ProductDetailModel _goodModel=new ProductDetailModel();
						_avObject=_vContent.get(i);
						String _objectId=_avObject.getObjectId();
						String _productDescription=_avObject.getString("productDescription");
						String _productDetailImageUrl=_avObject.getString("productDetailImageUrl");
						String _productHomeImageUrl=_avObject.getString("productHomeImageUrl");
						String _productId=_avObject.getString("productId");
						// The array is stored as its JSON text. A missing field gives null, and
						// the setter below is then skipped.
						String _productImagesUrls=_avObject.getJSONArray("productImagesUrls")!=null?_avObject.getJSONArray("productImagesUrls").toString():null;
						String _productName=_avObject.getString("productName");
						String _productSpecsString=_avObject.getString("productSpecsString");
						String _productTitle=_avObject.getString("productTitle");
						
						_goodModel.setObjectId(_objectId);
						if (_productDetailImageUrl!=null) {
							_goodModel.setProductDeatilImageUrl(_productDetailImageUrl.replace("\\", ""));
						}
						if (_productDescription!=null) {
							_goodModel.setProductDescription(_productDescription.replace("\\", ""));
						}
						if (_productHomeImageUrl!=null) {
							_goodModel.setProductHomeImageUrl(_productHomeImageUrl.replace("\\", ""));
						}
						// productId, title and name are set even when null, unlike the
						// backslash-stripped fields.
						_goodModel.setProductId(_productId);
						if (_productImagesUrls!=null) {
							_goodModel.setProductImagesUrls(_productImagesUrls.replace("\\", ""));
						}
						_goodModel.setProducTitle(_productTitle);
						_goodModel.setProductName(_productName);
						if (_productSpecsString!=null) {
							_goodModel.setProductSpecs(_productSpecsString.replace("\\", ""));
						}
						CLog.d(TAG,"_goodModel:"+_goodModel.toString());
						_detailModels.add(_goodModel);
					}
					
					msg.what=UtilConstants.GET_PRODUCT_SUCCESS;
					msg.obj=_detailModels;
				}else{
					msg.what=UtilConstants.GET_PRODUCT_FAILED;
					// 空结果时没有异常
					msg.obj=_avException!=null?UtilMethod.processNetException(_avException.getMessage()):null;
				}
				// Delivered on the thread of the Handler's Looper, whatever thread runs this
				// callback; both branches reach this send.
				mHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 获取用户对应的周边产品列表 
	 */
	public void getProductsForUser(){
		// 获取当前登录用户
		String _userId=BaoPlusApplication.getInstance().getmCurrentAccountUID();
		// Sends the logged-in account's id as "userid". The reply is cast to an ArrayList of maps,
		// each giving productId, productTitle and productHomeImageUrl for one ProductBuyPageModel.
		Map<String,String> _map=new HashMap<String,String>();
		_map.put("userid", _userId);
		CLog.d(TAG,"请求参数："+_map.toString());
		AVCloud.callFunctionInBackground("getProductsForUser", _map,new FunctionCallback<Object>() {
			
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void done(Object _object, AVException _avException) {
				Message _message=new Message();
				// Unlike the query methods, success here depends only on the exception being null,
				// so an empty reply list is posted as a success with an empty list.
				if(_avException==null){
					List<ProductBuyPageModel> _buyPageModels=new ArrayList<ProductBuyPageModel>();
					ArrayList<Object> _arrayString=(ArrayList<Object>) _object;
					CLog.d(TAG," _arrayString:"+_arrayString);
					for (int i = 0; i < _arrayString.size(); i++) {
						// A key missing from a reply map yields null in the model rather than an
						// error.
						Map<String,String> _contentMap=(Map<String,String>)_arrayString.get(i);
						String _productId=_contentMap.get("productId");
						String _productTitle=_contentMap.get("productTitle");
						String _productHomeImageUrl=_contentMap.get("productHomeImageUrl");
						_buyPageModels.add(new ProductBuyPageModel(_productHomeImageUrl, _productId, _productTitle));
					}
					_message.obj=_buyPageModels;
					_message.what=UtilConstants.GET_PRODUCT_SUCCESS;
				}else{
					_message.what=UtilConstants.GET_PRODUCT_FAILED;
					_message.obj=UtilMethod.processNetException(_avException.getMessage());
				}
				mHandler.sendMessage(_message);
			}
		});
	}
	
	
	/**
	 * 根据产品id来获取产品详情模型
	 * @param _productId
	 */
	public void getProductBuyPageModel(String _productId){
		// Looks up products by productId and maps every match, not just the first, to a
		// ProductBuyPageModel.
		AVQuery<AVObject> avQuery= new AVQuery<AVObject>("products");
		// 请求条件
		avQuery.whereEqualTo("productId",_productId);
		CLog.d(TAG,"请求参数："+avQuery.toString());
		avQuery.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> _vContent, AVException _avException) {
				Message msg=new Message();
				if(_vContent!=null&&_vContent.size()>0){
					List<ProductBuyPageModel> _detailModels=new ArrayList<ProductBuyPageModel>();
					AVObject _avObject=null;
					for (int i = 0; i < _vContent.size(); i++) {
						_avObject=_vContent.get(i);
						// The model's name argument takes productTitle, not productName.
						String _productName=_avObject.getString("productTitle");
						String _productId=_avObject.getString("productId");
						String _productImageUrl=_avObject.getString("productHomeImageUrl");
						_detailModels.add(new ProductBuyPageModel(_productImageUrl,_productId, _productName));
						
					}
					msg.what=UtilConstants.GET_PRODUCT_SUCCESS;
					msg.obj=_detailModels;
				}else{
					msg.what=UtilConstants.GET_PRODUCT_FAILED;
					// 空结果时没有异常
					msg.obj=_avException!=null?UtilMethod.processNetException(_avException.getMessage()):null;
				}
				mHandler.sendMessage(msg);
			}
		});
	}
	
	
	/**
	 * 获取单个产品详情 
	 * @param _productId 产品的服务器id
	 */
	public void getProductOne(String _productId){
		// Filters by productId like getProductBuyPageModel but builds full ProductDetailModel
		// entries with prize, sharing and button status fields. It reports with the
		// GET_ONE_PRODUCT codes, so its replies can be told apart from the list calls.
		AVQuery<AVObject> avQuery= new AVQuery<AVObject>("products");
		// 请求条件
		avQuery.whereEqualTo("productId",_productId);
		// 升序排列
		avQuery.orderByAscending("order");
		CLog.d(TAG,"请求参数："+avQuery.toString());
		avQuery.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> _vContent, AVException _avException) {
				Message msg=new Message();
				if(_vContent!=null&&_vContent.size()>0){
					List<ProductDetailModel> _detailModels=new ArrayList<ProductDetailModel>();
					AVObject _avObject=null;
					for (int i = 0; i < _vContent.size(); i++) {
						ProductDetailModel _goodModel=new ProductDetailModel();
						_avObject=_vContent.get(i);
						
						// 是否为奖品
						boolean _isPrize=_avObject.getBoolean("isPrize");
						String _objectId=_avObject.getObjectId();
						String _productDescription=_avObject.getString("productDescription");
						String _productDetailImageUrl=_avObject.getString("productDetailImageUrl");
						// 购买按钮显示状态
						String _productButtonStatus=_avObject.getString("status");
						// 分享时显示的标题
						String _shareTitle=_avObject.getString("shareTitle");
						// 分享时分享的内容
						String _shareString=_avObject.getString("shareText");
						// Starts as "", so a prize or a product with no home image gets an empty
						// image URL rather than none; for example, isPrize true leaves "" even
						// when productHomeImageUrl is present.
						String _productHomeImageUrl="";
						if (!_isPrize&&_avObject.containsKey("productHomeImageUrl")) {
							_productHomeImageUrl=_avObject.getString("productHomeImageUrl");
						}
						
						String _productId=_avObject.getString("productId");
						// These two fields may be missing; a missing one stays null for the
						// checks below.
						String _productImagesUrls=_avObject.getJSONArray("productImagesUrls")!=null?_avObject.getJSONArray("productImagesUrls").toString():null;
						String _productName=_avObject.getString("productName");
						String _productSpecsString=_avObject.getString("productSpecsString");
						String _productTitle=_avObject.getString("productTitle");
						_goodModel.setObjectId(_objectId);
						if (_productDetailImageUrl!=null) {
							_goodModel.setProductDeatilImageUrl(_productDetailImageUrl.replace("\\", ""));
						}
						if (_productDescription!=null) {
							_goodModel.setProductDescription(_productDescription.replace("\\", ""));
						}
						if (_productHomeImageUrl!=null) {
							_goodModel.setProductHomeImageUrl(_productHomeImageUrl.replace("\\", ""));
						}
						
						if (_productImagesUrls!=null) {
							_goodModel.setProductImagesUrls(_productImagesUrls.replace("\\", ""));
						}
						if (_productSpecsString!=null) {
							_goodModel.setProductSpecs(_productSpecsString.replace("\\", ""));
						}
						_goodModel.setProductId(_productId);
						_goodModel.setProducTitle(_productTitle);
						_goodModel.setProductName(_productName);
						// The prize flag, sharing texts and status are set only here, not in
						// getProductList, so list entries keep the model's defaults for them.
						_goodModel.setPrize(_isPrize);
						_goodModel.setShareText(_shareString);
						_goodModel.setShareTitle(_shareTitle);
						_goodModel.setStatus(_productButtonStatus);
						CLog.d(TAG,"_goodModel:"+_goodModel.toString());
						_detailModels.add(_goodModel);
					}
					
					msg.what=UtilConstants.GET_ONE_PRODUCT_SUCCESS;
					msg.obj=_detailModels;
				}else{
					msg.what=UtilConstants.GET_ONE_PRODUCT_FAILED;
					// 空结果时没有异常
					msg.obj=_avException!=null?UtilMethod.processNetException(_avException.getMessage()):null;
					CLog.d(TAG,"GET_PRODUCT_FAILED:"+msg.obj);
				}
				mHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 获取装备首页轮播图 
	 */
	public void getLegouHomeItemsForUser(){
		// 获取当前登录用户
		String _userId=BaoPlusApplication.getInstance().getmCurrentAccountUID();
		// Same call pattern as getProductsForUser but a different cloud function. Each reply map
		// supplies imageUrl and linkUrl for a ProductHomeModel, and results use the BUY_HOME
		// codes.
		Map<String,String> _map=new HashMap<String,String>();
		_map.put("userid", _userId);
		CLog.d(TAG,"请求参数："+_map.toString());
		AVCloud.callFunctionInBackground("getLegouHomeItemsForUser", _map,new FunctionCallback<Object>() {
			
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void done(Object _object, AVException _avException) {
				Message _message=new Message();
				// An empty reply list is posted as BUY_HOME_SUCCESS with an empty list.
				if(_avException==null){
					List<ProductHomeModel> _buyPageModels=new ArrayList<ProductHomeModel>();
					ArrayList<Object> _arrayString=(ArrayList<Object>) _object;
					CLog.d(TAG," _arrayString:"+_arrayString);
					for (int i = 0; i < _arrayString.size(); i++) {
						Map<String,String> _contentMap=(Map<String,String>)_arrayString.get(i);
						String _linkUrl=_contentMap.get("linkUrl");
						String _imageUrl=_contentMap.get("imageUrl");
						_buyPageModels.add(new ProductHomeModel(_imageUrl, _linkUrl));
					}
					_message.obj=_buyPageModels;
					_message.what=UtilConstants.BUY_HOME_SUCCESS;
				}else{
					// On failure obj carries whatever processNetException returns for the
					// exception message.
					_message.what=UtilConstants.BUY_HOME_FAILED;
					_message.obj=UtilMethod.processNetException(_avException.getMessage());
				}
				mHandler.sendMessage(_message);
			}
		});
	}
	
}
