/*
 * Stand-in for Realm's RealmQuery (see Realm.java): conditions on the models' public fields, joined
 * by AND, with or() starting another group of conditions.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    /**
     * An unknown field name throws only when the query runs, through value(). Realm throws as soon
     * as the condition is added.
     */
    private RealmQuery<E> add(String field, Predicate<Object> test) {
        groups.get(groups.size() - 1).add(o -> test.test(value(o, field)));
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, v -> value == null ? v == null : value.equals(v));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, v -> v != null && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return add(field, v -> v != null && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, value::equals);
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return add(field, v -> v == null || ((Number) v).longValue() != value);
    }

    public RealmQuery<E> between(String field, long from, long to) {
        return add(field, v -> v != null && ((Number) v).longValue() >= from && ((Number) v).longValue() <= to);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return add(field, v -> {
            if (v == null) return false;
            if (casing == Case.INSENSITIVE)
                return v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            return v.toString().contains(value);
        });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String field, Sort order) {
        sortField = field;
        sortOrder = order;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    /** Loads at once, as findAll does. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        List<E> list = run();
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> result = new ArrayList<>();
        synchronized (Realm.class) {
            for (RealmObject o : Realm.objects(clazz)) {
                if (matches(o)) result.add((E) o);
            }
        }
        if (sortField != null) {
            Comparator<E> comparator = Comparator.comparing(o -> (Comparable<Object>) value(o, sortField),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            result.sort(sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        }
        return result;
    }

    private boolean matches(Object o) {
        for (List<Predicate<Object>> group : groups) {
            boolean all = true;
            for (Predicate<Object> test : group) {
                if (!test.test(o)) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return false;
    }

    private static Object value(Object o, String field) {
        try {
            return o.getClass().getField(field).get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: '" + field + "'", e);
        }
    }
}
