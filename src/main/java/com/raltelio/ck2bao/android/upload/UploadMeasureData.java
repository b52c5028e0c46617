package com.raltelio.ck2bao.android.upload;

import android.os.Handler;

import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;

/**
 * Records the share picture of a measurement in the cloud. The picture is saved as
 * SAVE_FILE_DIRECTORY/<measurement id>.jpg, and its key is the measurement id.
 */
public class UploadMeasureData {

	private static UploadMeasureData mInstance = new UploadMeasureData();

	public static UploadMeasureData getInstance() {
		return mInstance;
	}

	public void uploadMeasurePicture(String measureObjectId) {
		LeanCloudMeasureResult.getInstance().cloudSaveSharePictureKey(measureObjectId);
	}

	/**
	 * The handler gets 281 on success and 282 with the error text on failure.
	 */
	public void uploadMeasurePicture(String mid, String poiId, Handler handler) {
		LeanCloudMeasureResult.getInstance().setmHandler(handler);
		LeanCloudMeasureResult.getInstance().cloudSaveSharePictureKey(mid, poiId);
	}
}
