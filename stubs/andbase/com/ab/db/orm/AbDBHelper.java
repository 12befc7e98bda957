// Stand-in for the AndBase library (com.ab.*), which no registry serves: written from this app's callers.
package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Opens a database holding one table per entity class: the table is named after the class's
 * simple name and has a column per instance field; the field id is the primary key. On upgrade
 * the tables are dropped and created again.
 */
public class AbDBHelper extends SQLiteOpenHelper {

	private final Class<?>[] entityClasses;

	public AbDBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion, Class<?>[] entityClasses) {
		super(context, dbName, factory, dbVersion);
		this.entityClasses = entityClasses.clone();
	}

	/**
	 * The fields stored as columns: non-static, non-transient fields of the class and its
	 * superclasses up to Object (a field hidden by a subclass field of the same name is left out).
	 */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		Set<String> names = new HashSet<String>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic() || !names.add(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : entityClasses) {
			StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(clazz.getSimpleName()).append("\" (");
			String sep = "";
			for (Field field : getColumnFields(clazz)) {
				sql.append(sep).append('"').append(field.getName()).append("\" ");
				sql.append("id".equals(field.getName()) ? "INTEGER PRIMARY KEY" : columnType(field.getType()));
				sep = ", ";
			}
			db.execSQL(sql.append(')').toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : entityClasses) {
			db.execSQL("DROP TABLE IF EXISTS \"" + clazz.getSimpleName() + "\"");
		}
		onCreate(db);
	}

	private static String columnType(Class<?> type) {
		if (type == Integer.class || type == int.class || type == Long.class || type == long.class
				|| type == Boolean.class || type == boolean.class || type == Date.class) {
			return "INTEGER";
		}
		if (type == Float.class || type == float.class || type == Double.class || type == double.class) {
			return "REAL";
		}
		return "TEXT";
	}
}
