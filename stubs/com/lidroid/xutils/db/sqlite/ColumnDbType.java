/* Replacement of xUtils' ColumnDbType: SQLite column types. */
package com.lidroid.xutils.db.sqlite;

public enum ColumnDbType {
	INTEGER, TEXT
}
