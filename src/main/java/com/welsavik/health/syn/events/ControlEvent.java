/*
 * Carries an integer event code plus an optional payload over the BleEventBus singleton. Each
 * static post method builds a new ControlEvent through the constructor matching its argument and
 * posts it. A subscriber reads getmEvents to tell events apart, then reads the one payload field
 * that method filled; the other payload fields keep their defaults of 0 or null. Only the code is
 * final, and the payload can still change through public setters. The int constants are named
 * codes to pass as the events argument.
 */
package com.welsavik.health.syn.events;

import com.valnobex.android.BleEventAdapter.BleEventBus;

public class ControlEvent {
	
	/**
	 * Codes fall into bands: 100 to 132, hundreds from 200 to 900, 1000 to 1034, and 2000, 3000
	 * and 4000. They are not listed in numeric order, so check the whole class before giving a new
	 * code a value, since subscribers tell events apart only by this number.
	 */
	public static final int EVENT_TEMP_DATA=1000;
	public static final int EVENT_WARNING=1019;
	
	public static final int EVENT_SEND_STOP_MESSAGE=1001;
	public static final int EVENT_SEND_GOON_PERIOD_DATA=1002;
	public static final int EVENT_RETURN_STOP_PERIOD_DATA_OK=1003;
	public static final int EVENT_RETURN_STOP_UVB_PERIOD_DATA_OK=1023;
	public static final int EVENT_STOP_TIMER_FOR_REAL_DATA=1025;
	
	//通知蓝牙请求停止实时同步数据
	public static final int EVENT_STOP_FOR_USER_NEED_BLE=1022;	
	
	public static final int EVENT_SCAN_FOUNDED=1004;
	public static final int EVENT_END_SCAN_NOT_FOUND=1005;

	public static final int EVENT_TRY_SEND_0A_PACKAGE_THREE_TIME=1020;
	public static final int EVENT_TIME_OUT=1006;
	public static final int EVENT_TRY_SEND_UPDATE_PACKAGE_THREE_TIME=1017;
	public static final int EVENT_RETURN_UPDATE_HARDWARE_PROGRAM_OK=1007;
	
	public static final int EVENT_USER_NEED_BLE=1021;
	
	public static final int EVENT_UPDATE_PROGRESS=1018;
	
	public static final int EVENT_BAND_NEED_UPDATE=1008;
	public static final int EVENT_BAO_NEED_UPDATE=1009;
	
	
	public static final int EVENT_UNBIND_OK=1010;
	public static final int EVENT_UNBIND_FAIL=1011;
	
	public static final int EVENT_REQUEST_REAL_DATA_TIMEOUT=1024;
	
	public static final int EVENT_SEND_UNBIND_COMMAND_TIME_OUT=1030;
	
	public static final int EVENT_ECG_MISS_DATA=1027;
	public static final int EVENT_ECG_MISS_DATA_RETURN=1028;
	public static final int EVENT_ECG_STATE_RETURN_DATA=1026;
	
	public static final int EVENT_USER_DONOT_NEED_BLE=1029;
	
	public static final int EVENT_BEGIN_IS=1031;
	public static final int EVENT_STOP_IS=1033;
	
	//App和设备绑定后  用户选择不再使用该设备  解绑该设备
	public static final int EVENT_DEVICE_IS_UNBIND_STATUS=1034;
	
	/**
	 * Band and bao variants of one outcome come as pairs with different codes, here 117 and 119.
	 * Similar pairs follow at 800 and 900, 600 and 700, 114 and 115, 400 and 500, 118 and 122, 123
	 * and 124, and 120 and 121.
	 */
	public static final int EVENT_RETURN_SEND_UUID_FAIL_BAND=117;
	public static final int EVENT_RETURN_SEND_UUID_FAIL_BAO=119;
	
	

