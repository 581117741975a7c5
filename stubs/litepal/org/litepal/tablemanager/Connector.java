// Stand-in for LitePal (not served by any registry): opens the database named in assets/litepal.xml
// and creates (or, on a new version, extends) one table per mapped model class.
package org.litepal.tablemanager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Connector {
    private static SQLiteOpenHelper helper;
    private static List<Class<?>> mapped;

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            String name = "litepal";
            int version = 1;
            List<Class<?>> classes = new ArrayList<>();
            try {
                InputStream in = LitePal.getContext().getAssets().open("litepal.xml");
                XmlPullParser p = Xml.newPullParser();
                p.setInput(in, "UTF-8");
                for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                    if (e != XmlPullParser.START_TAG) continue;
                    String value = p.getAttributeValue(null, "value");
                    if ("dbname".equals(p.getName())) name = value;
                    else if ("version".equals(p.getName())) version = Integer.parseInt(value.trim());
                    else if ("mapping".equals(p.getName())) classes.add(Class.forName(p.getAttributeValue(null, "class")));
                }
                in.close();
            } catch (Exception e) {
                throw new IllegalStateException("cannot read assets/litepal.xml", e);
            }
            mapped = classes;
            if (!name.endsWith(".db")) name = name + ".db";
            helper = new SQLiteOpenHelper(LitePal.getContext(), name, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // On a version change this stub only creates missing tables and adds missing
                    // columns through createTables, keeping any table or column that is no longer
                    // mapped; real LitePal also drops the tables of mappings removed from
                    // litepal.xml and the columns of removed fields.
                    createTables(db);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** Forgets the open database, so the next getDatabase() opens it for the current context. */
    public static synchronized void reset() {
        if (helper != null) helper.close();
        helper = null;
    }

    /** Creates missing tables and adds missing columns; a column for each one-to-many owner; a table per List of values. */
    private static void createTables(SQLiteDatabase db) {
        for (Class<?> c : mapped) {
            String table = c.getSimpleName();
            db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
            Set<String> have = new HashSet<>();
            Cursor cur = db.rawQuery("pragma table_info(" + table + ")", null);
            while (cur.moveToNext()) have.add(cur.getString(1).toLowerCase(Locale.US));
            cur.close();
            List<String[]> columns = new ArrayList<>();
            for (Field f : persistentFields(c)) {
                if (f.getType() == List.class) {
                    Class<?> el = elementType(f);
                    if (!DataSupport.class.isAssignableFrom(el)) {
                        db.execSQL("create table if not exists " + valueTable(c, f) + " ("
                                + table.toLowerCase(Locale.US) + "_id integer, " + f.getName().toLowerCase(Locale.US)
                                + " " + columnType(el) + ")");
                    }
                } else if (!f.getName().equalsIgnoreCase("id")) {
                    columns.add(new String[]{f.getName().toLowerCase(Locale.US), columnType(f.getType())});
                }
            }
            for (Class<?> owner : mapped) {
                for (Field f : persistentFields(owner)) {
                    if (f.getType() == List.class && elementType(f) == c) {
                        columns.add(new String[]{owner.getSimpleName().toLowerCase(Locale.US) + "_id", "integer"});
                    }
                }
            }
            for (String[] col : columns) {
                if (have.add(col[0])) db.execSQL("alter table " + table + " add column " + col[0] + " " + col[1]);
            }
        }
    }

    /** The fields that are stored: own and inherited (below DataSupport), neither static nor transient. */
    public static List<Field> persistentFields(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = c; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                if (f.getType() != List.class && columnType(f.getType()) == null) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    public static Class<?> elementType(Field listField) {
        return (Class<?>) ((ParameterizedType) listField.getGenericType()).getActualTypeArguments()[0];
    }

    /** The table holding the values of a model's List of plain values, e.g. server_ips. */
    public static String valueTable(Class<?> c, Field f) {
        return (c.getSimpleName() + "_" + f.getName()).toLowerCase(Locale.US);
    }

    private static String columnType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) return "text";
        if (t == double.class || t == float.class || t == Double.class || t == Float.class) return "real";
        if (t == byte[].class) return "blob";
        if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Date.class) return "integer";
        return null;
    }
}
