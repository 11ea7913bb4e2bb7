// Stand-in for Realm's RealmQuery (Realm's native library does not load on the JVM): filters the
// in-memory store by field values.
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Filters the stored objects of one class by exact field values that are read by reflection; a
 * field the class lacks throws IllegalArgumentException.
 */
public class RealmQuery<E extends RealmObject> {
    final Realm.Store store;
    private final Class<E> mClass;
    private final Map<String, Object> mEqualTo = new LinkedHashMap<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        mEqualTo.put(fieldName, value);
        return this;
    }

    List<E> find() {
        List<E> found = new ArrayList<>();
        synchronized (store) {
            for (RealmObject object : store.objects) {
                if (mClass.isInstance(object) && matches(object)) {
                    found.add(mClass.cast(object));
                }
            }
        }
        return found;
    }

    private boolean matches(RealmObject object) {
        for (Map.Entry<String, Object> entry : mEqualTo.entrySet()) {
            Object value = Realm.fieldValue(object, entry.getKey());
            if (value == null ? entry.getValue() != null : !value.equals(entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return find().size();
    }

    /**
     * These results run the query synchronously when first read, unlike Realm, whose async query
     * results stay empty until loaded in the background.
     */
    public RealmResults<E> findAllSortedAsync(String fieldName) {
        return new RealmResults<>(this, fieldName);
    }
}
