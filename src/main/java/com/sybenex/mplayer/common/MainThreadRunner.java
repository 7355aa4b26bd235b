/*
 * Wraps a Kotlin function in a Runnable and posts it to a Handler on the main looper, so it runs
 * later on the UI thread; the call returns at once without waiting, even when made from the main
 * thread.
 */
package com.sybenex.mplayer.common;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;

public final class MainThreadRunner {
   public final void runOnMainThread(@NotNull Function0<Unit> handler) {
      Handler mainHandler = new Handler(Looper.getMainLooper());
      Runnable task = (Runnable)(new MainThreadTask(handler));
      mainHandler.post(task);
   }

   static final class MainThreadTask implements Runnable {
      final Function0 handler;

      MainThreadTask(Function0 handler) {
         this.handler = handler;
      }

      @Override
      public final void run() {
         this.handler.invoke();
      }
   }
}
