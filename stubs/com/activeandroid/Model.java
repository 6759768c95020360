// Stand-in for ActiveAndroid's Model: a row of the table named by @Table, one column per @Column field,
// plus an Id INTEGER PRIMARY KEY; the table is created on first use.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class Model {
	private Long mId;

	public final Long getId() {
		return mId;
	}

	/** Updates this object's row, or inserts it (keeping its Id if it had one); returns the Id. */
	public final Long save() {
		String t = table(getClass());
		ContentValues v = new ContentValues();
		try {
			for (Field f : columns(getClass())) {
				Object o = f.get(this);
				if (o instanceof Boolean) {
					o = (Boolean) o ? 1 : 0;
				}
				v.put(f.getAnnotation(Column.class).name(), o == null ? null : o.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		if (mId == null || ActiveAndroid.sDb.update(t, v, "Id=?", new String[] { mId.toString() }) == 0) {
			if (mId != null) {
				v.put("Id", mId);
			}
			mId = ActiveAndroid.sDb.insertOrThrow(t, null, v);
		}
		return mId;
	}

	public final void delete() {
		if (mId != null) {
			ActiveAndroid.sDb.delete(table(getClass()), "Id=?", new String[] { mId.toString() });
		}
	}

	/** Used by query.From: the rows of type that match where (null for all), read into new objects. */
	public static <T extends Model> ArrayList<T> load(Class<T> type, String where, String[] args, String limit) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = ActiveAndroid.sDb.query(table(type), null, where, args, null, null, "Id", limit);
		try {
			while (c.moveToNext()) {
				T m = type.newInstance();
				((Model) m).mId = c.getLong(c.getColumnIndex("Id"));
				for (Field f : columns(type)) {
					int i = c.getColumnIndex(f.getAnnotation(Column.class).name());
					Class<?> k = f.getType();
					if (c.isNull(i)) {
						if (!k.isPrimitive()) {
							f.set(m, null);
						}
					} else if (k == String.class) {
						f.set(m, c.getString(i));
					} else if (k == int.class || k == Integer.class) {
						f.set(m, c.getInt(i));
					} else if (k == long.class || k == Long.class) {
						f.set(m, c.getLong(i));
					} else if (k == double.class || k == Double.class) {
						f.set(m, c.getDouble(i));
					} else if (k == boolean.class || k == Boolean.class) {
						f.set(m, c.getInt(i) != 0);
					}
				}
				list.add(m);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static ArrayList<Field> columns(Class<?> type) {
		ArrayList<Field> list = new ArrayList<Field>();
		for (Class<?> k = type; k != Model.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	/** Creates the table of type when missing and returns its name. */
	private static String table(Class<?> type) {
		String name = type.getAnnotation(Table.class).name();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
				.append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(type)) {
			Class<?> k = f.getType();
			sql.append(", ").append(f.getAnnotation(Column.class).name()).append(k == String.class ? " TEXT"
					: k == double.class || k == Double.class ? " REAL" : " INTEGER");
		}
		ActiveAndroid.sDb.execSQL(sql.append(')').toString());
		return name;
	}
}
