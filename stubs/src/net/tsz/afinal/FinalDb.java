// Stand-in for the project's afinal fork FinalDb: a small ORM that stores annotated beans in SQLite (tables made from the bean's fields on first use).
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

public class FinalDb {

	private static final String TAG = "FinalDb";

	public interface DbUpdateListener {
		void onUpgrade(net.sqlcipher.database.SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase mDb;
	private final boolean mDebug;
	private final Set<String> mCheckedTables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db, boolean debug) {
		mDb = db;
		mDebug = debug;
	}

	public static FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion, final DbUpdateListener listener) {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// The listener is called with no null check here; afinal's FinalDb drops all
				// tables on upgrade when no listener is set.
				listener.onUpgrade(new net.sqlcipher.database.SQLiteDatabase(db), oldVersion, newVersion);
			}
		};
		return new FinalDb(helper.getWritableDatabase(), isDebug);
	}

	public void save(Object entity) {
		String table = table(entity.getClass());
		long rowId = mDb.insert(table, null, values(entity));
		debug("insert into " + table + " -> " + rowId);
		Field id = idField(entity.getClass());
		try {
			// Here every save writes the new row id back into the entity; afinal's save leaves it
			// unset, and only saveBindId sets it.
			if (rowId != -1 && (id.getType() == int.class || id.getType() == Integer.class)) {
				id.set(entity, (int) rowId);
			} else if (rowId != -1 && (id.getType() == long.class || id.getType() == Long.class)) {
				id.set(entity, rowId);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void update(Object entity) {
		String table = table(entity.getClass());
		Field id = idField(entity.getClass());
		String where = column(id) + " = ?";
		debug("update " + table + " where " + where);
		mDb.update(table, values(entity), where, new String[] { String.valueOf(get(id, entity)) });
	}

	public void delete(Object entity) {
		String table = table(entity.getClass());
		Field id = idField(entity.getClass());
		String where = column(id) + " = ?";
		debug("delete from " + table + " where " + where);
		mDb.delete(table, where, new String[] { String.valueOf(get(id, entity)) });
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		String table = table(clazz);
		debug("delete from " + table + " where " + strWhere);
		mDb.delete(table, strWhere, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, "SELECT * FROM " + table(clazz));
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy) {
		return query(clazz, "SELECT * FROM " + table(clazz) + " ORDER BY " + orderBy);
	}

	/** The where text is used as given, including any ORDER BY the caller puts in it. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, "SELECT * FROM " + table(clazz) + " WHERE " + strWhere);
	}

	private <T> List<T> query(Class<T> clazz, String sql) {
		debug(sql);
		List<T> list = new ArrayList<T>();
		Cursor cursor = mDb.rawQuery(sql, null);
		try {
			List<Field> fields = fields(clazz);
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int i = cursor.getColumnIndex(column(f));
					if (i >= 0 && !cursor.isNull(i)) {
						f.set(entity, read(cursor, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object read(Cursor c, int i, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return c.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(i);
		} else if (type == double.class || type == Double.class) {
			return c.getDouble(i);
		} else if (type == float.class || type == Float.class) {
			return c.getFloat(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return c.getInt(i) != 0;
		}
		return c.getString(i);
	}

	/** Every column but a number id, which SQLite assigns. */
	private ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		Field id = idField(entity.getClass());
		for (Field f : fields(entity.getClass())) {
			if (f.equals(id) && f.getType() != String.class) {
				continue;
			}
			Object v = get(f, entity);
			String col = column(f);
			if (v == null) {
				cv.putNull(col);
			} else if (v instanceof Boolean) {
				cv.put(col, (Boolean) v ? 1 : 0);
			} else if (v instanceof Double || v instanceof Float) {
				cv.put(col, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				cv.put(col, ((Number) v).longValue());
			} else {
				cv.put(col, v.toString());
			}
		}
		return cv;
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private String table(Class<?> clazz) {
		String name = clazz.getAnnotation(Table.class).name();
		synchronized (mCheckedTables) {
			if (mCheckedTables.add(name)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
				Field id = idField(clazz);
				sql.append(column(id)).append(id.getType() == String.class ? " TEXT PRIMARY KEY" : " INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Field f : fields(clazz)) {
					if (!f.equals(id)) {
						sql.append(", ").append(column(f));
					}
				}
				sql.append(")");
				debug(sql.toString());
				mDb.execSQL(sql.toString());
			}
		}
		return name;
	}

	/** Instance fields of the types the beans use: String, numbers and booleans. */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			Class<?> t = f.getType();
			if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) {
				continue;
			}
			if (t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
					|| t == double.class || t == Double.class || t == float.class || t == Float.class
					|| t == boolean.class || t == Boolean.class) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field idField(Class<?> clazz) {
		for (Field f : fields(clazz)) {
			if (f.getAnnotation(Id.class) != null) {
				return f;
			}
		}
		for (Field f : fields(clazz)) {
			if (f.getName().equals("id") || f.getName().equals("_id")) {
				return f;
			}
		}
		throw new IllegalArgumentException(clazz + " has no id field");
	}

	private static String column(Field f) {
		Id id = f.getAnnotation(Id.class);
		if (id != null) {
			return id.column();
		}
		Property p = f.getAnnotation(Property.class);
		return p != null ? p.column() : f.getName();
	}

	private void debug(String msg) {
		if (mDebug) {
			Log.d(TAG, msg);
		}
	}
}