	public static final int EVENT_RETURN_BIN_FILE_BASE_INFOR_OK=1012;
	public static final int EVENT_RETURN_BIN_FILE_FAIL=1015;
	public static final int EVENT_UPDATE_BLE_END=1013;
	public static final int EVENT_RETURN_BIN_FILE_BASE_INFOR_OK_TIME_OUT=1016;
	public static final int EVENT_CONNECTED_THEN_SEND_FIRST_MESSAGE_TIME_OUT=1014;
	
	
	public static final int EVENT_DEVICE_CONNECTED_TIME_OUT_BAND=800;
	public static final int EVENT_DEVICE_CONNECTED_TIME_OUT_BAO=900;

	public static final int EVENT_Band_DISCONNECTED = 600;
	public static final int EVENT_BAO_DISCONNECTED = 700;
	public static final int EVENT_BATTERY_LEVEL = 1032;
	
	
	public static final int EVENT_NOT_SCANED_BAND=114;
	public static final int EVENT_NOT_SCANED_BAO=115;
	
	public static final int EVENT_BEGIN_SCAN=101;
	public static final int EVENT_END_SCAN=113;
	
	public static final int EVENT_CONNECTED=102;
	public static final int EVENT_ServiceDiscovered=104;
	public static final int EVENT_CharacteristicChangedEvent=105;  //当订阅的通知被触发时回调此方法，蓝牙向外发送数据的集中体现
	public static final int EVENT_onDescriptorWrite=106;
	public static final int EVENT_SEND_UUID=107;
	public static final int EVENT_SEND_TIME=109;
	
	public static final int EVENT_RETURN_SEND_UUID_MESSAGE_IS_SUCC=108;

	
	public static final int EVENT_BEGIN_SYN_BAND=100;
	public static final int EVENT_STOP_SYN_BAND=200;
	public static final int Event_STOP_SYN_BAO=300;
	
	public static final int event_not_scaned_stop_syn_band=400;
	public static final int event_not_scaned_stop_syn_bao=500;

	/**
	 * Codes for the reply to the system-data request; each is distinct from every other code here.
	 */
	public static final int EVENT_RETURN_REQUEST_SYS_DATA_SUCCESS=125;
	public static final int EVENT_RETURN_REQUEST_SYS_DATA_FAILED=126;
	
	public static final int EVENT_TURN_SPEED_OK=127;
	public static final int EVENT_TURN_SPEED_ERROR=128;
	/**
	 * Distinct from EVENT_RETURN_REQUEST_SYS_DATA_FAILED.
	 */
	public static final int EVENT_SYSTEM_HAD_CONNECTED=131;

	public static final int EVENT_TIME_OK =110;
	public static final int EVENT_SEND_TIME_COMMAND_TIME_OUT =111;
	
	//onDescriptorWrite中发送psoal,获取配对结果
	public static final int EVENT_DESCRIPTORWRITE_START_PAIR=129;
 
	public static final int EVENT_DESCRIPTORWRITE_START_REQUEST_CK3_DATA=130;
	
	
	public static final int EVNET_EXCEPTION=3000;
	
	public static final int EVENT_SEND_REQUEST_ALL_SENSER_DATA_MESSAGE=116;
	/**
	 * Distinct from EVENT_RETURN_REQUEST_SYS_DATA_SUCCESS.
	 */
	public static final int EVENT_SEND_REQUEST_TEMPERTURE_SENSER_DATA_MESSAGE=132;
	public static final int EVENT_RETURN_REQUEST_ALL_SENSER_DATA_MESSAGE_FAIL_BAND=118;
	
	public static final int EVENT_RETURN_REQUEST_TEMPERTURE_SENSER_DATA_MESSAGE_FAIL_BAND=123;
	public static final int EVENT_RETURN_REQUEST_ALL_SENSER_DATA_MESSAGE_FAIL_BAO=122;
	
	public static final int EVENT_RETURN_REQUEST_TEMPERTURE_SENSER_DATA_MESSAGE_FAIL_BAO=124;
	
	public static final int EVENT_RETURN_TIME_FAIL_BAND=120;
	public static final int EVENT_RETURN_TIME_FAIL_BAO=121;
	
	public static final int EVENT_PERIOD_DATA_SERVICE_DESTROY=4000;
	
