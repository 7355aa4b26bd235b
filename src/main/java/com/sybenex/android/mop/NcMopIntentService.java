/*
 * Opens the right screen when a notification is tapped, working on the IntentService background
 * thread. onHandleIntent stores the application context, clears stored FCM messages for
 * FCM-receive actions on API level 23 and lower, then calls handleMessage. handleMessage reads the
 * string map carried in the intent and tags it with a type, "Local" or "FCM". It queues a push log
 * for FCM messages that have a push id. It then opens the first destination that applies: a
 * landing URL, then the click_action activity, then the app's launch activity.
 * startActivityWithExtraData returns whether a launch succeeded, which lets callers fall back to
 * the launch activity.
 */
package com.sybenex.android.mop;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.sybenex.mplayer.common.utils.LogUtils;

import java.util.HashMap;

public class NcMopIntentService extends IntentService
{
	private static final String TAG = NcMopIntentService.class.getSimpleName();

	public NcMopIntentService() 
	{
        super(TAG);
	}

	public final static String ACTION_FCM_RECEIVE = "com.sybenex.android.mop.ACTION_FCM_RECEIVE";
	public final static String ACTION_LOCAL_NOTIFICATION = "com.sybenex.android.mop.ACTION_LOCAL_NOTIFICATION";
	public final static String BUNDLE_EXTRA_DATA = "bundle_extra_data";

	private static final String KEY_PUSH_ID = "push_id";
	private static final String KEY_TYPE = "type";
	private static final String KEY_LANDING_URL = "landing_url";
	private static final String KEY_CLICK_ACTION = "click_action";
	private static final String KEY_EXTRA_DATA = "extra_data";
	private static final String KEY_NOTIFICATION_ID = "notification_id";

	private static final String TYPE_LOCAL = "Local";
	private static final String TYPE_FCM = "FCM";

	private void handleMessage(Intent intent)
	{
		try
		{
			String action = intent.getAction();

			// If this extra is missing, extra is null, so the put below throws and the outer catch
			// only logs it.
			HashMap<String, String> extra = (HashMap<String, String>)intent.getSerializableExtra(NcMopIntentService.BUNDLE_EXTRA_DATA);

			// Any action other than the local-notification action, including a null action, is
			// treated as FCM.
			String type = TYPE_FCM;
			if (TextUtils.equals(action, ACTION_LOCAL_NOTIFICATION))
			{
				type = TYPE_LOCAL;
			}
			// The type is written into the map before forwarding, so the launched activity
			// receives it as an extra.
			extra.put(KEY_TYPE, type);

			String pushId = extra.get(KEY_PUSH_ID);
			if (TextUtils.equals(type, TYPE_FCM) && !TextUtils.isEmpty(pushId))
			{
				MapManager.get().queuePushLog(extra.get(KEY_PUSH_ID), null, null);
			}

            String landingUrl = extra.get(KEY_LANDING_URL);
            if (!TextUtils.isEmpty(landingUrl))
            {
                // A landing URL takes priority over click_action; NEW_TASK is required because a
                // Service has no activity task to launch into.
                Intent launcherActivityIntent = new Intent( Intent.ACTION_VIEW, Uri.parse(landingUrl));
                launcherActivityIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                startActivity(launcherActivityIntent);
            }
            else
            {
                // click_action is used as an intent action string, not as a component class.
                String className = extra.get(KEY_CLICK_ACTION);

                if (TextUtils.isEmpty(className))
                {
                    startLauncherActivity(extra);
                }
                else
                {
                    // If no activity handles that action, the launch activity is opened instead.
                    if (!startActivityWithExtraData(new Intent(className), extra))
                    {
                        startLauncherActivity(extra);
                    }
                }
            }
		}
		catch(Exception e)
		{
			LogUtils.w(TAG, "Exception : ", e);
		}

	}

	/**
	 * Only non-empty values are copied; absent keys and empty strings are left off the intent.
	 */
	private void sendActivityDataset(Intent intent, HashMap<String, String> dataSet, String key)
	{
		if(!TextUtils.isEmpty(dataSet.get(key)))
		{
			intent.putExtra(key, dataSet.get(key));
		}
	}

	private boolean startActivityWithExtraData(Intent intent, HashMap<String, String> extra)
	{
		boolean result = false;

		if (intent != null)
		{
			sendActivityDataset(intent, extra, KEY_PUSH_ID);
			sendActivityDataset(intent, extra, KEY_NOTIFICATION_ID);
			sendActivityDataset(intent, extra, KEY_TYPE);
			sendActivityDataset(intent, extra, KEY_EXTRA_DATA);

			// SINGLE_TOP with CLEAR_TOP brings back an existing instance of the target instead of
			// stacking a duplicate.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				startActivity(intent);
				result = true;
			}
			catch(ActivityNotFoundException e)
			{
				LogUtils.w(TAG, "ActivityNotFoundException : ", e);
			}
		}
		return result;
	}

	/**
	 * Returns false when the package declares no launch activity.
	 */
	private boolean startLauncherActivity(HashMap<String, String> extra)
	{
		boolean result = false;

		PackageManager packageManager = getPackageManager();
		Intent launcherActivityIntent = packageManager.getLaunchIntentForPackage(getPackageName());

		if (launcherActivityIntent != null)
		{
			result = startActivityWithExtraData(launcherActivityIntent, extra);
		}

		return result;
	}


	@Override
	protected void onHandleIntent(Intent intent)
	{
		LogUtils.d(TAG, "onHandleIntent : " + intent.getAction() + " / " + intent.toString());

		final String action = intent.getAction();
        NcPlatformSdk.setApplicationContextInternal(getApplicationContext());
		// API level 23 and lower only.
		if (TextUtils.equals(action, ACTION_FCM_RECEIVE) && Build.VERSION.SDK_INT <= 23)
		{
			NcPreference.removeFcmMessages();
		}
		handleMessage(intent);
    }

}
