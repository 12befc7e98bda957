// Stand-in for the AndBase library (com.ab.*), which no registry serves: written from this app's callers.
package com.ab.db.orm.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ab.db.orm.AbDBHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the rows of one entity class in the table AbDBHelper made for it. Work is
 * done between startReadableDatabase() and closeDatabase().
 */
public class AbDBDaoImpl<T> {

	private final AbDBHelper dbHelper;
	private final Class<T> clazz;
	private final String table;
	private final List<Field> fields;
	private final Field idField;
	private SQLiteDatabase db;

	public AbDBDaoImpl(AbDBHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.table = clazz.getSimpleName();
		this.fields = AbDBHelper.getColumnFields(clazz);
		Field id = null;
		for (Field field : fields) {
			if ("id".equals(field.getName())) {
				id = field;
			}
		}
		this.idField = id;
	}

	/** Opens the database; callers write as well as read, so it is the writable one. */
	public void startReadableDatabase() {
		db = dbHelper.getWritableDatabase();
	}

	public void closeDatabase() {
		dbHelper.close();
		db = null;
	}

	/** Rows as new T instances; a column that is null or not selected leaves its field unset. */
	public List<T> queryList(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = database().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				T entity = newEntity();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						set(field, entity, columnValue(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Inserts the entity. An id already set on it is kept; otherwise the database gives one and it
	 * is written into the entity. Returns the row id, or -1 when the insert failed.
	 */
	public long insert(T entity) {
		ContentValues values = toValues(entity);
		Object id = idField == null ? null : get(idField, entity);
		if (id == null || (idField.getType().isPrimitive() && ((Number) id).longValue() == 0)) {
			values.remove("id");
		}
		long rowId = database().insert(table, null, values);
		if (rowId != -1 && idField != null && !values.containsKey("id")) {
			Class<?> type = idField.getType();
			set(idField, entity, type == Long.class || type == long.class ? (Object) rowId : (Object) (int) rowId);
		}
		return rowId;
	}

	/** Writes every field of the entity into the row with its id; returns the rows changed. */
	public long update(T entity) {
		Object id = idField == null ? null : get(idField, entity);
		if (id == null) {
			throw new IllegalArgumentException(table + " has no id to update by");
		}
		ContentValues values = toValues(entity);
		values.remove("id");
		return database().update(table, values, "id=?", new String[] {String.valueOf(id)});
	}

	/** Deletes the row with the id; returns the rows deleted. */
	public long delete(int id) {
		return database().delete(table, "id=?", new String[] {String.valueOf(id)});
	}

	/** Deletes every row; returns the rows deleted. */
	public long deleteAll() {
		return database().delete(table, "1", null);
	}

	private SQLiteDatabase database() {
		if (db == null || !db.isOpen()) {
			throw new IllegalStateException("call startReadableDatabase() first");
		}
		return db;
	}

	private T newEntity() {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(clazz.getName() + " needs a no-arg constructor", e);
		}
	}

	private ContentValues toValues(T entity) {
		ContentValues values = new ContentValues();
		for (Field field : fields) {
			String key = field.getName();
			Object value = get(field, entity);
			if (value == null) {
				values.putNull(key);
			} else if (value instanceof Integer || value instanceof Long) {
				values.put(key, ((Number) value).longValue());
			} else if (value instanceof Float || value instanceof Double) {
				values.put(key, ((Number) value).doubleValue());
			} else if (value instanceof Boolean) {
				values.put(key, (Boolean) value ? 1 : 0);
			} else if (value instanceof Date) {
				values.put(key, ((Date) value).getTime());
			} else if (value instanceof String) {
				values.put(key, (String) value);
			} else {
				throw new IllegalStateException("unsupported column type " + field.getType().getName() + " of " + table + "." + key);
			}
		}
		return values;
	}

	private Object columnValue(Cursor cursor, int index, Class<?> type) {
		if (type == Integer.class || type == int.class) {
			return cursor.getInt(index);
		}
		if (type == Long.class || type == long.class) {
			return cursor.getLong(index);
		}
		if (type == Boolean.class || type == boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (type == Float.class || type == float.class) {
			return cursor.getFloat(index);
		}
		if (type == Double.class || type == double.class) {
			return cursor.getDouble(index);
		}
		if (type == Date.class) {
			return new Date(cursor.getLong(index));
		}
		if (type == String.class) {
			return cursor.getString(index);
		}
		throw new IllegalStateException("unsupported column type " + type.getName() + " in " + table);
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Field field, Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
