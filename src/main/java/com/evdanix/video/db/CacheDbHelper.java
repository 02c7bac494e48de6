package com.evdanix.video.db;

import android.content.ContentValues;
import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The video module's catalogue and cache database "videodata", one table per bean class. A failed
 * statement is logged; queries then return an empty list.
 */
public class CacheDbHelper {
	private static CacheDbHelper instance;
	private DbUtils dbUtils;
	private Context dbContext;

	public static synchronized CacheDbHelper getInstance() {
		if (instance == null) {
			instance = new CacheDbHelper();
		}
		return instance;
	}

	/** Opened once per application. */
	synchronized DbUtils db(Context context) {
		Context app = context.getApplicationContext();
		if (dbUtils == null || dbContext != app) {
			dbUtils = DbUtils.create(app, "videodata", 1, null);
			dbContext = app;
		}
		return dbUtils;
	}

	public <T> List<T> queryByField(Class<T> cls, String field, Object value, Context context) {
		return query(Selector.from(cls).where(field, "=", value), context);
	}

	public <T> List<T> queryByFieldOrdered(Class<T> cls, String field, Object value, String orderColumn, Context context, boolean ascending) {
		return query(Selector.from(cls).where(field, "=", value).orderBy(orderColumn, !ascending), context);
	}

	<T> List<T> query(Selector selector, Context context) {
		try {
			return db(context).findAll(selector);
		} catch (DbException e) {
			Log.e("CacheDbHelper", "query " + e);
			return new ArrayList<T>();
		}
	}

	/** Inserts or replaces by id; an id of 0 is assigned by the database. */
	public void saveOrUpdate(Object entity, Context context) {
		try {
			db(context).saveOrUpdate(entity);
		} catch (DbException e) {
			Log.e("CacheDbHelper", "saveOrUpdate " + e);
		}
	}

	public void delete(Object entity, Context context) {
		try {
			db(context).delete(entity);
		} catch (DbException e) {
			Log.e("CacheDbHelper", "delete " + e);
		}
	}

	/** Writes the given columns to the rows whose field equals value. */
	public void updateByField(Class<?> cls, ContentValues values, String field, Object value, Context context) {
		try {
			DbUtils db = db(context);
			db.createTableIfNotExist(cls);
			db.getDatabase().update(TableUtils.getTableName(cls), values, field + "=?", new String[]{String.valueOf(value)});
		} catch (DbException e) {
			Log.e("CacheDbHelper", "updateByField " + e);
		}
	}
}
