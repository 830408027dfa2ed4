/*
 * Stand-in for xUtils 3's query builder (org.xutils, not served by the registry): where/and
 * conditions with their values bound as SQL parameters.
 */
package org.xutils.db;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class Selector<T> {
    private final DbManagerImpl db;
    private final Class<T> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    Selector(DbManagerImpl db, Class<T> entityType) {
        this.db = db;
        this.entityType = entityType;
    }

    public Selector<T> where(String columnName, String op, Object value) {
        where.setLength(0);
        args.clear();
        return and(columnName, op, value);
    }

    public Selector<T> and(String columnName, String op, Object value) {
        // This stub's and() also starts a clause without a prior where(); xUtils's and() only adds
        // to the builder that where() creates.
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('"').append(columnName).append("\" ").append(op).append(" ?");
        args.add(value);
        return this;
    }

    public T findFirst() throws DbException {
        List<T> all = db.query(entityType, where.toString(), args, 1);
        return all == null || all.isEmpty() ? null : all.get(0);
    }

    public List<T> findAll() throws DbException {
        return db.query(entityType, where.toString(), args, 0);
    }
}
