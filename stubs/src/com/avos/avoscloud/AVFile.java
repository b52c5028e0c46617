// Stand-in for LeanCloud's AVFile: saving copies the file into the replacement's file store (the app's files dir, "avoscloud-files") and keeps a _File row with its name and its file: URL.
package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AVFile {
	private final String mName;
	private final File mLocal;
	private String mUrl;

	private AVFile(String name, File local) {
		mName = name;
		mLocal = local;
	}

	public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalFilePath) throws FileNotFoundException {
		File local = new File(absoluteLocalFilePath);
		if (!local.isFile()) {
			throw new FileNotFoundException(absoluteLocalFilePath);
		}
		return new AVFile(name, local);
	}


	public void saveInBackground(final SaveCallback saveCallback, final ProgressCallback progressCallback) {
		AVException error = null;
		synchronized (CloudFunctions.class) {
		try {
			File stored = new File(new File(AVOSCloud.applicationContext.getFilesDir(), "avoscloud-files"), mName);
			stored.getParentFile().mkdirs();
			Files.copy(mLocal.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
			mUrl = stored.toURI().toString();
			AVObject row = CloudFunctions.first("_File", "name", mName);
			if (row == null) {
				row = new AVObject("_File");
				row.put("name", mName);
			}
			row.put("url", mUrl);
			CloudFunctions.save(row);
		} catch (Exception e) {
			error = new AVException(e.toString());
		}
		}
		final AVException e = error;
		if (e == null) {
			// Progress is reported once, as 100 and only on success, whereas LeanCloud's AVFile
			// reports upload percentages as the upload goes.
			CloudFunctions.post(() -> progressCallback.done(100));
		}
		CloudFunctions.post(() -> saveCallback.done(e));
	}
}
