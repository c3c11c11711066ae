package org.cyridor.hello.service.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.cyridor.hello.MtApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores the service entities, one SQLite table per entity class. A field such as channelId is the
 * column channel_id; String fields are TEXT and int fields INTEGER.
 */
public final class EntityQuery {

    private static final String DB_NAME = "service.db";

    private static SQLiteOpenHelper helper;

    private EntityQuery() {
    }

    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(MtApplication.getInstance(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String column(Field f) {
        return f.getName().replaceAll("([A-Z])", "_$1").toLowerCase();
    }

    /**
     * Creates the table of the class if it does not exist yet and returns its name.
     */
    private static String table(SQLiteDatabase db, Class<?> cls) {
        String name = cls.getSimpleName().toLowerCase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(cls)) {
            sql.append(", ").append(column(f)).append(f.getType() == int.class ? " INTEGER" : " TEXT");
        }
        db.execSQL(sql.append(")").toString());
        return name;
    }

    /**
     * Inserts the entity as a new row.
     */
    public static synchronized void save(Object entity) {
        SQLiteDatabase db = db();
        String name = table(db, entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(entity.getClass())) {
                if (f.getType() == int.class) {
                    values.put(column(f), f.getInt(entity));
                } else {
                    values.put(column(f), (String) f.get(entity));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        db.insert(name, null, values);
    }

    /**
     * All rows of the class, in insertion order.
     */
    public static synchronized <T> List<T> query(Class<T> cls) {
        SQLiteDatabase db = db();
        String name = table(db, cls);
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(name, null, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T item = cls.newInstance();
                for (Field f : fields(cls)) {
                    int index = cursor.getColumnIndex(column(f));
                    if (f.getType() == int.class) {
                        f.setInt(item, cursor.getInt(index));
                    } else {
                        f.set(item, cursor.getString(index));
                    }
                }
                list.add(item);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes the rows of the class that match: conditions[0] is the where clause with ?
     * placeholders, the rest are its values.
     */
    public static synchronized void delete(Class<?> cls, String... conditions) {
        SQLiteDatabase db = db();
        String name = table(db, cls);
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        db.delete(name, conditions[0], args);
    }
}
