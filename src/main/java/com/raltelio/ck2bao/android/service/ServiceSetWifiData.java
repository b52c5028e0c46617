/*
 * Runs a background service that sends one device command at a time over Bluetooth LE, built from
 * the request type, content string and wifi index held by the application object. Once the
 * descriptor write reports a connection, the service stores that connection and its write
 * characteristic. It then posts a start-pair control event, and its own onControl handler answers
 * by building the command and sending it over the shared mBaoGatt. Scan, discovery and
 * characteristic-change events are handed to the base class helpers. If no command can be built
 * for the current type, the service stops itself.
 */
package com.raltelio.ck2bao.android.service;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.BleMessage;
import com.welsavik.health.util.CHexConver;
import com.welsavik.health.util.CLog;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.CharacteristicChangedEvent;
import com.valnobex.android.BleEventAdapter.events.DescriptorWriteEvent;
import com.valnobex.android.BleEventAdapter.events.DiscoveredDevicesEvent;
import com.valnobex.android.BleEventAdapter.events.ScanningEvent;
import com.valnobex.android.BleEventAdapter.events.ServiceDiscoveredEvent;

/**
 * 后台发送数据服务 处理类
 */
public class ServiceSetWifiData extends ServiceForBaoCommunication
{

	private static final String   TAG                = "ServiceSetWifiData";

	/**
	 * Records whether this service is on the bus, so onDestroy unregisters only after a matching
	 * register.
	 */
	private boolean    mRegister=false;

	@Override
    public void onCreate ()
    {
	    super.onCreate ();
	    mRegister = true;
		BleEventBus.getInstance().register (this);
		CLog.i (TAG, "onCreate Service");
    }

	@Override
    public void onDestroy ()
    {
	    super.onDestroy ();
	    // mBaoGatt is shared with the base class and is closed only when a connection was set.
	    if (mBaoGatt != null)
	    {
	    	mBaoGatt.close ();
			CLog.i (TAG, "onDestroy close  ********" + TAG + " ");
	    }
	    // Clearing the flag before unregistering means a second onDestroy call will not unregister
	    // again.
	    if(mRegister){
	    	mRegister = false;
	    	BleEventBus.getInstance().unregister (this);
	    }
    }

	@Override
	@Subscribe
	public void onDescriptorWrite (DescriptorWriteEvent _event)
	{
		CLog.e (TAG, "  file set oncontrol************onDescriptorWrite" + _event.getmGatt ());
		// With a null connection nothing is stored or posted, so this path sends no command.
		if (_event.getmGatt () != null)
		{
			// The connection and write characteristic must be stored before the start-pair event
			// is posted, because the handler of that event writes through mBaoGatt.
			setGatt (_event.getmGatt ());
			mWriteChar = getWriteChar ();
			CLog.e (TAG, "  file set oncontrol****" + mWriteChar);
			ControlEvent.postToUI (ControlEvent.EVENT_DESCRIPTORWRITE_START_PAIR);
		}
	}



	@Subscribe
	public void onControl (ControlEvent _event)
	{
		int code = _event.getmEvents ();
		CLog.e (TAG, "  _event:" + code);
		// All three handled codes lead to the same send; any other code is ignored.
		switch (code)
		{
			case ControlEvent.EVENT_RETURN_SEND_UUID_MESSAGE_IS_SUCC:
				sendCommandToDevice ();
				break;
			case ControlEvent.EVENT_DESCRIPTORWRITE_START_PAIR:
				sendCommandToDevice ();
				break;

			case ControlEvent.EVENT_SEND_GOON_PERIOD_DATA:
				sendCommandToDevice ();
				break;
		}
	}

	private void sendCommandToDevice(){
		// The result is null when the current request type matches none of the known cases.
		byte[] message = sendRequestByteArray ();
		if (null != message)
		{
			whenConnectedThenSendBaseMessage (mBaoGatt, message);
		}
		else
		{
			CLog.d (TAG, "蓝牙连接成功 开始发送请求实时数据命令 message is null");
			// With nothing to send the service ends itself instead of staying idle.
			stopSelf();
		}
	}


	@Override
	protected byte[] what_Message_Need_Send ()
	{
		// Gives the base class the same bytes that sendCommandToDevice would build for the current
		// request.
		return sendRequestByteArray();
	}

