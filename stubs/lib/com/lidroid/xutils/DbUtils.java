// Replacement for xUtils 2 (not served by any registry): stores beans in SQLite, a table per class
// and a text column per public field, the @Id field as the key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every column here is TEXT, and findFirst writes the stored strings straight into the fields. So
 * unlike xUtils, which maps columns by field type, only String fields read back here; any other
 * field type fails as a DbException.
 */
public class DbUtils {
	private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** One open database per file, as long as it stays open. */
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils db = OPEN.get(path);
		if (db == null || !db.db.isOpen()) {
			db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			OPEN.put(path, db);
		}
		return db;
	}

	public void save(Object entity) throws DbException {
		try {
			db.insertOrThrow(table(entity.getClass()), null, values(entity, null));
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/**
	 * xUtils updates every column when no column names are given, but here an empty list sets
	 * nothing. Android's update then rejects the empty values, which surfaces as a DbException.
	 */
	public void update(Object entity, WhereBuilder where, String... columns) throws DbException {
		try {
			db.update(table(entity.getClass()), values(entity, Arrays.asList(columns)), where.clause, where.args);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		Cursor c = null;
		try {
			Class<T> type = (Class<T>) selector.entityType;
			c = db.query(table(type), null, selector.where == null ? null : selector.where.clause,
					selector.where == null ? null : selector.where.args, null, null, null, "1");
			if (!c.moveToFirst())
				return null;
			T entity = type.getDeclaredConstructor().newInstance();
			for (Field f : columns(type))
				f.set(entity, c.getString(c.getColumnIndexOrThrow(f.getName())));
			return entity;
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (c != null)
				c.close();
		}
	}

	private String table(Class<?> type) {
		String name = type.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
		List<Field> fields = columns(type);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			sql.append(i > 0 ? ", " : "").append(f.getName()).append(" TEXT");
			if (f.isAnnotationPresent(Id.class))
				sql.append(" PRIMARY KEY");
		}
		db.execSQL(sql.append(')').toString());
		return name;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getFields())
			if (!Modifier.isStatic(f.getModifiers()))
				fields.add(f);
		return fields;
	}

	private static ContentValues values(Object entity, List<String> only) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass()))
				if (only == null || only.contains(f.getName())) {
					Object v = f.get(entity);
					values.put(f.getName(), v == null ? null : String.valueOf(v));
				}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}
}
