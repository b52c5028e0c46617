package com.raltelio.ck2bao.android.upload;

import android.os.Handler;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;
import com.raltelio.ck2bao.android.util.UtilConstants;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Uploads the share card of a measurement as a file named by the measurement id, then records
 * that id as the measurement's picture key. The card is SAVE_FILE_DIRECTORY/<id>, or <id>.jpg
 * when the screen saved it under that name.
 */
public class UploadMeasureData {

	private static UploadMeasureData mInstance = new UploadMeasureData();

	public static UploadMeasureData getInstance() {
		return mInstance;
	}

	public void uploadMeasurePicture(String measureObjectId) {
		upload(measureObjectId, null, null);
	}

	/**
	 * The handler gets 283 with the percent in arg1 while uploading, then 281 on success or 282
	 * with the error text on failure.
	 */
	public void uploadMeasurePicture(String mid, String poiId, Handler handler) {
		upload(mid, poiId, handler);
	}

	private void upload(final String mid, final String poiId, final Handler handler) {
		File card = new File(UtilConstants.SAVE_FILE_DIRECTORY + mid);
		if (!card.exists()) {
			card = new File(UtilConstants.SAVE_FILE_DIRECTORY + mid + ".jpg");
		}
		try {
			AVFile.withAbsoluteLocalPath(mid, card.getPath()).saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					if (handler == null) {
						if (e == null) {
							LeanCloudMeasureResult.getInstance().cloudSaveSharePictureKey(mid);
						}
					} else if (e == null) {
						LeanCloudMeasureResult.getInstance().setmHandler(handler);
						LeanCloudMeasureResult.getInstance().cloudSaveSharePictureKey(mid, poiId);
					} else {
						handler.obtainMessage(UtilConstants.UPLOAD_PICTURE_KEY_POI_FAILED, e.getMessage()).sendToTarget();
					}
				}
			}, new ProgressCallback() {
				@Override
				public void done(Integer percent) {
					if (handler != null) {
						handler.obtainMessage(UtilConstants.UPLOAD_PICTUER_PROCESS, percent, 0).sendToTarget();
					}
				}
			});
		} catch (FileNotFoundException e) {
			if (handler != null) {
				handler.obtainMessage(UtilConstants.UPLOAD_PICTURE_KEY_POI_FAILED, e.getMessage()).sendToTarget();
			}
		}
	}
}
