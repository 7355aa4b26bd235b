/*
 * Checks RealmDatabase.instance, the app's store of ControlItem rows keyed by user, game and tag,
 * and ControlItemMigration on a dynamic realm. save builds an item for user "user" with the next
 * id and stores it. The counts asserted in the first test hold only if the store has no items when
 * the test begins.
 */
package com.sybenex.mplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybenex.mplayer.common.RealmDatabase;
import com.sybenex.mplayer.model.ControlItem;

import io.realm.DynamicRealm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlItemStoreTest {
    private final RealmDatabase db = RealmDatabase.instance;

    private ControlItem save(String gameCode, String tag, long order) {
        ControlItem item = new ControlItem();
        item.setId(db.nextId());
        item.setUserId("user");
        item.setGameCode(gameCode);
        item.setTag(tag);
        item.setOrder(order);
        // Returns what the store gives back from save, the object that is later edited and
        // deleted.
        return db.save(item);
    }

    // A user's controls per game: found by tag, listed in order, edited, deleted one or all.
    @Test
    public void storesControlsPerUserAndGame() {
        ControlItem b = save("lin", "b", 1);
        ControlItem a = save("lin", "a", 0);
        save("bns", "a", 5);
        // Three items give nextId 3. nextOrder is one past the highest order saved across games:
        // orders 1, 0 and 5 give 6.
        assertEquals(3, db.nextId());
        assertEquals(6, db.nextOrder());
        assertEquals(a.getId(), db.findByUserGameTag("user", "lin", "a").getId());
        List<String> tags = new ArrayList<>();
        // Sorted by order, "a" (0) comes before "b" (1), though "b" was saved first.
        for (ControlItem item : db.findAllSorted("user", "lin")) tags.add(item.getTag());
        assertEquals(Arrays.asList("a", "b"), tags);

        // The edit to b runs inside execute so that it is written to the store, and findById then
        // reads it back.
        db.execute(() -> {
            b.setPosX(12f);
            return Unit.INSTANCE;
        });
        assertEquals(12f, db.findById(b.getId()).getPosX(), 0f);
        int[] told = {0};
        // The second argument runs once when the write is done; the call without it runs nothing,
        // so the count stays 1.
        db.execute(() -> Unit.INSTANCE, realm -> told[0]++);
        db.execute(() -> Unit.INSTANCE);
        assertEquals(1, told[0]);

        db.deleteObject(a);
        assertNull(db.findByUserGameTag("user", "lin", "a"));
        // deleteAll removes only user's "lin" items, and the "bns" item stays.
        db.deleteAll("user", "lin");
        assertTrue(db.findAllSorted("user", "lin").isEmpty());
        assertEquals(1, db.findAllSorted("user", "bns").size());
    }

    // A version-0 realm gains the fields that version 1 added.
    @Test
    public void migrationAddsVersionOneFields() {
        DynamicRealm realm = DynamicRealm.getInstance(new RealmConfiguration.Builder().build());
        // The class is created with no fields, so every field asserted below must come from the
        // version 0 to 1 migration.
        RealmObjectSchema schema = realm.getSchema().create("ControlItem");
        ControlItemMigration.INSTANCE.migrate(realm, 0, 1);
        for (String field : Arrays.asList("displayName", "keyCode", "resourceName", "order", "isActive")) {
            assertTrue(field, schema.hasField(field));
        }
        assertTrue(schema.isRequired("displayName"));
    }
}
