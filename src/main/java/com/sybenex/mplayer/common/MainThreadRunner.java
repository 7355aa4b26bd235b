package com.sybenex.mplayer.common;

import a.g_2;
import a.d.a.a_2;

import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;

public final class MainThreadRunner {
   /**
    * Always posts, so even a call made on the main thread returns before the handler runs. A new
    * Handler is created on each call.
    */
   public final void runOnMainThread(@NotNull a_2<g_2> handler) {
      Handler mainHandler = new Handler(Looper.getMainLooper());
      Runnable task = (Runnable)(new MainThreadTask(handler));
      mainHandler.post(task);
   }

   /**
    * Adapts the handler to Runnable so it can be passed to Handler.post.
    */
   static final class MainThreadTask implements Runnable {
      final a_2 handler;

      MainThreadTask(a_2 handler) {
         this.handler = handler;
      }

      @Override
      public final void run() {
         this.handler.invoke();
      }
   }
}
