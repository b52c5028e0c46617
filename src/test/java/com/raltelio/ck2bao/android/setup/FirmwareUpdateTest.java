/*
 * Checks the BLE firmware update screen against a monitor that reports its firmware versions. A
 * local HTTP server hands out a fixed 256-byte image. firmware.json, written into the
 * avoscloud.data directory, names the latest versions, the image CRC and the server URL. When the
 * listed BLE version equals the monitor's, the screen reports it is current, and starting an
 * update fails the file check because nothing was downloaded. With a higher listed version a
 * dialog offers the update, and accepting it writes exactly the served image to the monitor.
 */
package com.raltelio.ck2bao.android.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.updateble.ActivityUpdateBle;
import com.raltelio.ck2bao.android.activity.updateble.BluetoothLeService;
import com.raltelio.ck2bao.standin.AirMonitor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(FreshApp.class)
public class FirmwareUpdateTest
{
	/**
	 * Set by serve and stopped in tearDown; stays null when a test never serves an image.
	 */
	private HttpServer mServer;

	@After
	public void tearDown()
	{
		System.clearProperty("avoscloud.data");
		if (mServer != null)
		{
			// A delay of 0 stops the server without waiting for open exchanges to finish.
			mServer.stop(0);
		}
	}

	@Test
	public void aNewerImageIsWrittenToTheMonitorAndTheSameVersionIsLeftAlone() throws Exception
	{
		Given.loggedIn("13900000004", "secret4");
		AirMonitor monitor = Given.boundMonitor(3, "CG3A0008");
		// The first value matches the first bleFwVer written below, 0x0102 = 258; the second
		// matches wifiFwVer 256 = 0x0100.
		monitor.setVersions(0x0102, 0x0100);
		monitor.addNetwork("home", "homepass1", "11:22:33:44:55:01", 3, 4);
		monitor.addStoredWifi("home", "homepass1", "place1");
		// an image of 16 blocks: crc0 0x1234, length 64 words
		byte[] image = new byte[256];
		for (int i = 0; i < image.length; i++)
		{
			image[i] = (byte) i;
		}
		// Bytes 0 and 1 form little-endian 0x1234 = 4660, the bleFwImageCrc in firmware.json.
		// Bytes 6 and 7 give 64, and 64 words of 4 bytes are the image's 256 bytes, which is 16
		// blocks of 16 bytes.
		image[0] = 0x34;
		image[1] = 0x12;
		image[6] = 64;
		image[7] = 0;
		String url = serve(image);
		File data = Files.createTempDirectory("firmware").toFile();
		System.setProperty("avoscloud.data", data.getPath());
		// Runs AsyncTask work inline on the calling thread, so downloads and checks finish inside
		// the waits below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Phone phone = new Phone(BluetoothLeService.class);

		// Same version as the monitor: the screen must end its status text with
		// str_already_new_version.
		firmware(data, 0x0102, url);
		ActivityUpdateBle same = phone.start(ActivityUpdateBle.class, null);
		String latest = same.getString(R.string.str_already_new_version);
		phone.until(() -> ((TextView) same.findViewById(R.id.tv_show_update_status)).getText().toString().endsWith(latest));
		// nothing was downloaded, so starting the update finds no image to check
		same.findViewById(R.id.start_update_firmware).performClick();
		phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(same.getString(R.string.str_file_check_failed),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ck3_dialog_title)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		same.findViewById(R.id.id_ibt_go_back).performClick();

		// 0x0103 = 259 is above the monitor's 0x0102, so the screen opens the update dialog
		// without a tap; its right button accepts.
		firmware(data, 0x0103, url);
		phone.start(ActivityUpdateBle.class, null);
		phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ck3_dialog_right).performClick();
		phone.until(() -> monitor.getFirmwareImage() != null);
		// The monitor must hold byte for byte what the server sent, and the last dialog's prompt
		// must read str_update_over.
		assertArrayEquals(image, monitor.getFirmwareImage());
		assertEquals(same.getString(R.string.str_update_over),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ck3_dialog_prompt)).getText().toString());
	}

	private static void firmware(File dir, int bleVersion, String url) throws IOException
	{
		// The CRC 4660 must agree with image bytes 0 and 1; the URL is the one serve returned.
		String json = "[{\"wifiFwVer\": 256, \"bleFwVer\": " + bleVersion + ", \"bleFwImageCrc\": 4660, \"bleFwImageUrl\": \"" + url + "\"}]";
		Files.write(new File(dir, "firmware.json").toPath(), json.getBytes("UTF-8"));
	}

	/** The file server the replacement's firmware data names: this machine. */
	private String serve(final byte[] image) throws IOException
	{
		// Port 0 lets the system pick a free port and backlog 0 uses the default; the returned URL
		// reads the chosen port back.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				// Every request, whatever its path, gets a 200 with the whole image and a known
				// length.
				exchange.sendResponseHeaders(200, image.length);
				exchange.getResponseBody().write(image);
				exchange.close();
			}
		});
		mServer.start();
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/ble.bin";
	}
}
