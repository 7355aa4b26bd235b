// Stands in for Realm Java's io.realm.RealmResults: the objects a query found.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public boolean deleteAllFromRealm() {
        // Runs outside a transaction too, where Realm throws.
        boolean deleted = !items.isEmpty();
        for (E item : items) {
            realm.table(item.getClass()).remove(item);
        }
        items.clear();
        return deleted;
    }
}
