/* Replacement of xUtils' DbUtils: entities kept in a SQLite table per class (see TableUtils), keyed by their "id" field. */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	/** Called while opening a database whose stored version is older than the one asked for. */
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private SQLiteDatabase database;

	public static DbUtils create(Context context, String dbName, int dbVersion,
			final DbUpgradeListener listener) {
		final DbUtils db = new DbUtils();
		db.database = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase database) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
				// With no listener a version change keeps the existing tables here, unlike xUtils,
				// which drops them; and because this goes through SQLiteOpenHelper, a version
				// lower than the stored one throws instead of reaching the listener.
				if (listener != null) {
					// execNonQuery must reach the database being upgraded
					db.database = database;
					listener.onUpgrade(db, oldVersion, newVersion);
				}
			}
		}.getWritableDatabase();
		return db;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			database.execSQL(sql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Every operation calls this first, so tables are made on first use. */
	public void createTableIfNotExist(Class<?> cls) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(TableUtils.getTableName(cls)).append("\" (");
		for (Field f : TableUtils.getColumns(cls)) {
			sql.append('"').append(f.getName()).append("\" ").append(TableUtils.getColumnType(f.getType()));
			sql.append("id".equals(f.getName()) ? " PRIMARY KEY AUTOINCREMENT," : ",");
		}
		sql.setCharAt(sql.length() - 1, ')');
		execNonQuery(sql.toString());
	}

	/** The matching rows as entities; an empty list when none match. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> cls = selector.getEntityType();
		// The table is created here, so a class that was never saved gives an empty list, where
		// xUtils returns null when the table does not exist.
		createTableIfNotExist(cls);
		List<T> list = new ArrayList<T>();
		try (Cursor cursor = database.rawQuery(selector.toSql("*"), selector.getArgs())) {
			List<Field> columns = TableUtils.getColumns(cls);
			Constructor<?> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field f : columns) {
					int i = cursor.getColumnIndex(f.getName());
					if (i >= 0 && !cursor.isNull(i)) {
						f.set(entity, read(cursor, i, f.getType()));
					}
				}
				list.add((T) entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	public long count(Selector selector) throws DbException {
		createTableIfNotExist(selector.getEntityType());
		try {
			return DatabaseUtils.longForQuery(database, selector.toSql("COUNT(*)"), selector.getArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Inserts the entity, or replaces the row with its id; an id of 0 inserts as saveBindingId does. */
	public void saveOrUpdate(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		try {
			if (((Number) idField(entity.getClass()).get(entity)).longValue() == 0) {
				saveBindingId(entity);
				return;
			}
			database.replaceOrThrow(TableUtils.getTableName(entity.getClass()), null, values(entity));
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		database.beginTransaction();
		try {
			for (Object entity : entities) {
				saveOrUpdate(entity);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/** Inserts the entity; an id of 0 is replaced by the new row's id, written back to the entity. */
	public boolean saveBindingId(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		try {
			Field id = idField(entity.getClass());
			ContentValues values = values(entity);
			boolean bind = ((Number) id.get(entity)).longValue() == 0;
			if (bind) {
				values.remove("id");
			}
			long rowId = database.insertOrThrow(TableUtils.getTableName(entity.getClass()), null, values);
			if (bind) {
				id.set(entity, id.getType() == long.class ? (Object) rowId : (Object) (int) rowId);
			}
			return true;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Deletes the row with the entity's id. */
	public void delete(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		try {
			database.delete(TableUtils.getTableName(entity.getClass()), "\"id\" = ?",
					new String[] { String.valueOf(idField(entity.getClass()).get(entity)) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private static Field idField(Class<?> cls) {
		for (Field f : TableUtils.getColumns(cls)) {
			if ("id".equals(f.getName())) {
				return f;
			}
		}
		throw new IllegalArgumentException("no id field in " + cls);
	}

	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field f : TableUtils.getColumns(entity.getClass())) {
			values.putObject(f.getName(), ColumnConverterFactory.toColumnValue(f.get(entity)));
		}
		return values;
	}

	private static Object read(Cursor cursor, int i, Class<?> type) {
		ColumnConverter<?> converter = ColumnConverterFactory.getColumnConverter(type);
		if (converter != null) {
			return converter.getFieldValue(cursor, i);
		} else if (type == String.class) {
			return cursor.getString(i);
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(i);
		}
		return cursor.getInt(i) != 0;
	}
}
