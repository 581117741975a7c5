// Stand-in for LitePal (not served by any registry): the base of the models. A model is a row of the
// table named after its class; its fields are the columns (lower-case names), its "id" field the row id.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataSupport {
    /** The row id once saved or found; 0 for a new object. */
    private long baseObjId;

    /**
     * Inserts a new object (with its id when the model's id field is set) or updates the saved one,
     * then stores its lists: values in the list's own table, models by pointing their owner column here.
     */
    public synchronized boolean save() {
        SQLiteDatabase db = Connector.getDatabase();
        db.beginTransaction();
        try {
            saveIn(db);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Log.e("LitePal", "save " + getClass().getSimpleName() + " failed", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private void saveIn(SQLiteDatabase db) throws Exception {
        Class<?> c = getClass();
        String table = c.getSimpleName();
        ContentValues values = new ContentValues();
        Field idField = null;
        List<Field> lists = new ArrayList<>();
        for (Field f : Connector.persistentFields(c)) {
            if (f.getName().equalsIgnoreCase("id")) idField = f;
            else if (f.getType() == List.class) lists.add(f);
            else put(values, f.getName().toLowerCase(Locale.US), f.get(this));
        }
        if (baseObjId > 0) {
            db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
        } else {
            long id = idField == null ? 0 : ((Number) idField.get(this)).longValue();
            if (id > 0) values.put("id", id);
            baseObjId = db.insertOrThrow(table, null, values);
            if (idField != null) setValue(idField, baseObjId);
        }
        String ownerColumn = table.toLowerCase(Locale.US) + "_id";
        String[] self = {String.valueOf(baseObjId)};
        for (Field f : lists) {
            List<?> list = (List<?>) f.get(this);
            if (list == null) continue;
            Class<?> el = Connector.elementType(f);
            if (DataSupport.class.isAssignableFrom(el)) {
                for (Object o : list) {
                    DataSupport child = (DataSupport) o;
                    if (child.baseObjId <= 0) child.saveIn(db);
                    ContentValues fk = new ContentValues();
                    fk.put(ownerColumn, baseObjId);
                    db.update(el.getSimpleName(), fk, "id = ?", new String[]{String.valueOf(child.baseObjId)});
                }
            } else {
                String valueTable = Connector.valueTable(c, f);
                db.delete(valueTable, ownerColumn + " = ?", self);
                for (Object o : list) {
                    ContentValues row = new ContentValues();
                    row.put(ownerColumn, baseObjId);
                    put(row, f.getName().toLowerCase(Locale.US), o);
                    db.insertOrThrow(valueTable, null, row);
                }
            }
        }
    }

    public static <T> T find(Class<T> modelClass, long id) {
        return first(query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null, null));
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return first(query(modelClass, null, null, "id asc", "1"));
    }

    public static <T> T findLast(Class<T> modelClass) {
        return first(query(modelClass, null, null, "id desc", "1"));
    }

    /** conditions: a where clause and its arguments, e.g. ("id>?", "1"); none deletes every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = Connector.getDatabase();
        String table = modelClass.getSimpleName();
        int count = db.delete(table, clause(conditions), args(conditions));
        for (Field f : Connector.persistentFields(modelClass)) {
            if (f.getType() == List.class && !DataSupport.class.isAssignableFrom(Connector.elementType(f))) {
                db.delete(Connector.valueTable(modelClass, f),
                        table.toLowerCase(Locale.US) + "_id not in (select id from " + table + ")", null);
            }
        }
        return count;
    }

    /** Writes the given columns (keys are column names) into the row with this id; returns the rows changed. */
    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return Connector.getDatabase().update(modelClass.getSimpleName(), values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.where = clause(conditions);
        query.args = args(conditions);
        return query;
    }

    public static ClusterQuery order(String column) {
        ClusterQuery query = new ClusterQuery();
        query.order = column;
        return query;
    }

    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String order, String limit) {
        SQLiteDatabase db = Connector.getDatabase();
        List<T> result = new ArrayList<>();
        Cursor cur = db.query(modelClass.getSimpleName(), null, where, args, null, null, order, limit);
        try {
            List<Field> fields = Connector.persistentFields(modelClass);
            while (cur.moveToNext()) {
                T model = modelClass.newInstance();
                long id = cur.getLong(cur.getColumnIndexOrThrow("id"));
                ((DataSupport) model).baseObjId = id;
                // Every List field is filled on each query here, lists of models as well as lists
                // of plain values; real LitePal fills lists of associated models only on an eager
                // find such as find(modelClass, id, true), and leaves them unloaded by default.
                for (Field f : fields) {
                    if (f.getType() == List.class) {
                        f.set(model, loadList(db, modelClass, f, id));
                    } else {
                        int i = cur.getColumnIndex(f.getName().toLowerCase(Locale.US));
                        if (i >= 0 && !cur.isNull(i)) setValue(f, model, read(cur, i, f.getType()));
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        } finally {
            cur.close();
        }
        return result;
    }

    private static List<Object> loadList(SQLiteDatabase db, Class<?> owner, Field f, long id) {
        Class<?> el = Connector.elementType(f);
        String ownerColumn = owner.getSimpleName().toLowerCase(Locale.US) + "_id";
        String[] self = {String.valueOf(id)};
        if (DataSupport.class.isAssignableFrom(el)) {
            return new ArrayList<Object>(query(el, ownerColumn + " = ?", self, "id asc", null));
        }
        List<Object> values = new ArrayList<>();
        Cursor cur = db.query(Connector.valueTable(owner, f), null, ownerColumn + " = ?", self, null, null, "rowid");
        while (cur.moveToNext()) values.add(read(cur, 1, el));
        cur.close();
        return values;
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    private static void put(ContentValues values, String column, Object v) {
        if (v == null) values.putNull(column);
        else if (v instanceof Boolean) values.put(column, (Boolean) v ? 1 : 0);
        else if (v instanceof Date) values.put(column, ((Date) v).getTime());
        else if (v instanceof byte[]) values.put(column, (byte[]) v);
        else if (v instanceof Double || v instanceof Float) values.put(column, ((Number) v).doubleValue());
        else if (v instanceof Number) values.put(column, ((Number) v).longValue());
        else values.put(column, v.toString());
    }

    private static Object read(Cursor cur, int i, Class<?> t) {
        if (cur.isNull(i)) return null;
        if (t == int.class || t == Integer.class) return cur.getInt(i);
        if (t == long.class || t == Long.class) return cur.getLong(i);
        if (t == short.class || t == Short.class) return cur.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) cur.getInt(i);
        if (t == boolean.class || t == Boolean.class) return cur.getInt(i) != 0;
        if (t == double.class || t == Double.class) return cur.getDouble(i);
        if (t == float.class || t == Float.class) return cur.getFloat(i);
        if (t == char.class || t == Character.class) return cur.getString(i).charAt(0);
        if (t == Date.class) return new Date(cur.getLong(i));
        if (t == byte[].class) return cur.getBlob(i);
        return cur.getString(i);
    }

    private void setValue(Field f, long id) throws IllegalAccessException {
        setValue(f, this, f.getType() == int.class || f.getType() == Integer.class ? (Object) (int) id : (Object) id);
    }

    private static void setValue(Field f, Object model, Object value) throws IllegalAccessException {
        if (value != null || !f.getType().isPrimitive()) f.set(model, value);
    }
}
