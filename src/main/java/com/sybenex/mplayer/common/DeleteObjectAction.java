package com.sybenex.mplayer.common;

import a.g_2;

import io.realm.x;

/**
 * Action run by RealmDatabase.execute. invoke deletes realmObject and returns g_2.a.
 */
final class DeleteObjectAction extends a.d.b.g implements a.d.a.a_2 {
    DeleteObjectAction(x realmObject) {
        super(0);
        this.realmObject = realmObject;
    }

    public final void delete() {
        this.realmObject.deleteFromRealm();
    }

    @Override
    public Object invoke() {
        this.delete();
        return g_2.a;
    }


    final x realmObject;
}
