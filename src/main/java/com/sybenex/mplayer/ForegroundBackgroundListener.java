/*
 * Receives app foreground and background transitions from ForegroundDetector. For each one it
 * records the state in Environment2, forwards the event to every listener in App's lifecycle list,
 * and then sends a start or end log through NcLogger when PreferenceUtil holds account data.
 */
package com.sybenex.mplayer;

import com.sybenex.android.mop.NcLogger;
import com.sybenex.mplayer.common.ForegroundDetector;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.environment.Environment2;

import java.util.List;

public final class ForegroundBackgroundListener implements ForegroundDetector.AppForegroundListener {
   @Override
   public void onBecameForeground() {
      // The flag is set before forwarding, so listeners that read Environment2 see the new state.
      Environment2.INSTANCE.setIsBackground(false);
      LogUtils.d(App.getTag(), "onBecameForeground call");

      // The raw list is cast when iterated, so an element of another type would throw
      // ClassCastException here.
      for (ForegroundDetector.AppForegroundListener listener : (List<ForegroundDetector.AppForegroundListener>) App.getLifecycleListeners()) {
         listener.onBecameForeground();
      }

      if (PreferenceUtil.getAccountData() != null) {
         NcLogger.sendStartLog(null, null);
      }

   }

   @Override
   public void onBecameBackground() {
      Environment2.INSTANCE.setIsBackground(true);
      LogUtils.d(App.getTag(), "onBecameBackground call");

      for (ForegroundDetector.AppForegroundListener listener : (List<ForegroundDetector.AppForegroundListener>) App.getLifecycleListeners()) {
         listener.onBecameBackground();
      }

      // Pairs with the start log sent on foreground, and is sent only while account data is
      // present.
      if (PreferenceUtil.getAccountData() != null) {
         NcLogger.sendEndLog(null, null);
      }

   }

   ForegroundBackgroundListener() {
   }
}
