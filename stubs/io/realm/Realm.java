/*
 * Stand-in for Realm's Android database (io.realm), whose library needs native code that does not
 * load on a desktop JVM. It keeps each model class's objects in memory for the process, matches
 * queries on the models' public fields and gives live results. Only what the app calls is here.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<Class<?>, List<RealmObject>> store = new HashMap<>();
    private static final List<Listener> listeners = new ArrayList<>();
    private static boolean initialized;
    /** Raised by every commit, so results know when to query again. */
    static volatile long version;

    /** The Realm whose write transaction is open on this thread. */
    private static final ThreadLocal<Realm> writing = new ThreadLocal<>();

    private boolean inTransaction;

    private Realm() {
    }

    /** Starts a new, empty store for this process. */
    public static synchronized void init(Context context) {
        store.clear();
        listeners.clear();
        version++;
        initialized = true;
    }

    public static synchronized Realm getDefaultInstance() {
        if (!initialized) throw new IllegalStateException("Call Realm.init(Context) first");
        return new Realm();
    }

    public void close() {
        // Nothing to release: the objects stay in memory for the process.
    }

    public void beginTransaction() {
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        inTransaction = true;
        writing.set(this);
    }

    public void commitTransaction() {
        if (!inTransaction) throw new IllegalStateException("No write transaction is open on this Realm");
        inTransaction = false;
        writing.remove();
        List<Listener> toCall;
        synchronized (Realm.class) {
            version++;
            toCall = new ArrayList<>(listeners);
        }
        for (Listener l : toCall) l.post();
    }

    /** Ends the write transaction unannounced; this store keeps no undo copy of earlier changes. */
    public void cancelTransaction() {
        if (!inTransaction) throw new IllegalStateException("No write transaction is open on this Realm");
        inTransaction = false;
        writing.remove();
    }

    static void checkInTransaction() {
        if (writing.get() == null) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
    }

    /** Stores a copy of the object and returns that managed copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        E copy = copyOf(object);
        copy.managed = true;
        synchronized (Realm.class) {
            objects(object.getClass()).add(copy);
        }
        return copy;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    static List<RealmObject> objects(Class<?> clazz) {
        List<RealmObject> list = store.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            store.put(clazz, list);
        }
        return list;
    }

    static synchronized void remove(RealmObject object) {
        objects(object.getClass()).remove(object);
    }

    @SuppressWarnings("unchecked")
    private static <E> E copyOf(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field f : object.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) f.set(copy, f.get(object));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    static synchronized void removeListeners(RealmResults<?> results, Object listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            Listener l = listeners.get(i);
            if (l.results == results && (listener == null || l.listener == listener)) listeners.remove(i);
        }
    }

    /** A change listener, told on the thread that added it when it has a looper. */
    static class Listener {
        final RealmResults<?> results;
        final RealmChangeListener<?> listener;
        final Handler handler;

        Listener(RealmResults<?> results, RealmChangeListener<?> listener) {
            this.results = results;
            this.listener = listener;
            handler = Looper.myLooper() != null ? new Handler(Looper.myLooper()) : null;
        }

        void post() {
            if (handler == null) call();
            else handler.post(this::call);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private void call() {
            synchronized (Realm.class) {
                if (!listeners.contains(this)) return;
            }
            ((RealmChangeListener) listener).onChange(results);
        }
    }
}
