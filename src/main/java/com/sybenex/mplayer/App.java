/*
 * Application subclass that initializes the platform SDKs, preferences, Realm, the connectivity
 * receiver and the crash reporter once per process in onCreate. It also holds process-wide static
 * state: the App instance, a list of foreground/background listeners and a list of state
 * listeners. AppCompanion exposes the same static state and can add, remove and clear lifecycle
 * listeners. The ForegroundBackgroundListener registered at the end of onCreate forwards
 * transitions to the lifecycle list.
 */
package com.sybenex.mplayer;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import com.sybenex.android.mop.NcFacebookSdk;
import com.sybenex.android.mop.NcGoogleSdk;
import com.sybenex.android.mop.NcLogger;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.utils.NcDeviceUtils;
import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.mplayer.common.ForegroundDetector;
import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.mplayer.common.utils.PreferenceUtil;
import com.sybenex.mplayer.network.NetworkChangeReceiver;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class App extends androidx.multidex.MultiDexApplication {

  /**
   * The static getters and AppCompanion return the live lists, not copies, so changes made through
   * either one are visible to both.
   */
  public static final AppCompanion Companion = new AppCompanion();

  /**
   * Realm.init must run before any Realm instance is opened. Schema version 1 with
   * ControlItemMigration upgrades files still at version 0.
   */
  private final void initRealm() {
    Realm.init((Context)this);
    Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
        .migration(ControlItemMigration.INSTANCE)
        .schemaVersion(1)
        .build());
  }

  public static final class AppCompanion {
    @Nullable
    public final App getInstance() {
      // Returns null until onCreate has run.
      return App.instance;
    }

    @NotNull
    public final List<AppStateListener> getStateListeners() {
      return App.stateListeners;
    }

    public final void addLifecycleListener(@NotNull ForegroundDetector.AppForegroundListener listener) {
      App.lifecycleListeners.add(listener);
    }

    public final void clearLifecycleListeners() {
      App.lifecycleListeners.clear();
    }

    public final void removeLifecycleListener(@NotNull ForegroundDetector.AppForegroundListener listener) {
      App.lifecycleListeners.remove(listener);
    }

    private AppCompanion() {
    }
  }

  private static App instance;



  @Override
  public void onCreate() {
    super.onCreate();
    Log.d(TAG, "======= App onCreate =======");
    instance = (App) this;
    // The environment map, log switch and application context are all set before
    // NcPlatformSdk.initialize is called.
    HashMap env = new HashMap();
    env.put("id_type", "user_id");
    env.put("enable_map_log", String.valueOf(true));
    NcPlatformSdk.setEnvironment((Map) env);
    NcPlatformSdk.setEnableLog(false);
    NcPlatformSdk.setApplicationContext(this.getApplicationContext());
    NcPlatformSdk.initialize((Context) this,
        "YOUR_APP_ID",
        "YOUR_PRIVATE_KEY",
        NcDeviceUtils.getAppVersionName((Context) this));
    NcGoogleSdk.initialize();
    NcFacebookSdk.initialize();
    NcLogger.setStore("google");
    PreferenceUtil.init(this.getApplicationContext());
    this.initRealm();
    // The receiver is registered on the application for the whole process lifetime, and no
    // unregister call exists in this class.
    this.registerConnectivityReceiver();
    // "live".equals("rc") is false, so the package name passed is always "com.sybenex.mplayer".
    NCCrashReporter.InitCrashReporter((Application) this, "live".equals("rc") ? "com.sybenex.mplayer.rc" : "com.sybenex.mplayer", 1000);

    // ForegroundBackgroundListener fans foreground and background events out to the
    // lifecycleListeners list.
    ForegroundDetector.Companion.with((Application) this)
        .addForegroundListener((ForegroundDetector.AppForegroundListener) (new ForegroundBackgroundListener()));
    LogUtils.d(TAG, "App NcMobilSdk initialized");
  }

  private final void registerConnectivityReceiver() {
    IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    this.registerReceiver((BroadcastReceiver) (new NetworkChangeReceiver()), filter);
  }

  /**
   * The simple class name, "App", is shared as the log tag by the migration and the listener.
   */
  private static final String TAG = App.class.getSimpleName();

  public static final String getTag() {
    return TAG;
  }

  /**
   * Iterated with for-each in ForegroundBackgroundListener. Adding or removing a listener from
   * inside its own callback would throw ConcurrentModificationException.
   */
  private static final List lifecycleListeners = (List) (new ArrayList());

  public static final List getLifecycleListeners() {
    return lifecycleListeners;
  }

  @NotNull
  private static List stateListeners = (List) (new ArrayList());

  public static final List getStateListeners() {
    return stateListeners;
  }

  public static final App getInstance() {
    return instance;
  }

  /**
   * Callback carrying a single boolean state. Implementations are collected in stateListeners.
   */
  public static interface AppStateListener {
    public void onStateChanged(boolean state);
  }
}
