/*
 * Handles an alarm broadcast off the main thread: the receiver keeps the broadcast pending through
 * goAsync, then on the thread-pool executor it logs and records the intent's "data" bundle and
 * shows a notification from it.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.sybenex.mplayer.common.utils.LogUtils;

public class NcAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = NcAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync lets the work outlive onReceive; the pending result must be finished at the end,
        // or the broadcast stays open until the system times it out.
        final BroadcastReceiver.PendingResult result = goAsync();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                LogUtils.d(TAG, "Alarm onReceive");
                // A broadcast receiver can be the first component started in its process, so the
                // application context is handed to the SDK before any other SDK call here.
                NcPlatformSdk.setApplicationContextInternal(context);

                Bundle data = intent.getBundleExtra("data");
                // Each bundle entry is written out only when the environment's log switch is on.
                if (data != null && NcEnvironment.get().getCurrentEnableLog()) {
                    StringBuilder sb = new StringBuilder();
                    for (String key : data.keySet()) {
                        sb.append(String.format("%s=%s, ", key, String.valueOf(data.get(key))));
                    }
                    LogUtils.d(TAG, String.format("received data [%s]", sb.toString()));
                }

                MetaData meta = MetaData.get().setApiInfo(TAG, "onReceive");

                if (ApiLogManager.get().isActive(meta)) {
                    if (intent != null) {
                        ApiLogManager.get().event(meta, new String[]{"data"}, data);
                    }
                }

                if (data != null) {
                    NotificationManager.get(context).showNotification(context, 2, data);
                }

                result.setResultCode(Activity.RESULT_OK);
                result.finish();
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
