// Stand-in for Realm's RealmResults (Realm's native library does not load on the JVM): live
// results of a query, sorted by a field, that show every committed change.
package io.realm;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reruns and re-sorts the query only when the store's version has moved since the last read, and
 * keeps the list cached in between.
 */
public class RealmResults<E extends RealmObject> {
    private final RealmQuery<E> mQuery;
    private final String mSortField;
    private List<E> mSnapshot;
    private int mVersion = -1;

    RealmResults(RealmQuery<E> query, String sortField) {
        mQuery = query;
        mSortField = sortField;
    }

    public E get(int location) {
        return snapshot().get(location);
    }

    public int size() {
        return snapshot().size();
    }

    private synchronized List<E> snapshot() {
        int version;
        synchronized (mQuery.store) {
            version = mQuery.store.version;
        }
        if (version != mVersion) {
            mSnapshot = mQuery.find();
            Collections.sort(mSnapshot, new Comparator<E>() {
                @SuppressWarnings("unchecked")
                @Override
                public int compare(E a, E b) {
                    return ((Comparable<Object>) Realm.fieldValue(a, mSortField)).compareTo(Realm.fieldValue(b, mSortField));
                }
            });
            mVersion = version;
        }
        return mSnapshot;
    }

    void addChangeListener(Runnable listener) {
        mQuery.store.listeners.add(listener);
    }

    void removeChangeListener(Runnable listener) {
        mQuery.store.listeners.remove(listener);
    }
}
