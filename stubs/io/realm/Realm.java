// Stand-in for Realm's io.realm.Realm: an in-memory object store shared by the whole process.
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    // Rows per configuration name, then per model class; every instance of one name shares them.
    private static final Map<String, Map<Class<?>, List<Object>>> stores = new HashMap<>();

    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<Object>> store;

    private Realm(RealmConfiguration configuration) {
        synchronized (stores) {
            Map<Class<?>, List<Object>> existing = stores.get(configuration.getName());
            if (existing == null) {
                existing = new HashMap<>();
                stores.put(configuration.getName(), existing);
            }
            store = existing;
        }
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    // Writes apply at once to the in-memory rows, so a transaction only marks the span.
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    // The rows stay for the other instances of the name; an instance holds nothing of its own.
    public void close() {
    }

    public void delete(Class<? extends RealmObject> modelClass) {
        rows(modelClass).clear();
    }

    /**
     * Stores a copy of each object, as the library does, and returns the stored copies.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            E copy = copyOf(object);
            rows(object.getClass()).add(copy);
            copies.add(copy);
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> modelClass) {
        return new RealmQuery<>((List<E>) (List<?>) rows(modelClass));
    }

    private List<Object> rows(Class<?> modelClass) {
        List<Object> rows = store.get(modelClass);
        if (rows == null) {
            rows = new ArrayList<>();
            store.put(modelClass, rows);
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static <E> E copyOf(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            for (Class<?> type = object.getClass(); type != RealmObject.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(object));
                    }
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
    }
}
