/*
 * Stand-in for Sugar ORM's early SugarRecord (made with a Context; the versions served today
 * are not): each record class is a table named after the class, with an id key and a TEXT
 * column per String field, in the database SugarAppNoIncrediLib opens.
 */
package com.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class SugarRecord<T> {

	protected Long id = null;

	/** Records are made with the app's context; this replacement needs none of its own. */
	public SugarRecord(Context context) {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(getClass())) {
				values.put(field.getName(), (String) field.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String table = table(getClass());
		if (id == null) {
			id = SugarAppNoIncrediLib.database.insertOrThrow(table, null, values);
		} else {
			values.put("id", id);
			SugarAppNoIncrediLib.database.replaceOrThrow(table, null, values);
		}
	}

	public void delete() {
		SugarAppNoIncrediLib.database.delete(table(getClass()), "id=?", new String[] { String.valueOf(id) });
	}

	public static <T extends SugarRecord<?>> List<T> listAll(Class<T> type) {
		return find(type, null);
	}

	public static <T extends SugarRecord<?>> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
		List<T> records = new ArrayList<T>();
		Cursor cursor = SugarAppNoIncrediLib.database.query(table(type), null, whereClause, whereArgs, null, null, null);
		try {
			while (cursor.moveToNext()) {
				T record = type.getConstructor(Context.class).newInstance(SugarAppNoIncrediLib.application);
				record.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
				for (Field field : columns(type)) {
					field.set(record, cursor.getString(cursor.getColumnIndexOrThrow(field.getName())));
				}
				records.add(record);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return records;
	}

	private static String table(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getSimpleName() + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(type)) {
			sql.append(", ").append(field.getName()).append(" TEXT");
		}
		SugarAppNoIncrediLib.database.execSQL(sql.append(")").toString());
		return type.getSimpleName();
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
