/*
 * Keeps at most one Android wake lock per instance, created on demand from PowerManager and tagged
 * with this class's canonical name. Both acquire methods do nothing while a lock is stored, so
 * releaseWakeLock must run before a fresh lock can be taken. The two-argument form passes delay as
 * a timeout in milliseconds, while the one-argument form holds the lock until it is released.
 */
package com.raltelio.ck2bao.android.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.welsavik.health.util.CLog;

public class Wake {
    private String TAG = "wake";
    private Context mContext;
    private PowerManager.WakeLock wakeLock;

    public Wake(Context context) {
        this.wakeLock = null;
        this.mContext = context;
    }

    public void acquireWakeLock(int flags, long delay) {
        if (this.wakeLock == null) {
            Log.d(this.TAG, "Acquiring wake lock");
            PowerManager pm = (PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE);
            this.wakeLock = pm.newWakeLock(flags, getClass().getCanonicalName());
            this.wakeLock.acquire(delay);
        }
    }

    public void releaseWakeLock() {
        if (this.wakeLock != null) {
            Log.d(this.TAG, "Releasing wake lock");
            // A timed lock may already have expired, and releasing a reference-counted lock that
            // is no longer held throws, so the check avoids that case.
            if (this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
            this.wakeLock = null;
        }
    }

    public void acquireWakeLock(int flags) {
        if (this.wakeLock == null) {
            CLog.d(this.TAG, "Acquiring wake lock");
            PowerManager pm = (PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE);
            this.wakeLock = pm.newWakeLock(flags, getClass().getCanonicalName());
            this.wakeLock.acquire();
        }
    }
}
