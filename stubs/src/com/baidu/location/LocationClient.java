// Stand-in for Baidu's location SDK: reports the location set by setLocation (default: baidu-location.properties in stubs/data) once per start, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {

	private static BDLocation sLocation = readDefault();

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	/** The phone's location from now on; null means no fix can be had. */
	public static void setLocation(BDLocation location) {
		sLocation = location;
	}

	private static BDLocation readDefault() {
		try {
			Properties p = new Properties();
			p.load(new InputStreamReader(LocationClient.class.getResourceAsStream("/baidu-location.properties"), "UTF-8"));
			return new BDLocation(Double.parseDouble(p.getProperty("latitude")), Double.parseDouble(p.getProperty("longitude")),
					p.getProperty("addrStr"), p.getProperty("province"), p.getProperty("city"), p.getProperty("district"),
					p.getProperty("street"), p.getProperty("streetNumber"));
		} catch (Exception e) {
			return null;
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Ignored: the scan span and other options change nothing, unlike Baidu's SDK.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	/**
	 * One report per start here, even with a scan span that makes Baidu's SDK report repeatedly.
	 */
	public void start() {
		mStarted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					if (mStarted) {
						listener.onReceiveLocation(sLocation);
					}
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}
}
