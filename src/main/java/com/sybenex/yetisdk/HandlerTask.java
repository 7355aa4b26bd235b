/*
 * Runs a Kotlin callback once in the background: execute submits the task, and doInBackground
 * forwards to runInBackground, which invokes the callback and returns null.
 */
package com.sybenex.yetisdk;

import android.os.AsyncTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HandlerTask
extends AsyncTask<Void, Void, Void> {
    @NotNull
    private final Function0<Unit> handler;

    public HandlerTask(@NotNull Function0<Unit> handler) {
        this.handler = handler;
    }

    @Nullable
    protected Void runInBackground(@NotNull Void ... params) {
        this.handler.invoke();
        return null;
    }

    public final void execute() {
        // THREAD_POOL_EXECUTOR lets it run in parallel with other tasks instead of on AsyncTask's
        // serial default.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public Void doInBackground(Void... params) {
        return runInBackground(params);
    }
}
