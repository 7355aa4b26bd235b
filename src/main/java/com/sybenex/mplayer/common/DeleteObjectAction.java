/*
 * Lets RealmDatabase.deleteObject hand a single-object delete to execute as a Kotlin Function0, so
 * the delete runs inside that method's transaction.
 */
package com.sybenex.mplayer.common;

import kotlin.Unit;

import io.realm.RealmObject;

/**
 * Action run by RealmDatabase.execute. invoke deletes realmObject and returns Unit.INSTANCE.
 */
final class DeleteObjectAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    DeleteObjectAction(RealmObject realmObject) {
        // Arity 0 matches Function0's no-argument invoke.
        super(0);
        this.realmObject = realmObject;
    }

    public final void delete() {
        this.realmObject.deleteFromRealm();
    }

    @Override
    public Object invoke() {
        this.delete();
        return Unit.INSTANCE;
    }


    final RealmObject realmObject;
}
