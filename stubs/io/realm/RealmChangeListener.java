/*
 * Stand-in for Realm's RealmChangeListener (see Realm.java).
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
