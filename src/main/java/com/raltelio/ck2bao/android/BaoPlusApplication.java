/*
 * Application object that starts the third-party SDKs, an SQLCipher-backed FinalDb database,
 * Bluetooth access and a display-metrics snapshot, then acts as a process-wide holder of shared
 * state. Account data flows from getmCurrentAccountStatus, which lazily loads and caches the one
 * logged-in status row. The UID, phone, bound BAO MAC, account info and device list are all
 * derived from that row. Activities register through addActivity and can be finished one at a
 * time, by class, or all at once. Finishing all of them also writes status 300 to the stored
 * account row and saves an empty locus password.
 */
package com.raltelio.ck2bao.android;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.com.util.UtilTime;

import com.avos.avoscloud.AVOSCloud;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.raltelio.ck2bao.android.listener.LocationSearchListener;
import com.raltelio.ck2bao.android.model.CommunityDataModel;
import com.raltelio.ck2bao.android.model.LocationModel;
import com.raltelio.ck2bao.android.service.SaveLog;
import com.raltelio.ck2bao.android.share.Util;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.sql.bean.BeanSQLAccountInfo;
import com.welsavik.health.sql.bean.BeanSQLAccountStatus;
import com.welsavik.health.sql.engine.MethodDB_Account;
import com.welsavik.health.sql.engine.MethodDB_AccountStatus;
import com.welsavik.health.util.BleBean;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import net.sqlcipher.database.SQLiteDatabase;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class BaoPlusApplication extends Application
{
	@SuppressWarnings("unused")
	private static final String TAG = "ApplicationHealth";
	/**
	 * Assigned only in onCreate, so getInstance returns null before the application has been
	 * created.
	 */
	private static BaoPlusApplication		mInstance	= null;

	public IWXAPI						mWxApi;

	public BluetoothManager bluetoothManager;
	
	public static BaoPlusApplication  getInstance()
	{
		return mInstance;
	}

	private String				    mCurrentAccountUID;
	private String					mCurrentAccountPhone;
	private BeanSQLAccountStatus	mCurrentAccountStatus;
	
	private List<BleBean>			mBleBeanList;
	
	/**
	 * Volatile so that a write on one thread is seen by reads on other threads without locking; -1
	 * is the value before any request type is set.
	 */
	private volatile int mRequestSenserDataType = -1;
	
	/**
	 * Holds "0" until a caller stores sensor content.
	 */
	private String mSenserDataContent = "0" ;
	
	private int mWifiIndex = 0;
	
	public BluetoothAdapter 			mBluetoothAdapter;

	public LocationClient				mLocationClient;

	public LocationSearchListener		mLoactionListener;

	private FinalDb						mFinalDb;

	public Stack<Activity>				mActivityList;

	public FinalHttp 					mFinalHttp 		= new FinalHttp();
	
	public CommunityDataModel			mCommunityDataModel;
	
	public boolean 						mShareHchoSuccess;
	public String 						mHchoMid;
	
	public boolean 						mVisibleOrderState;

	public static float 				mWidth, mHeight, mDensity;
	private Date						mMeasureStartDate	= null;
	private LocationModel 				mLocationModel;
	private DisplayMetrics 				metric;
	
	public String 						mInstallationId;
	public SaveLog 						mSaveLog;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set before the rest of onCreate so that code run during startup can already reach the
		// instance through getInstance.
		mInstance = this;
		mWxApi = WXAPIFactory.createWXAPI(this, Util.WxAppID);
		mWxApi.registerApp(Util.WxAppID);
		SDKInitializer.initialize(getApplicationContext());

		// SQLCipher's native libraries must be loaded before any database is opened, so this has
		// to come before FinalDb.create.
		SQLiteDatabase.loadLibs(this);
		// Schema version 22; when the stored database has a lower version, mDBupDateListener drops
		// four tables.
		setmDB(FinalDb.create(this, "welsavik_DB.db", true, 22, mDBupDateListener));
		//初始化蓝牙接口
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // On Android, getAdapter returns null on a device without Bluetooth, so users of
        // getmBluetoothAdapter must handle null.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        
        UtilMethod.initBugly("YOUR_BUGLY_APP_ID");
        
        metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        // Metrics are captured once here; getWidth, getHeight and getDensity read this snapshot,
        // and nothing in this class refreshes it later.
        wm.getDefaultDisplay().getMetrics(metric);
        
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.API, "https://avoscloud.com");
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.ENGINE, "https://avoscloud.com");
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.PUSH, "https://avoscloud.com");
        // APP_ID and APP_KEY are declared below onCreate, but as instance field initializers they
        // are already assigned when the object is constructed. The server endpoints are set before
        // initialize is called.
        AVOSCloud.initialize(this, APP_ID, APP_KEY);
        
	}

	private final String APP_ID  = "YOUR_AVOSCLOUD_APP_ID";  // Your Application ID  
    private final String APP_KEY = "YOUR_AVOSCLOUD_APP_KEY"; // Your Application Key
	
	/**
	 * The getter and setter share the object's lock, so a reader never sees a half-published
	 * FinalDb reference.
	 */
	public synchronized FinalDb getmDB()
	{
		return mFinalDb;
	}

	public synchronized void setmDB(FinalDb mFinalDb)
	{
		this.mFinalDb = mFinalDb;
	}
	
	/**
	 * 是否是第三代健康宝
	 * @return
	 */
	public boolean isThirdBao()
	{
		return BaoPlusSharepreference.getInstance(getBaseContext()).getBoolean( "ck3_bao" );
	}
	
	/**
	 * 获取当前使用者绑定的BAO(空气检测仪)
	 * @return
	 */
	public String getmEnvBaoMac()
	{
		String envBaoMac = MethodDB_Account.getCurrentUserEnvMac(mFinalDb, getmCurrentAccountUID());
		// An empty stored MAC is turned into null, so callers only need a null check. For example,
		// "" gives null and "AA:BB" is returned unchanged.
		if( envBaoMac != null && envBaoMac.equals(""))
		{
			return null;
		}

		return envBaoMac;
	}
	
	/**
	 * 多用户检测
	 * 
	 * @return
	 */
	public BeanSQLAccountStatus getmCurrentAccountStatus()
	{

		// Once a row is cached, later calls skip the database until the cache is cleared by
		// setmCurrentAccountStatus(null) or finishAllActivity(Activity). With zero rows or more
		// than one logged row, null is returned and nothing is cached, so each call queries again.
		if (mCurrentAccountStatus == null)
		{
			List<BeanSQLAccountStatus> lists = MethodDB_AccountStatus.findLogedAccount(mFinalDb);
			if (lists != null && lists.size() > 0)
			{
				if (lists.size() > 1)
				{
					CLog.d(TAG, "数据库中有两个相同uid的数据");
					return null;
				}
				else
				{
					mCurrentAccountStatus = lists.get(0);
					return mCurrentAccountStatus;
				}
			}
			else
			{
				CLog.d(TAG, "数据库中有没有BeanSQLAccountStatus");
				return null;
			}
		}
		else
		{
			return mCurrentAccountStatus;
		}

	}

	public void setmCurrentAccountStatus(BeanSQLAccountStatus mCurrentAccountStatus)
	{
		this.mCurrentAccountStatus = mCurrentAccountStatus;
		if( mCurrentAccountStatus != null )
		{
			// Keeps the phone field in step with the newly set status.
			this.setmCurrentAccountPhone(this.mCurrentAccountStatus.getMobile());
		}
	}
	
	public String getmCurrentAccountPhone()
	{
		// When no status can be found, the phone value stored earlier is returned instead of null.
		if( getmCurrentAccountStatus() != null )
		{
			mCurrentAccountPhone = getmCurrentAccountStatus().getMobile();
		}
		return mCurrentAccountPhone;
	}
	
	public String getmCurrentAccountUID()
	{	
		// Unlike the phone getter, this returns null whenever there is no status, even if a UID
		// was cached earlier.
		if( getmCurrentAccountStatus() != null )
		{
			mCurrentAccountUID = getmCurrentAccountStatus().getUid();
			return mCurrentAccountUID;
		} 
		
		return null;
	}
	
	/**
	 * 获取当前用户的个人信息
	 * @return
	 */
	public BeanSQLAccountInfo getmAccountInfo()
	{
		return MethodDB_Account.getCurrentUserInfo(getmDB(), getmCurrentAccountUID());
	}
	
	public void setmCurrentAccountPhone(String mCurrentAccountPhone)
	{
		this.mCurrentAccountPhone = mCurrentAccountPhone;
	}

	/**
	 * 获取屏幕宽度
	 */
	public float getWidth()
	{
		// As a side effect this overwrites the static mWidth; getHeight and getDensity do the same
		// for their fields.
		mWidth = (float) metric.widthPixels;
		return mWidth;
	}

	/**
	 * 获取屏幕高度
	 */
	public float getHeight()
	{
		mHeight = (float) metric.heightPixels;
		return mHeight;
	}

	/**
	 * 获取屏幕密度
	 */
	public float getDensity()
	{
		mDensity = metric.density;
		return mDensity;
	}

	public BluetoothAdapter getmBluetoothAdapter()
	{
		return mBluetoothAdapter;
	}
	
	/**
	 * 获取当前账户下绑定的设备的列表 
	 * @return
	 */
	public List<BleBean> getmBLEBeanList()
	{
		// The same list instance is cleared and rebuilt on each call, and this includes a list
		// passed to setmBLEBeanList. Any reference a caller kept therefore changes too. The result
		// holds at most one entry: the bound BAO, with status 1.
		if( mBleBeanList == null )
		{
			mBleBeanList = new ArrayList<BleBean>();
		}
		mBleBeanList.clear();
		
		String envBaoMac = this.getmEnvBaoMac();
		
		BleBean bean = new BleBean();
		if( envBaoMac != null )
		{
			bean.setmDeviceMac(envBaoMac);
			bean.setmStatus(1);
			bean.setmType(ConfigMain.IS_BAO);
			mBleBeanList.add(bean);
		}
		
		return mBleBeanList;
	}

	
	public void setmBLEBeanList(List<BleBean> mBleBeanList)
	{
		this.mBleBeanList = mBleBeanList;
	}
	
	public int getmRequestSenserDataType()
	{
		return mRequestSenserDataType;
	}

	public void setmRequestSenserDataType(int mRequestSenserDataType)
	{
		this.mRequestSenserDataType = mRequestSenserDataType;
	}

	/**
	 * 添加Activity到容器中
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity)
	{
		// The stack is created on the first registration.
		if (mActivityList == null)
		{
			mActivityList = new Stack<Activity>();
		}
		mActivityList.add(activity);
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity)
	{
		try
		{
			CLog.e(TAG, "finishActivity*****" + activity);
			if (activity != null)
			{
				// Only registered activities are finished; an activity that was never added is
				// left running.
				if (mActivityList.contains(activity))
				{
					mActivityList.remove(activity);
					activity.finish();
				}
			}
			CLog.e(TAG, "finishActivity* over****");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls)
	{
		// Example: for the stack [A, B, B] and class B, i=1 removes the first B, i goes back to 0,
		// and the loop's i++ then reaches the second B, which is now at index 1.
		for (int i = 0; i < mActivityList.size(); i++)
		{
			Activity activity = mActivityList.get(i);

			if (activity != null && activity.getClass().equals(cls))
			{
				finishActivity(activity);
				// the removed entry shifts the next one into this index
				if (!mActivityList.contains(activity))
				{
					i--;
				}
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity()
	{
		// Marks the logged-in row with status 300 and the current time, and saves it before any
		// activities are closed.
		BeanSQLAccountStatus beanAS = getmCurrentAccountStatus();
		if (beanAS != null)
		{
			beanAS.setStatus(300);
			beanAS.setUpdated_at(UtilTime.getNowTimeLong());
			MethodDB_AccountStatus.updateAccountStatus(BaoPlusApplication.getInstance().getmDB(), beanAS);
		}

		BaoPlusSharepreference.getInstance(BaoPlusApplication.getInstance().getBaseContext()).saveLocusPasswd("");
		// The size is read once and the loop only calls finish, which does not change the stack.
		// The stack is cleared at the end so no stale references remain.
		int len = mActivityList.size();

		for (int i = 0; i < len; i++)
		{
			if (mActivityList.get(i) != null)
			{
				mActivityList.get(i).finish();
			}
		}
		mActivityList.clear();
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity(Activity activity)
	{

		BeanSQLAccountStatus beanAS = getmCurrentAccountStatus();
		if (beanAS != null)
		{
			beanAS.setStatus(300);
			beanAS.setUpdated_at(UtilTime.getNowTimeLong());
			MethodDB_AccountStatus.updateAccountStatus(BaoPlusApplication.getInstance().getmDB(), beanAS);
		}

		BaoPlusSharepreference.getInstance(BaoPlusApplication.getInstance().getBaseContext()).saveLocusPasswd("");

		int len = mActivityList.size();

		for (int i = 0; i < len; i++)
		{
			// The given activity is kept running but is still dropped from the stack by clear, so
			// a later finish-all will not reach it unless it is added again.
			if (mActivityList.get(i) != null && !mActivityList.get(i).equals(activity))
			{
				mActivityList.get(i).finish();
			}
		}

		// Unlike the no-argument version, this resets the cached status and UID, so the next
		// account lookup reloads from the database.
		mCurrentAccountStatus = null;
		mCurrentAccountUID = null;

		mActivityList.clear();
	}

	public void exit()
	{
		finishAllActivity();
		// Ends the process once every registered activity has been finished and the account status
		// has been saved.
		System.exit(0);
	}
	
	
	/**
	 * 获得上次发送大气测量数据的时间
	 * @return
	 */
	public Date getmMeasureStartDate()
	{
		return mMeasureStartDate;
	}

	public void setmMeasureStartDate(Date mMeasureStartDate)
	{
		this.mMeasureStartDate = mMeasureStartDate;
	}
	
	
	public LocationModel getmLocationModel()
	{
		return mLocationModel;
	}

	public void setmLocationModel(LocationModel mLocationModel)
	{
		this.mLocationModel = mLocationModel;
	}

	FinalDb.DbUpdateListener mDBupDateListener = new FinalDb.DbUpdateListener()
	{

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
		{
			CLog.d(TAG, "newVersion: " + newVersion + "  oldVersion: " + oldVersion);
			// Any version increase drops these four tables, discarding their rows.
			if (oldVersion < newVersion)
			{
				database.execSQL("DROP TABLE IF EXISTS  db_user ");
				database.execSQL("DROP TABLE IF EXISTS db_user_status");
				database.execSQL("DROP TABLE IF EXISTS db_history");
				database.execSQL("DROP TABLE IF EXISTS db_wether_data");
			}
		}
	};
	
	public String getmSenserDataContent()
	{
		return mSenserDataContent;
	}

	public void setmSenserDataContent(String mSenserDataContent)
	{
		this.mSenserDataContent = mSenserDataContent;
	}
	
	
	public int getmWifiIndex()
	{
		return mWifiIndex;
	}

	public void setmWifiIndex(int mWifiIndex)
	{
		this.mWifiIndex = mWifiIndex;
	}
	
	
	/**
	 * Callers bind a service with this connection; mSaveLog remains null until onServiceConnected
	 * runs.
	 */
	public ServiceConnection conn = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			CLog.i(TAG, "ServiceConnection save log-> onServiceConnected");
			mSaveLog = SaveLog.Stub.asInterface(service) ;
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// mSaveLog is not cleared here, so after a disconnect it still holds the old proxy.
			CLog.i(TAG, "onServiceDisconnected savelog-> onServiceDisconnected");
		}
	};
	private boolean mBind = false;
	
}
