package com.raltelio.ck2bao.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File path of a picked image.
 */
public class FileOperate {

	/**
	 * Works for file Uris, media content Uris and media documents; gives null when the path is
	 * not known.
	 */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Uri queryUri = uri;
		String selection = null;
		String[] selectionArgs = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// A media document id looks like "image:42".
			queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = MediaStore.Images.Media._ID + "=?";
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if (split.length < 2) {
				return null;
			}
			selectionArgs = new String[] { split[1] };
		}
		Cursor cursor = context.getContentResolver().query(queryUri,
				new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
