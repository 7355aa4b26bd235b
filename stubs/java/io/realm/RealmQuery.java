// Stands in for Realm Java's io.realm.RealmQuery: filters a class's stored objects by field
// values, read by field name as Realm does.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();
    private String sortField;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // An unknown field name fails only when results are read and some object is stored, while
        // Realm rejects it here.
        conditions.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        conditions.add(new Object[]{fieldName, value});
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        sortField = fieldName;
        return this;
    }

    // The largest value of a numeric field among the matches, or null when nothing matches.
    public Number max(String fieldName) {
        Number max = null;
        for (E item : matches()) {
            Number value = (Number) get(item, fieldName);
            if (max == null || value.doubleValue() > max.doubleValue()) {
                max = value;
            }
        }
        return max;
    }

    public E findFirst() {
        List<E> matches = matches();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        // A fixed snapshot, unlike Realm's live, auto-updating results.
        return new RealmResults<>(realm, matches());
    }

    @SuppressWarnings("unchecked")
    private List<E> matches() {
        List<E> matches = new ArrayList<>();
        for (RealmModel item : realm.table(clazz)) {
            boolean match = true;
            for (Object[] condition : conditions) {
                match &= Objects.equals(get(item, (String) condition[0]), condition[1]);
            }
            if (match) {
                matches.add((E) item);
            }
        }
        if (sortField != null) {
            Collections.sort(matches, (a, b) -> ((Comparable<Object>) get(a, sortField)).compareTo(get(b, sortField)));
        }
        return matches;
    }

    private static Object get(Object item, String fieldName) {
        for (Class<?> c = item.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(item);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }
}
