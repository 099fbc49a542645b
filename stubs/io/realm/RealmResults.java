/*
 * Stand-in for Realm's RealmResults (see Realm.java): a live list that queries again after every
 * commit and tells its change listeners.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private long version = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private synchronized List<E> rows() {
        if (version != Realm.version) {
            version = Realm.version;
            rows = query.run();
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction();
        for (E e : rows()) e.deleteFromRealm();
        // This gives true even when there was nothing to delete, where Realm gives false for empty
        // results.
        return true;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.addListener(new Realm.Listener(this, listener));
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.removeListeners(this, listener);
    }

    public void removeAllChangeListeners() {
        Realm.removeListeners(this, null);
    }
}
