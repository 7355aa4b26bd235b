package com.sybenex.mplayer.common;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Passed to realm.executeTransaction by deleteAll, where it calls items.deleteAllFromRealm().
 */
final class DeleteItemsTransaction implements Realm.Transaction {
    DeleteItemsTransaction(RealmResults results) {
        this.items = results;
    }

    @Override
    public final void execute(Realm realm) {
        this.items.deleteAllFromRealm();
    }


    final RealmResults items;
}
