/* Replacement of xUtils' TableUtils: how an entity class maps to a table. */
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class TableUtils {

	/** The class name with '.' and '$' as '_'. */
	public static String getTableName(Class<?> cls) {
		return cls.getName().replace('.', '_').replace('$', '_');
	}

	/** The stored fields of the class and its superclasses (non-static, non-transient, with a column type), accessible. */
	public static List<Field> getColumns(Class<?> cls) {
		List<Field> columns = new ArrayList<Field>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int modifiers = f.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
						&& getColumnType(f.getType()) != null) {
					f.setAccessible(true);
					columns.add(f);
				}
			}
		}
		return columns;
	}

	/** The column type of a field type, or null when such fields are not stored. */
	public static ColumnDbType getColumnType(Class<?> type) {
		ColumnConverter<?> converter = ColumnConverterFactory.getColumnConverter(type);
		if (converter != null) {
			return converter.getColumnDbType();
		} else if (type == String.class) {
			return ColumnDbType.TEXT;
		} else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return ColumnDbType.INTEGER;
		}
		return null;
	}
}
