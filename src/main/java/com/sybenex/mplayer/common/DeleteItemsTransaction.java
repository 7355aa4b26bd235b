package com.sybenex.mplayer.common;

import io.realm.ab;
import io.realm.q;

/**
 * Passed to realm.a by deleteAll, where it calls items.a() on that query's results.
 */
final class DeleteItemsTransaction implements q.a_2 {
    DeleteItemsTransaction(ab results) {
        this.items = results;
    }

    @Override
    public final void a(q realm) {
        this.items.a();
    }


    final ab items;
}
