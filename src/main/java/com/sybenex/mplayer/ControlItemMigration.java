/*
 * Realm migration used by the app's default configuration at schema version 1. It upgrades step by
 * step: from version 0 it adds five fields to ControlItem and advances oldVersion to 1, and at
 * version 1 it only logs. A file at version 0 therefore passes through both blocks in one call.
 */
package com.sybenex.mplayer;

import com.sybenex.mplayer.common.utils.LogUtils;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

final class ControlItemMigration implements RealmMigration
{
    /**
     * The single shared instance that App.initRealm passes to the RealmConfiguration builder.
     */
    public static final ControlItemMigration INSTANCE = new ControlItemMigration();

    @Override
    public final void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        LogUtils.e(App.getTag(), "RealmMigration Latest Version == " + newVersion);
        RealmSchema ms = realm.getSchema();
        if (oldVersion == 0L) {
            LogUtils.d(App.getTag(), "RealmMigration Current Version == " + oldVersion);
            // If the schema has no ControlItem class, no fields are added, but the version still
            // advances.
            RealmObjectSchema schema = ms.get("ControlItem");
            if (schema != null) {
                // REQUIRED makes these string fields non-nullable. The long and boolean fields
                // below are non-nullable by type, so they need no attribute.
                schema.addField("displayName", String.class, new FieldAttribute[]{FieldAttribute.REQUIRED});
            }
            if (schema != null) {
                schema.addField("keyCode", String.class, new FieldAttribute[]{FieldAttribute.REQUIRED});
            }
            if (schema != null) {
                schema.addField("resourceName", String.class, new FieldAttribute[]{FieldAttribute.REQUIRED});
            }
            if (schema != null) {
                schema.addField("order", long.class, new FieldAttribute[0]);
            }
            if (schema != null) {
                schema.addField("isActive", boolean.class, new FieldAttribute[0]);
            }

            // Advancing the local version lets the following check handle the next step, so
            // multi-version upgrades chain within a single migrate call.
            ++oldVersion;
        }

        if (oldVersion == 1L) {
            LogUtils.d(App.getTag(), "RealmMigration Current Version == " + oldVersion);
        }

    }

    ControlItemMigration() {
    }
}
