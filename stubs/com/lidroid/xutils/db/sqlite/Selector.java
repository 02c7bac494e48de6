/* Replacement of xUtils' Selector: a query on an entity's table, its values bound as parameters. */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

public class Selector {

	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final List<String> args = new ArrayList<String>();
	private String orderBy = "";

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** op: =, == (SQLite reads it as =), !=, <, >, <= or >=. */
	public Selector where(String column, String op, Object value) {
		where.append(where.length() == 0 ? " WHERE \"" : " AND \"").append(column).append("\" ").append(op)
				.append(" ?");
		args.add(String.valueOf(ColumnConverterFactory.toColumnValue(value)));
		return this;
	}

	public Selector and(String column, String op, Object value) {
		return where(column, op, value);
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy = " ORDER BY \"" + column + (desc ? "\" DESC" : "\"");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** SELECT the given columns from the entity's table with these conditions and order. */
	public String toSql(String columns) {
		return "SELECT " + columns + " FROM \"" + TableUtils.getTableName(entityType) + '"' + where + orderBy;
	}

	public String[] getArgs() {
		return args.toArray(new String[0]);
	}
}
