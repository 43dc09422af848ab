// Replacement for xUtils 2 (not served by any registry): a query on the table of one bean class.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	public final Class<?> entityType;
	public WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}
}
