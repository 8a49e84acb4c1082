/*
 * Builds a where clause string and its parameter list side by side, one "?" per non-null value,
 * for DbUtils' queries, counts and deletes.
 */
package com.landaRen.support.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A where clause of conditions "column op value", joined by and / or; the values are parameters. */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return b().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return append("OR", column, op, value);
    }

    private WhereBuilder append(String join, String column, String op, Object value) {
        // The join word goes only between conditions, and none are grouped:
        // b("a","=",1).or("b","=",2).and("c","=",3) reads as a OR (b AND c), since SQL binds AND
        // tighter.
        if (sql.length() > 0) {
            sql.append(' ').append(join).append(' ');
        }
        // A null value needs IS: "=" gives IS NULL, any other op gives IS NOT NULL, and no
        // argument is added.
        if (value == null) {
            sql.append('"').append(column).append("\" IS ").append("=".equals(op) ? "NULL" : "NOT NULL");
        } else {
            sql.append('"').append(column).append("\" ").append(op).append(" ?");
            // Booleans become "1" or "0", matching how DbUtils stores them.
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    /** The clause, or null when it has no condition. */
    public String getSql() {
        return sql.length() == 0 ? null : sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
