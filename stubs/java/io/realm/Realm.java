// Stands in for Realm's Java API (io.realm.Realm): an in-memory store, for running on a desktop JVM.
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import io.realm.annotations.PrimaryKey;

public class Realm {
    static final Object LOCK = new Object();
    private static final Map<String, Realm> OPEN = new HashMap<>();
    // Rows that were removed from a store; isValid() is false for them.
    static final Set<RealmObject> DELETED = Collections.newSetFromMap(new IdentityHashMap<>());

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
    }

    // One store per configuration name.
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (LOCK) {
            return OPEN.computeIfAbsent(configuration.name, n -> new Realm());
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (LOCK) {
            transaction.execute(this);
        }
    }

    // Each store operation locks on its own; these only bracket the caller's edits.
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return store(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store(object, true);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> list = new ArrayList<>();
        for (E object : objects) list.add(copy(object, null));
        return list;
    }

    // Stores a copy of object; with update, a stored row with the same primary key takes its values.
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E store(E object, boolean update) {
        synchronized (LOCK) {
            List<RealmObject> rows = table(object.getClass());
            String key = primaryKey(object.getClass());
            if (key != null) {
                Object value = get(object, key);
                for (RealmObject row : rows) {
                    if (!Objects.equals(get(row, key), value)) continue;
                    if (!update) throw new IllegalArgumentException("Primary key value already exists: " + value);
                    return copy(object, (E) row);
                }
            }
            E row = copy(object, null);
            rows.add(row);
            return row;
        }
    }

    List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    static void remove(RealmObject object) {
        synchronized (LOCK) {
            for (Realm realm : OPEN.values())
                for (List<RealmObject> rows : realm.tables.values())
                    if (rows.removeIf(row -> row == object)) DELETED.add(object);
        }
    }

    private static String primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.isAnnotationPresent(PrimaryKey.class)) return f.getName();
        return null;
    }

    // Reads a field by its declared name, looking through superclasses.
    static Object get(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "'");
    }

    // Copies every instance field of from into to, or into a new object when to is null.
    @SuppressWarnings("unchecked")
    private static <E> E copy(E from, E to) {
        try {
            if (to == null) {
                Constructor<?> constructor = from.getClass().getDeclaredConstructor();
                constructor.setAccessible(true);
                to = (E) constructor.newInstance();
            }
            for (Class<?> c = from.getClass(); c != RealmObject.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    f.set(to, f.get(from));
                }
            return to;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
