// Stands in for Realm Java's io.realm.DynamicRealm: a realm seen through its schema, as a
// migration sees it.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    /**
     * Always a new, empty realm; configuration ignored.
     */
    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        return new DynamicRealm();
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
