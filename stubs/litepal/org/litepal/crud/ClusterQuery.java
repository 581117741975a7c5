// Stand-in for LitePal (not served by any registry): a query built by DataSupport.where/order,
// narrowed by limit and offset, run by find.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    String where;
    String[] args;
    String order;
    private int limit = -1;
    private int offset;

    public ClusterQuery limit(int value) {
        limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String range = offset > 0 ? offset + "," + limit : limit >= 0 ? String.valueOf(limit) : null;
        return DataSupport.query(modelClass, where, args, order, range);
    }
}
