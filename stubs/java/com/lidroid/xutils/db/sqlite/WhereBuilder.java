// Stand-in for xUtils 2 WhereBuilder, which no registry serves: builds a WHERE condition of
// "column op ?" terms joined by AND, keeping the values apart for binding.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> bindArgs = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(null, columnName, op, value);
        return builder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append("AND", columnName, op, value);
        return this;
    }

    /** A null value compared with "=" becomes IS NULL, since "= ?" bound to null matches no row. */
    private void append(String conjunction, String columnName, String op, Object value) {
        if (conjunction != null) {
            sql.append(' ').append(conjunction).append(' ');
        }
        sql.append('"').append(columnName).append('"');
        if (value == null && "=".equals(op)) {
            sql.append(" IS NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            bindArgs.add(value);
        }
    }

    /** The condition with one "?" per value of getBindArgs, without the WHERE keyword. */
    public String getSql() {
        return sql.toString();
    }

    public List<Object> getBindArgs() {
        return bindArgs;
    }
}
