/*
 * Singleton gateway to the default Realm for ControlItem records: finds them by id or by user,
 * game code and tag, lists a user's items for a game by order, hands out the next id and order,
 * and saves or deletes objects inside transactions. Every method but deleteAll gets its Realm
 * through getRealm, and when that yields null it restarts the app from SplashActivity and returns
 * 0, null, an empty list or nothing instead of touching the database.
 */
package com.sybenex.mplayer.common;

import kotlin.Unit;

import android.content.Intent;

import com.sybenex.mplayer.App;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.model.ControlItem;
import com.sybenex.mplayer.ui.activity.SplashActivity;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RealmDatabase {

    private static final String tag = RealmDatabase.class.getSimpleName();

    public static final RealmDatabase instance = new RealmDatabase();

    private RealmDatabase() {
    }

    // Restarts the app from the splash screen when no Realm instance is available.
    private final void startSplashActivity() {
        Intent intent = new Intent(App.Companion.getInstance(), SplashActivity.class);
        intent.addFlags(0x10008000);

        // The app instance may be null, in which case nothing starts and the caller still returns
        // its empty result.
        App app = App.Companion.getInstance();
        if (app != null) {
            app.startActivity(intent);
        }
    }


    /**
     * Returns null instead of throwing when Realm.getDefaultInstance fails, after logging the
     * exception; each caller checks for that null.
     */
    private final Realm getRealm() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception ex) {
            LogUtils.e(tag, "getRealmInstance", (Throwable) ex);
        }

        return realm;
    }

    public final int nextId() {
        Realm realm = this.getRealm();

        if (realm == null) {
            startSplashActivity();
            return (int) 0L;
        }


        // A largest id of 7 gives 8; on an empty table max returns null, so the first id is 0.
        Number maxId = realm.where(ControlItem.class).max("id");
        return maxId != null ? maxId.intValue() + 1 : 0;

    }

    @Nullable
    public final ControlItem findById(int id) {
        io.realm.Realm realm = this.getRealm();

        if (realm == null) {
            startSplashActivity();
            return null;
        }
        // findFirst returns null when no item matches.
        return (com.sybenex.mplayer.model.ControlItem) realm.where(ControlItem.class).equalTo("id", Integer.valueOf(id)).findFirst();
    }

    @Nullable
    public final ControlItem findByUserGameTag(@NotNull String userId, @NotNull String gameCode, @NotNull String tag) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(userId, "userId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(gameCode, "gameCode");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(tag, "tag");

        io.realm.Realm realm = this.getRealm();

        if (realm == null) {
            this.startSplashActivity();
            return null;
        }

        // All three fields must match; the first such item is returned, or null if there is none.
        return (com.sybenex.mplayer.model.ControlItem) realm.where(ControlItem.class).equalTo("userId", userId).equalTo("gameCode", gameCode).equalTo("tag", tag).findFirst();
    }

    @Nullable
    public final <T extends io.realm.RealmObject> T save(@NotNull T data) {
        T data1;
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(data, "data");

        io.realm.Realm realm = this.getRealm();

        if (realm == null) {
            this.startSplashActivity();
            return null;
        }
        // refresh brings this Realm up to the latest committed data before the write begins.
        realm.refresh();
        realm.beginTransaction();
        try {
            // Returns the managed copy that copyToRealm creates, not the object passed in.
            data1 = (T) realm.copyToRealm((io.realm.RealmModel) data);
            realm.commitTransaction();
        } finally {
            // Reached with an open transaction only when copyToRealm threw; the transaction is
            // rolled back and the exception still leaves the method.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

        return data1;
    }

    @NotNull
    public final ArrayList<ControlItem> findAllSorted(@NotNull String userId, @NotNull String gameCode) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(userId, "userId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(gameCode, "gameCode");

        io.realm.Realm realm = this.getRealm();

        if (realm == null) {
            this.startSplashActivity();
            return new ArrayList<>();
        }

        // Ascending by order, the same field nextOrder reads.
        RealmResults resutls = realm.where(ControlItem.class).equalTo("userId", userId).equalTo("gameCode", gameCode).sort("order").findAll();
        // Copied into an ArrayList of ControlItem objects.
        return resutls != null ? new ArrayList<>((Collection) resutls) : new ArrayList<>();
    }

    public final void execute(@NotNull kotlin.jvm.functions.Function0<Unit> executor) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(executor, "executor");
        // A null listener runs the transaction with no change callback.
        this.execute(executor, null);
    }

    public final void execute(@NotNull kotlin.jvm.functions.Function0<Unit> executor, @Nullable RealmChangeListener<io.realm.Realm> listener) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(executor, "executor");

        io.realm.Realm realm = this.getRealm();

        if (realm == null) {
            this.startSplashActivity();
            return;
        }

        // The listener is registered before beginTransaction, and the executor runs between
        // beginTransaction and commitTransaction. If the executor throws, the commit is not reached.
        realm.refresh();

        // The listener is told of this transaction's change once, and then removed.
        if (listener != null) {
            realm.addChangeListener(new RealmChangeListener<io.realm.Realm>() {
                @Override
                public void onChange(io.realm.Realm changed) {
                    changed.removeChangeListener(this);
                    listener.onChange(changed);
                }
            });
        }

        realm.beginTransaction();

        try {
            // Runs inside the open transaction, so its writes commit together or, if it throws,
            // are all cancelled in finally.
            executor.invoke();
            realm.commitTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }

    }

    public final long nextOrder() {
        io.realm.Realm realm = this.getRealm();

        if (realm == null) {
            this.startSplashActivity();
            return 0L;
        }

        Number maxOrder = realm.where(ControlItem.class).max("order");
        // A largest order of 4 gives 5; an empty table gives 0.
        return maxOrder != null ? maxOrder.longValue() + 1L : 0L;
    }

    public final void deleteObject(@NotNull io.realm.RealmObject realmObject) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(realmObject, "realmObject");
        // Running the delete through execute gives it the refresh, transaction and rollback of
        // that method.
        this.execute((kotlin.jvm.functions.Function0) (new DeleteObjectAction(realmObject)));
    }

    public final void deleteAll(@NotNull String userId, @NotNull String gameCode) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(userId, "userId");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(gameCode, "gameCode");

        // Calls Realm.getDefaultInstance directly, so unlike the other methods a failure here
        // throws to the caller instead of opening SplashActivity.
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();

        RealmResults results = realm.where(ControlItem.class).equalTo("userId", userId).equalTo("gameCode", gameCode).findAll();
        // executeTransaction runs DeleteItemsTransaction, which deletes every matching item in one
        // transaction.
        realm.executeTransaction((io.realm.Realm.Transaction) (new DeleteItemsTransaction(results)));
    }


}