	// 处理-发送
	private synchronized byte[] sendRequestByteArray ()
	{
		// The three application values are read fresh on each call, so changing the request type
		// before posting an event selects the next command.
		byte[] send = null;
		int _commandType = BaoPlusApplication.getInstance ().getmRequestSenserDataType ();
		String _content = BaoPlusApplication.getInstance ().getmSenserDataContent ();
		int _wifiIndex = BaoPlusApplication.getInstance ().getmWifiIndex ();
		CLog.d (TAG, "  _commandType:" + _commandType + "  _content:" + _content);
		switch (_commandType)
		{

			case 61: //开始获取蓝牙版本
				CLog.d (TAG, "发送 请求蓝牙版本命令:"+_wifiIndex);
				send = BleMessage.Command_Ck3_One ((byte) 61);
				break;
			case 40: //开始扫描wifi列表
				CLog.d (TAG, "发送开始扫描wifi列表命令:"+_wifiIndex);
				send = BleMessage.Command_Ck3_One ((byte) 40);
				break;
			case 41: //请求wifi列表
				CLog.d (TAG, "发送请求wifi列表命令:"+_wifiIndex);
				send = BleMessage.Command_Ck3_Two ((byte) 41,_wifiIndex);
				break; 
			case 42: //请求某个wifi 名称
				CLog.d (TAG, "发送请求wifi ssid命令:"+_wifiIndex);
				int wifi_index = _wifiIndex;
				// The content must be a decimal number; for example, "3" becomes index byte 3.
				int requestIndex = Integer.parseInt (_content);
				send = BleMessage.Command_Ck3_Get_SSID_OR_PLACEID ((byte) 42, wifi_index,(byte) requestIndex);
				break;
			case 25: //开始读取当前wifi设置状态
				CLog.d (TAG, "发送开始读取当前wifi设置状态命令:19");
				send = BleMessage.Command_Ck3_One ((byte) 25);
				break;
			case 65:
				send = BleMessage.Command_Ck3_One ((byte) 65);
				break;
			case 47: // 开启供电
				int mode = Integer.parseInt (_content);
				CLog.d (TAG, "发送开启供电命令:"+mode);
				send = BleMessage.Command_Ck3_Two((byte) 47,mode);
				break;
			case 81:
                send = BleMessage.Command_Ck3_One((byte) 81);
                break;
			case 46: // 激活wifi
				 int wifi_Socket = _wifiIndex;
				 CLog.d (TAG, "发送 激活wifi命令:"+wifi_Socket);
				 send = BleMessage.Command_Ck3_Two((byte) 46,wifi_Socket);
				 break;
			case -9:
				// The fixed second argument 2 is sent with this type.
				send = BleMessage.Command_Ck3_Two((byte) -9,2);
				break;
			case 43: // 开始读取已设置的wifi命令
				CLog.d (TAG, "发送开始读取已设置的wifi命令:");
				send = BleMessage.Command_Ck3_One((byte) 43);
				break;

			case 44: // 发送读取Wifi 的ssid命令
				CLog.d (TAG, "发送读取Wifi 的ssid命令:2C");
				int _wifi_Index = _wifiIndex;
				byte id =(byte)Integer.parseInt (_content);
				send = BleMessage.Command_Ck3_Get_SSID_OR_PLACEID((byte) 44,_wifi_Index,id);
				break;
			case 45: // 设置wifi结束命令
				CLog.d (TAG, "发送 设置wifi结束命令:");
				send = BleMessage.Command_Ck3_One((byte) 45);
				break;
			case 36: // 开始读取wifi状态命令
				CLog.d (TAG, "发送开始读取wifi状态命令 :24");
				send = BleMessage.Command_Ck3_One((byte) 36);
				break;
			case 38: // 开始读取usb 状态命令
				CLog.d (TAG, "发送开始读取usb 状态命令:26");
				send = BleMessage.Command_Ck3_One((byte) 38);
				break;
			case 23: // 设置wifi ssid命令
				CLog.d (TAG, "发送设置wifi SSid命令:17");
				// The length passed is the byte count from the platform default charset, so "ab"
				// gives 2, while multi-byte characters count more than once.
				send = BleMessage.Command_Ck3_Wifi_Set((byte) 23, _content.getBytes ().length, _content.getBytes());
				break;
			case 24: // 设置wifi pwd命令
				CLog.d (TAG, "发送设置wifi pwd命令:18  _content:"+_content);
				send = BleMessage.Command_Ck3_Wifi_Set((byte) 24, _content.getBytes ().length, _content.getBytes());
				break;
			case 33: // 设置wifi Url
				CLog.d (TAG, "发送设置Url 命令 :21  _content:"+_content);
				send = BleMessage.Command_Ck3_Wifi_Set((byte) 33, _content.getBytes ().length, _content.getBytes());
				break;
			case 34: // 设置wifi placeId
				CLog.d (TAG, "发送设置placeID 命令 :22");
				send = BleMessage.Command_Ck3_Wifi_Set((byte) 34, _content.getBytes ().length, _content.getBytes());
				break;
			case 39: // 设置wifi mac地址命令
				CLog.d (TAG, "发送设置wifi mac命令:27  _content:"+_content);
				// The content is treated as a hex string and converted to raw bytes before it is
				// framed.
				send = BleMessage.Command_Ck3_Set_Wifi_Mac(CHexConver.HexString2Bytes2 (_content));
				break;
			case 80: // 读取或者设置蜂鸣器，参数以";"分隔
				CLog.d (TAG, "发送读取或者设置蜂鸣器:"+_content);
				// Options are separated by semicolons, so "1;0" becomes the int array [1, 0].
				String[] options = _content.split (";");
				int[] optionMode= new int[options.length];
				for (int i = 0; i < optionMode.length; i++)
				{
					optionMode[i] = Integer.parseInt (options[i]);
				}
				send = BleMessage.Command_Ck3_More((byte) 80,optionMode);
				break;
			case 35: // 读取设备的place id
				CLog.d (TAG, "发送读取设备的place id命令:23 _content:"+_content);
				// The parsed number is narrowed to a byte, so 300 is sent as 44.
				send = BleMessage.Command_Ck3_Get_SSID_OR_PLACEID((byte) 35,_wifiIndex,(byte) Integer.parseInt (_content));
				break;
		}
		return send;
	}


	@Subscribe
    public void onDiscoveredDevice (DiscoveredDevicesEvent _event)
	{
		disposeDiscoveredDeviceEvent (_event);
	}

	@Subscribe
    public void onScanning (ScanningEvent _event)
	{
		disposeScanningEvent (_event);
	}

	@Subscribe
    public void onServiceDiscovered (ServiceDiscoveredEvent _event)
	{
		disposeServiceDiscovered (_event);
    }


	@Subscribe
    public void onCharacteristicChanged (CharacteristicChangedEvent event)
	{
		// The write characteristic is fetched again on each change event before the base class
		// handles the event.
		mWriteChar =getWriteChar ();
		whenScanThenConnectedDisposeBaseEvent (event, mWriteChar);
		
	}

	/**
	 * This service has no extra work to do when the base class calls end.
	 */
	@Override
    public void end ()
    {
    }

}
