// Stand-in for Realm (Realm's native library is built for Android devices only and does not load
// on the JVM): a small in-memory object store, one for each configuration name, shared by every
// instance and thread. It lives as long as the app's process; init starts it empty. Like Realm, it
// counts the instances that are open and not yet closed.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm {
    private static final Map<String, Store> sStores = new HashMap<>();
    private static RealmConfiguration sDefaultConfiguration;
    private final Store mStore;

    static class Store {
        final List<RealmObject> objects = new ArrayList<>();
        final List<Runnable> listeners = new CopyOnWriteArrayList<>();
        int version;
        int openInstances;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Store store) {
        mStore = store;
    }

    public static void init(Context context) {
        synchronized (sStores) {
            sStores.clear();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        synchronized (sStores) {
            Store store = sStores.get(sDefaultConfiguration.name);
            if (store == null) {
                store = new Store();
                sStores.put(sDefaultConfiguration.name, store);
            }
            store.openInstances++;
            return new Realm(store);
        }
    }

    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        synchronized (sStores) {
            Store store = sStores.get(configuration.name);
            return store == null ? 0 : store.openInstances;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(mStore, clazz);
    }

    /** Runs the transaction under the store's lock, then tells the listeners on the main thread. */
    public void executeTransaction(Transaction transaction) {
        synchronized (mStore) {
            transaction.execute(this);
            mStore.version++;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable listener : mStore.listeners) {
            handler.post(listener);
        }
    }

    /** Replaces the stored object of the same class and primary key, or adds it. */
    public void insertOrUpdate(RealmObject object) {
        synchronized (mStore) {
            Object key = primaryKey(object);
            for (int i = 0; i < mStore.objects.size(); i++) {
                RealmObject stored = mStore.objects.get(i);
                if (stored.getClass() == object.getClass() && key != null && key.equals(primaryKey(stored))) {
                    mStore.objects.set(i, object);
                    return;
                }
            }
            mStore.objects.add(object);
        }
    }

    public void close() {
        synchronized (sStores) {
            mStore.openInstances--;
        }
    }

    static Object fieldValue(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + name + " in " + object.getClass().getName(), e);
        }
    }

    private static Object primaryKey(Object object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return fieldValue(object, field.getName());
            }
        }
        return null;
    }
}
