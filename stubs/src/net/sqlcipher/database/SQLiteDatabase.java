// Stand-in for SQLCipher's SQLiteDatabase: SQLCipher's native libraries don't load here, so this wraps a plain android.database.sqlite database (no encryption; the app sets no key).
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase mDb;

	public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		mDb = db;
	}

	/** Nothing to load: the wrapped database is Android's own SQLite. */
	public static void loadLibs(Context context) {
	}

	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}
}