	/**
	 * 回收服务
	 */
	public static final int EVENT_BAO_GATTSERVICE_UNBIND=2000;
	
	/**
	 * Set once by every constructor and never changed afterwards; this is the value subscribers
	 * switch on.
	 */
	private final int mEvents;
	/**
	 * Payload fields. Each constructor fills at most one of them, and the rest stay at 0 or null.
	 */
	private int mNumber;
	private String mContent;
	/**
	 * Arrays are kept by reference, not copied, so later changes to the caller's array show
	 * through the event.
	 */
	private byte[] mByteContent;
	private String[] mStringArrayStringContent;

	/**
	 * @param events to deliver
	 * */
	public ControlEvent(int events) {
		mEvents = events;
	}

	/**
	 * @param events to deliver
	 * @param number to deliver with the event
	 * */
	public ControlEvent(int events, int number) {
		// Stores the number. The other payload fields stay at their defaults.
		this.mNumber=number;
		mEvents = events;
	}
	/**
	 * @param events to deliver
	 * @param content to deliver with the event
	 * */
	public ControlEvent(int events, String content) {
		mEvents = events;
		setmContent(content);
	}
	/**
	 * @param events to deliver
	 * @param bytes to deliver with the event
	 * */
	public ControlEvent(int events, byte[] bytes) {
		mEvents = events;
		setmByteContent(bytes);
	}
	/**
	 * @param events to deliver
	 * @param strings to deliver with the event
	 * */
	public ControlEvent(int events, String[] strings) {
		mEvents = events;
		setmStringArrayStringContent(strings);
	}
	

	@Override
	public String toString() {
		// Prints only the event code, under the label DiscoveryServiceEvent, and none of the
		// payload.
		return "DiscoveryServiceEvent{" +
				"mEvents=" + getmEvents() +
				'}';
	}

	public int getmEvents() {
		return mEvents;
	}
	/**
	 * Posts an event with no payload. getmNumber then returns 0, so a subscriber cannot tell a
	 * missing number from a real 0.
	 */
	public static void postToUI(int events) {
		ControlEvent discoveryServiceEvent = new ControlEvent(events);
		BleEventBus.getInstance().post(discoveryServiceEvent);
	}
	
	/**
	 * The code argument ends up in mNumber. For example, postToUI(EVENT_UNBIND_FAIL, 5) yields
	 * getmEvents 1011 and getmNumber 5.
	 */
	public static void postToUI(int events,int code) {
		ControlEvent discoveryServiceEvent = new ControlEvent(events,code);
		BleEventBus.getInstance().post(discoveryServiceEvent);
	}
	
	public static void postToUIWithContent(int events, String string) {
		ControlEvent discoveryServiceEvent = new ControlEvent(events,string);
		BleEventBus.getInstance().post(discoveryServiceEvent);
	}
	
	/**
	 * The parameter's declared type picks the overload, so even a null bs goes to the byte[]
	 * constructor and is stored in mByteContent.
	 */
	public static void postToUIWithByteArray(int events, byte[] bs) {
		ControlEvent discoveryServiceEvent = new ControlEvent(events,bs);
		BleEventBus.getInstance().post(discoveryServiceEvent);
	}
	
	public static void postToUIWithStringArray(int events, String[] str) {
		ControlEvent discoveryServiceEvent = new ControlEvent(events,str);
		BleEventBus.getInstance().post(discoveryServiceEvent);
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
	
	public void setmByteContent(byte[] mContent) {
		this.mByteContent = mContent;
	}
	
	public byte[] getmByteContent() {
		return mByteContent;
	}
	
	public String[] getmStringArrayStringContent() {
		return mStringArrayStringContent;
	}

	/**
	 * Public setters let any holder of the event change its payload after posting; mEvents cannot
	 * change.
	 */
	public void setmNumber(int mNumber) {
		this.mNumber = mNumber;
	}
	
	public int getmNumber() {
		return mNumber;
	}

	public void setmStringArrayStringContent(String[] mStringArrayStringContent) {
		this.mStringArrayStringContent = mStringArrayStringContent;
	}
	
	

}
