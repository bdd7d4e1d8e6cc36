/*
 * Turns a picked file Uri into a filesystem path: file Uris return their path directly, and other
 * Uris are queried for the media DATA column.
 */
package com.renrora.bigfileappj06;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** 파일 선택 결과 Uri 의 실제 파일 경로. */
public class FileUtils {
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		// Returns null when the resolver gives no cursor or no rows; the cursor is closed in every
		// case.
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
