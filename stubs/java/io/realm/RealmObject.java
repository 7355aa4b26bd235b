// Stands in for Realm Java's io.realm.RealmObject: the base of a stored model class.
package io.realm;

public abstract class RealmObject implements RealmModel {
    // The realm that holds this object; null while it is not stored.
    Realm realm;

    public final void deleteFromRealm() {
        // Works outside a transaction too, where Realm throws.
        if (realm == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realm.table(getClass()).remove(this);
        realm = null;
    }
}
