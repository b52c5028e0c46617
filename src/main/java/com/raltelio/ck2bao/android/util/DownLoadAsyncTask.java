/*
 * Downloads one URL with HTTP GET on a background thread into a named file under a given
 * directory, then reports the result to a Handler. doInBackground streams the response body into
 * the file. On any exception it closes what it opened, sets the failure flag and posts a message
 * with what 100 and arg1 -1. If that flag was never set, onPostExecute posts the same message with
 * arg1 1. Both messages carry the file name in obj.
 */
package com.raltelio.ck2bao.android.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadAsyncTask extends AsyncTask<String, String, String> {

	private String mFileName = "";

	private Handler mHandler;

	// 下载到sd卡的路径
	private String mFilePath = "";

	// 下载失败时不再发送成功消息
	private boolean mDownloadFailed;

	/**
	 * 在sd卡创建一个文件夹
	 * 
	 * @param fileTemp
	 */
	private void checkAndCreateDir(String fileTemp) {
		File file = new File(fileTemp);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 根据filename项目文件夹名
	 * @param handler
	 * @param fileName
	 * @param filePath
	 */
	public DownLoadAsyncTask(Handler handler, String fileName, String filePath) {
		this.mFilePath = filePath;
		this.mFileName = fileName;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... aurl) {
		InputStream is = null;
		FileOutputStream os = null;
		URL url;
		HttpURLConnection con = null;

		try {
			// Only the first argument passed to execute is used as the URL.
			url = new URL(aurl[0]);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.connect();
			int total = con.getContentLength();

			is = con.getInputStream();
			// The directory and any missing parents are created first. An existing file with the
			// same name is overwritten.
			checkAndCreateDir(mFilePath);
			File _File = new File(mFilePath, mFileName);
			os = new FileOutputStream(_File);
			byte[] buffer = new byte[1024 * 1024];

			int read = 0;
			int downloaded = 0;
			while ((read = is.read(buffer)) > 0) {
				downloaded += read;
				// Percent done so far. For example, with total 2,000,000 and 1,048,576 bytes read,
				// 1,048,576 * 100 / 2,000,000 = 52. onProgressUpdate ignores these values.
				publishProgress("" + downloaded * 100 / total);
				os.write(buffer, 0, read);
			}
			is.close();
			os.flush();
			os.close();
		} catch (Exception e) {
			try {
				if (is != null) is.close();
			} catch (Exception ignored) {
			}
			try {
				if (os != null) os.close();
			} catch (Exception ignored) {
			}
			if (con != null) {
				con.disconnect();
			}
			mDownloadFailed = true;
			Message message = new Message();
			message.obj = mFileName;
			message.what = 100;
			message.arg1 = -1;
			// Sent from the worker thread; the Handler delivers it on its own looper.
			mHandler.sendMessage(message);
			e.printStackTrace();
		}
		return null;
	}

	// 下载前调
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(String... progress) {
	}

	// 下载完成会调
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Stops a success message from following the failure message that doInBackground already
		// sent.
		if (mDownloadFailed) {
			return;
		}
		Message message = new Message();
		message.obj = mFileName;
		message.what = 100;
		message.arg1 = 1;
		mHandler.sendMessage(message);
	}
}
