// Stands in for Realm's Java API (io.realm.RealmQuery): in-memory, for running on a desktop JVM.
package io.realm;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions are only checked row by row inside findAll. A field name that no row has throws
 * there, from Realm.get, and is never noticed on an empty table. Realm itself rejects an unknown
 * field as soon as the condition is added.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    // Open groups, innermost first. Conditions are ANDed; or() closes the current AND-term.
    private final Deque<Group> groups = new ArrayDeque<>();
    private String sortField;
    private Sort sortOrder;

    private static class Group {
        Predicate<Object> any;
        Predicate<Object> all = o -> true;

        Predicate<Object> result() {
            return any == null ? all : any.or(all);
        }
    }

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return and(o -> Objects.equals(Realm.get(o, field), value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return and(o -> {
            Object v = Realm.get(o, field);
            return v instanceof Number && value != null ? ((Number) v).longValue() == value : Objects.equals(v, value);
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> or() {
        Group g = groups.peek();
        g.any = g.result();
        g.all = o -> true;
        return this;
    }

    public RealmQuery<E> endGroup() {
        return and(groups.pop().result());
    }

    private RealmQuery<E> and(Predicate<Object> condition) {
        Group g = groups.peek();
        g.all = g.all.and(condition);
        return this;
    }

    public RealmQuery<E> sort(String field, Sort order) {
        sortField = field;
        sortOrder = order;
        return this;
    }

    public RealmResults<E> findAll() {
        Predicate<Object> condition = groups.getLast().result();
        RealmResults<E> results = new RealmResults<>();
        synchronized (Realm.LOCK) {
            for (RealmObject row : realm.table(clazz))
                if (condition.test(row)) results.add(clazz.cast(row));
        }
        if (sortField != null)
            results.sort((a, b) -> {
                int r = compare(Realm.get(a, sortField), Realm.get(b, sortField));
                return sortOrder == Sort.DESCENDING ? -r : r;
            });
        return results;
    }

    // The stored row itself, so edits to it stick.
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    // 0 when nothing matches.
    public Number sum(String field) {
        long whole = 0;
        double real = 0;
        boolean floating = false;
        for (E row : findAll()) {
            Number n = (Number) Realm.get(row, field);
            if (n == null) continue;
            floating |= n instanceof Double || n instanceof Float;
            whole += n.longValue();
            real += n.doubleValue();
        }
        return floating ? (Number) real : (Number) whole;
    }

    // null when nothing matches.
    public Number max(String field) {
        Number max = null;
        for (E row : findAll()) {
            Number n = (Number) Realm.get(row, field);
            if (n != null && (max == null || n.doubleValue() > max.doubleValue())) max = n;
        }
        return max;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        return ((Comparable) a).compareTo(b);
    }
}
