// Stands in for Realm Java's io.realm.RealmModel: marks a class that a realm can store.
package io.realm;

public interface RealmModel {
}
