/*
 * Collects, for one class, the conditions and order that DbUtils turns into a query. where and or
 * add to one shared WhereBuilder in call order, and each returns this for chaining.
 */
package com.landaRen.support.db.sqlite;

/** A query of one class's table: its conditions and its order. */
public class Selector {
    private final Class<?> type;
    private final WhereBuilder where = WhereBuilder.b();
    private String orderBy;

    private Selector(Class<?> type) {
        this.type = type;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    public Selector where(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector or(String column, String op, Object value) {
        where.or(column, op, value);
        return this;
    }

    /** Orders by column, the largest first when desc. */
    public Selector orderBy(String column, boolean desc) {
        // A later call replaces the earlier order; with none, getOrderBy is null and the query has
        // no ORDER BY.
        orderBy = '"' + column + '"' + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getType() {
        return type;
    }

    public WhereBuilder getWhere() {
        return where;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
