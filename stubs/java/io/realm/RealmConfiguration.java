// Stands in for Realm Java's io.realm.RealmConfiguration: names one in-memory realm. Like a new
// Realm file, that realm starts at schemaVersion, so its migration has nothing to run.
package io.realm;

/**
 * No equals override, so each build names a separate realm, though Realm's configurations compare
 * by settings.
 */
public class RealmConfiguration {
    private final RealmMigration migration;
    private final long schemaVersion;

    RealmConfiguration(RealmMigration migration, long schemaVersion) {
        this.migration = migration;
        this.schemaVersion = schemaVersion;
    }

    public static class Builder {
        private RealmMigration migration;
        private long schemaVersion;

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(migration, schemaVersion);
        }
    }
}
