/*
 * Stand-in for Realm's RealmObject (see Realm.java): the base of the app's models.
 */
package io.realm;

public abstract class RealmObject {
    /** True while the object is stored in the Realm. */
    transient boolean managed;

    public final void deleteFromRealm() {
        if (!managed) throw new IllegalStateException("Object not managed by Realm, so it cannot be removed");
        Realm.checkInTransaction();
        Realm.remove(this);
        managed = false;
    }
}
