// Stand-in for the project's afinal fork FinalHttp: downloads a URL to a file on a background thread and reports to an AjaxCallBack on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/** The fork's fourth argument (a resume flag) changes nothing here: the whole file is fetched. */
	public void download(String url, String target, AjaxCallBack<File> callBack, int flag) {
		download(url, target, callBack);
	}

	public void download(String url, String target, AjaxCallBack<File> callBack, boolean isResume) {
		download(url, target, callBack);
	}

	private void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					URLConnection conn = new URL(url).openConnection();
					if (conn instanceof HttpURLConnection) {
						code = ((HttpURLConnection) conn).getResponseCode();
						if (code >= 300) {
							throw new IOException(url + ": " + ((HttpURLConnection) conn).getResponseMessage());
						}
					}
					final File file = new File(target);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
						out.close();
					}
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					final int errorNo = code;
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
