/* Replacement of xUtils' ColumnConverterFactory: the converters registered per field type. */
package com.lidroid.xutils.db.converter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ColumnConverterFactory {

	private static final Map<Class<?>, ColumnConverter<?>> CONVERTERS = new ConcurrentHashMap<Class<?>, ColumnConverter<?>>();

	public static void registerColumnConverter(Class<?> type, ColumnConverter<?> converter) {
		CONVERTERS.put(type, converter);
	}

	/** The converter registered for the type, or null. */
	public static ColumnConverter<?> getColumnConverter(Class<?> type) {
		return CONVERTERS.get(type);
	}

	/** The value as a column holds it: through its type's converter, booleans as 1/0. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object toColumnValue(Object value) {
		ColumnConverter converter = value == null ? null : CONVERTERS.get(value.getClass());
		if (converter != null) {
			return converter.fieldValue2ColumnValue(value);
		}
		return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
	}
}
