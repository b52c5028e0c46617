/*
 * Drives the BLE path end to end against an AirMonitor: a scan, a connection through
 * BaoGattService, and two temperature reads. The test instance subscribes itself to BleEventBus.
 * Its four handlers save the latest scan, service-discovery, descriptor-write and
 * characteristic-change events into fields. The test checks those fields after each
 * ShadowLooper.idleMainLooper() call has run the queued callbacks.
 */
package com.raltelio.ck2bao.android.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Message;

import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.model.perioddata.EnvLeveFactoryManager;
import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.model.perioddata.TemperatureModle;
import com.raltelio.ck2bao.standin.AirMonitor;
import com.squareup.otto.Subscribe;
import com.valnobex.android.BleEventAdapter.BleEventAdapter;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.CharacteristicChangedEvent;
import com.valnobex.android.BleEventAdapter.events.DescriptorWriteEvent;
import com.valnobex.android.BleEventAdapter.events.DiscoveredDevicesEvent;
import com.valnobex.android.BleEventAdapter.events.ServiceDiscoveredEvent;
import com.valnobex.android.BleEventAdapter.service.gatt.BaoGattService;
import com.welsavik.health.util.BleMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(FreshApp.class)
public class BleLinkTest
{
	/**
	 * Null until a scan reports a device. JUnit makes a new instance per test, so each test starts
	 * with all four fields unset.
	 */
	private DiscoveredDevicesEvent mFound;
	private boolean mDiscovered;
	private boolean mRegistered;
	private byte[] mReply;

	@Subscribe
	public void onFound(DiscoveredDevicesEvent e)
	{
		mFound = e;
	}

	@Subscribe
	public void onDiscovered(ServiceDiscoveredEvent e)
	{
		mDiscovered = true;
	}

	@Subscribe
	public void onRegistered(DescriptorWriteEvent e)
	{
		mRegistered = true;
	}

	@Subscribe
	public void onChanged(CharacteristicChangedEvent e)
	{
		// Keeps only the raw bytes of the latest notification, so readTemperature must parse them
		// before another request overwrites them.
		mReply = e.getCharacteristic().getValue();
	}

	@Test
	public void scanConnectAndReadTheMonitorsTemperature()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		AirMonitor monitor = new AirMonitor(3, "AA:BB:CC:DD:EE:03", "CG3A0003");
		monitor.setTemperature(25.3f);
		monitor.start();
		// Registration must come before the scan, since an event posted with no matching
		// subscriber never reaches onFound and mFound would stay null.
		BleEventBus.getInstance().register(this);

		BleEventAdapter.getInstance().startScanning(app);
		ShadowLooper.idleMainLooper();
		assertNotNull(mFound);
		assertEquals("AA:BB:CC:DD:EE:03", mFound.getDevice().getAddress());

		BleEventAdapter.getInstance().stopScanning(app);
		BleEventAdapter.getInstance().connectDevice(app, mFound.getDevice(), 1);
		// connectDevice only queues a service start. The test builds BaoGattService from that
		// intent and starts it itself, then idles so that discovery and the descriptor write are
		// delivered.
		Intent start = shadowOf(app).getNextStartedService();
		BaoGattService gatt = Robolectric.buildService(BaoGattService.class, start).create().startCommand(0, 1).get();
		ShadowLooper.idleMainLooper();
		assertTrue(mDiscovered);
		assertTrue(mRegistered);

		assertEquals("25.3", readTemperature(gatt));
		monitor.setTemperature(18.6f);
		assertEquals("18.6", readTemperature(gatt));
		BleEventBus.getInstance().unregister(this);
	}

	/** Writes the temperature request to fff1 and reads the reply as ActivityMeasurementCom3Bao does. */
	private String readTemperature(BaoGattService gatt)
	{
		BluetoothGattCharacteristic write = gatt.getWriteCharacteristics();
		write.setValue(BleMessage.request_once_x_senser_data((byte) 1));
		gatt.getmBluetoothGatt().writeCharacteristic(write);
		ShadowLooper.idleMainLooper();
		// getData turns the stored reply into a Message. Integer division drops the last digit of
		// arg1 before getFactory maps the value to the text the caller compares.
		Message m = EnvLeveFactoryManager.getData(mReply);
		assertEquals(EnvLeveFactoryManager.mTemperatureMsg, m.what);
		return EnvLeveFactoryManager.getFactory(TemperatureModle.class, m.arg1 / 10).mResultValueTem;
	}
}
