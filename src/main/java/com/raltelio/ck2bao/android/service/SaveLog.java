package com.raltelio.ck2bao.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Client side of the remote log-saving service (AIDL form). The app only wraps the binder; it
 * calls no method on it.
 */
public interface SaveLog extends IInterface {

	public static abstract class Stub extends Binder implements SaveLog {

		public static SaveLog asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return new Proxy(obj);
		}

		private static class Proxy implements SaveLog {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}
		}
	}
}
