package com.raltelio.ck2bao.android.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import com.raltelio.ck2bao.android.util.UtilConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Share helpers: the WeChat app id, share pictures, and the handler through which the share
 * callback screens (WXEntryActivity, SinaShareActivity) report to the screen that shared.
 */
public class Util {

	public static String WxAppID = "YOUR_WX_APP_ID";

	/** Set by each share screen before it shares; what 104 share done, 102 WeChat auth code, 103 auth failed. */
	public static Handler mHandler;

	/** Directory of downloaded share pictures. */
	public static String ALBUM_PATH = UtilConstants.SAVE_FILE_DIRECTORY;

	public static void showNotification(Context context, int durationMs, String text) {
		Toast.makeText(context, text, durationMs >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** Null for no data. */
	public static Bitmap getBitmap(Context context, byte[] data) {
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap getBitmapFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The picture at path scaled to fit width x height, or with crop scaled to cover it and cut to
	 * it around the centre. Null when the file does not decode.
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		Bitmap bm = BitmapFactory.decodeFile(path);
		if (bm == null) {
			return null;
		}
		double sw = width / (double) bm.getWidth();
		double sh = height / (double) bm.getHeight();
		double scale = crop ? Math.max(sw, sh) : Math.min(sw, sh);
		Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max(1, (int) Math.round(bm.getWidth() * scale)),
				Math.max(1, (int) Math.round(bm.getHeight() * scale)), true);
		if (!crop) {
			return scaled;
		}
		int w = Math.min(width, scaled.getWidth());
		int h = Math.min(height, scaled.getHeight());
		return Bitmap.createBitmap(scaled, (scaled.getWidth() - w) / 2, (scaled.getHeight() - h) / 2, w, h);
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * Downloads url into ALBUM_PATH under its last path segment, then sends handler what 100 with
	 * that file name; also when the download fails, so the share goes on without the picture.
	 */
	public static void loadBitmap(Activity activity, String url, final Handler handler) {
		final String fileName = url.substring(url.lastIndexOf('/') + 1);
		new File(ALBUM_PATH).mkdirs();
		new FinalHttp().download(url, ALBUM_PATH + fileName, new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File t) {
				handler.obtainMessage(100, fileName).sendToTarget();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.obtainMessage(100, fileName).sendToTarget();
			}
		}, true);
	}
}
