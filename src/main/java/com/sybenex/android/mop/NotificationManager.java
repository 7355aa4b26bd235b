/*
 * Builds and posts system notifications from push payloads and from locally scheduled alarms, and
 * schedules or cancels those alarms. Local registration packs the title, message, icon and options
 * into a Bundle. It wraps that Bundle in a broadcast PendingIntent to NcAlarmReceiver, keyed by
 * the notification id, and hands it to AlarmManager. To show a notification, showNotification
 * turns the incoming strings into a NotificationData through generateNotificationData, validates
 * it and fills a Notification.Builder. It posts at once, or, when an image URL is present, after
 * an AsyncTask downloads the picture. The single instance keeps the Context in a static field and
 * creates the notification channel on Android O and later.
 */
package com.sybenex.android.mop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.sybenex.mplayer.common.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class NotificationManager extends BaseManager {

    private static final String TAG = NotificationManager.class.getSimpleName();

    /**
     * These time units are in seconds. Callers multiply them by 1000 before passing them to
     * AlarmManager, so DAY becomes 86,400,000 ms.
     */
    static final long SECOND = 1;
    static final long MINUTE = 60;
    static final long HOUR = 60 * 60;
    static final long DAY = 60 * 60 * 24;
    static final long WEEK = 60 * 60 * 24 * 7;
    /**
     * Fixed id for grouped push notifications on API 23 and below, so each new push replaces the
     * previous one under the same id instead of stacking.
     */
    static final int FCM_NOTIFICATION_ID = Integer.MIN_VALUE;
    /**
     * These keys are shared by the scheduling payload and by generateNotificationData, which reads
     * the same names when a notification is built.
     */
    static final String KEY_MESSAGE = "message";
    static final String KEY_TICKER = "ticker";
    static final String KEY_NOTIFICATION_ID = "notification_id";
    static final String KEY_EXTRA_DATA = "extra_data";
    static final String KEY_ICON = "icon";
    static final String KEY_LARGE_ICON = "large_icon";
    static final String KEY_TITLE = "title";
    static final String KEY_REPEAT = "repeat";
    static final String KEY_REPEAT_INTERVAL = "repeat_interval";
    static final String KEY_REPEAT_UNIT = "repeat_unit";
    static final String KEY_PUSH_ID = "push_id";
    static final String KEY_COLOR = "color";
    static final String KEY_IMAGE_URL = "image_url";
    static final String KEY_FOREGROUND = "foreground";
    static final String KEY_BIG_TEXT = "big_text";

    /**
     * Used as both channel id and channel name. showNotification sets it on the builder on Android
     * O and later, so the channel created in the constructor must exist before any post.
     */
    private static final String PRIMARY_CHANNEL_ID = "sybenex";
    private static NotificationManager instance;
    private static Context mContext;

    /**
     * Runs once, through get(), so the channel is registered before any notification is built.
     */
    private NotificationManager(final Context context) {
        mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 오레오 이상에서 알림 표시하려면 채널 정보가 필요
            NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL_ID, PRIMARY_CHANNEL_ID, android.app.NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            getManager(context).createNotificationChannel(channel);
        }
    }

    /**
     * Lazy creation with a second null check inside the lock. The Context passed on the first call
     * is the one kept, and later calls return the same instance whatever Context they pass.
     */
    static NotificationManager get(final Context context) {
        if (instance == null) {
            synchronized (NotificationManager.class) {
                if (instance == null)
                    instance = new NotificationManager(context);
            }
        }
        return instance;
    }

    /**
     * Expanded style that shows the full HTML-parsed message under the title. It is used for the
     * big_text option when the inbox style does not apply.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification.BigTextStyle getBigTextStyle(String title, Spanned text) {
        Notification.BigTextStyle bigText = new Notification.BigTextStyle();
        bigText.setBigContentTitle(title);
        bigText.bigText(text);
        return bigText;
    }

    private android.app.NotificationManager getManager(Context context) {
        return (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Copies only the optional keys, and missing keys are stored as null strings. Callers add id,
     * title, message and icon afterwards, and image_url is not copied. A null map yields an empty
     * Bundle, so every option then counts as absent.
     */
    private Bundle getPayloadFromOptions(Map<String, String> options) {
        Bundle payload = new Bundle();
        if (options == null) return payload;
        payload.putString(KEY_REPEAT, options.get(KEY_REPEAT));
        payload.putString(KEY_REPEAT_INTERVAL, options.get(KEY_REPEAT_INTERVAL));
        payload.putString(KEY_REPEAT_UNIT, options.get(KEY_REPEAT_UNIT));
        payload.putString(KEY_LARGE_ICON, options.get(KEY_LARGE_ICON));
        payload.putString(KEY_TICKER, options.get(KEY_TICKER));
        payload.putString(KEY_COLOR, options.get(KEY_COLOR));
        payload.putString(KEY_FOREGROUND, options.get(KEY_FOREGROUND));
        payload.putString(KEY_BIG_TEXT, options.get(KEY_BIG_TEXT));
        payload.putString(KEY_PUSH_ID, options.get(KEY_PUSH_ID));
        payload.putString(KEY_EXTRA_DATA, options.get(KEY_EXTRA_DATA));
        return payload;
    }

    /**
     * From KitKat on, set() may deliver late, so setExact is used to fire at the requested
     * wall-clock time. RTC_WAKEUP wakes the device.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setAlarm(Context context, long time, PendingIntent pendingIntent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    /**
     * The interval is in milliseconds. The platform may batch repeating alarms, so later firings
     * are not guaranteed to be exact.
     */
    private void setRepeatingAlarm(Context context, long startMills, long intervalMills, PendingIntent pendingIntent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, startMills, intervalMills, pendingIntent);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("NewApi")
    NotificationData generateNotificationData(Context context, String action, HashMap<String, String> extraData) {
        if (extraData == null) {
            return null;
        }

        NotificationData data = new NotificationData();
        // On API 23 and below, push notifications share one id and are marked grouped, so
        // showNotification collects them into one inbox-style notification.
        if (Build.VERSION.SDK_INT <= 23 && TextUtils.equals(action, "com.sybenex.android.mop.ACTION_FCM_RECEIVE")) {
            data.id = FCM_NOTIFICATION_ID;
            data.isGrouped = true;
        } else {
            try {
                // A missing or non-numeric id throws and falls back to 0, so such notifications
                // share id 0 and replace each other.
                int startId = Integer.parseInt(extraData.get(KEY_NOTIFICATION_ID));
                data.id = startId;
            } catch (Exception e) {
                data.id = 0;
            }
        }

        data.title = extraData.get(KEY_TITLE);

        data.message = extraData.get(KEY_MESSAGE);

        data.iconResName = extraData.get(KEY_ICON);
        data.largeIconResName = extraData.get(KEY_LARGE_ICON);
        data.ticker = extraData.get(KEY_TICKER);

        // Only the exact string "true" turns these flags on; "True" or "1" leave them off.
        data.foreground = TextUtils.equals("true", extraData.get(KEY_FOREGROUND));
        data.bigText = TextUtils.equals("true", extraData.get(KEY_BIG_TEXT));

        data.imageUrl = extraData.get(KEY_IMAGE_URL);

        // Color.parseColor accepts forms such as "#RRGGBB". A missing or invalid value throws and
        // leaves color at 0.
        try {
            data.color = Color.parseColor(extraData.get(KEY_COLOR));
        } catch (Exception e) {}
        data.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // A tap starts NcMopIntentService with the same action and the whole original map, so the
        // service receives the values the notification was built from.
        Intent intent = new Intent(context, NcMopIntentService.class);
        intent.setAction(action);
        intent.putExtra("bundle_extra_data", extraData);

        // The id is the request code, so distinct ids keep separate PendingIntents. For a repeated
        // id, FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent with this map.
        data.pendingIntent = PendingIntent.getService(context, data.id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return data;
    }

    /**
     * Schedules a notification at the calendar time. When repeat is "true" and repeat_unit is
     * hour, day or week, the alarm repeats, anchored to the requested minute, time of day or
     * weekday. The callback receives success, or an error when AlarmManager throws.
     */
    void registerLocalNotificationWithCalendar(Context context, Calendar calendar, int notiId, String title, String message, String iconResName, Map<String, String> options, NcCallback callback, MetaData metaData) {
        final Bundle payload = getPayloadFromOptions(options);
        // The id is stored as a string because every payload value is later read back as a string.
        payload.putString(KEY_NOTIFICATION_ID, String.valueOf(notiId));
        payload.putString(KEY_TITLE, title);
        payload.putString(KEY_MESSAGE, message);
        payload.putString(KEY_ICON, iconResName);

        Intent i = new Intent(context, NcAlarmReceiver.class);
        i.putExtra("data", payload);

        // notiId is the request code, and FLAG_CANCEL_CURRENT cancels any earlier PendingIntent
        // for that id and creates a new one carrying this payload.
        PendingIntent sender = PendingIntent.getBroadcast(context, notiId, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String unit = payload.getString(NotificationManager.KEY_REPEAT_UNIT);
        long interval = 0;

        // Starts at the current time in the calendar's zone. The matching fields of the requested
        // time are then copied onto it to find the next occurrence that is not in the past.
        final Calendar repeating = Calendar.getInstance(calendar.getTimeZone());

        if (TextUtils.equals("true", payload.getString(NotificationManager.KEY_REPEAT)) && unit != null) {
            // Seconds and milliseconds are zeroed on both calendars so that occurrences fall on
            // whole minutes.
            repeating.set(Calendar.SECOND, 0);
            repeating.set(Calendar.MILLISECOND, 0);

            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            switch (unit) {
                // Example: requested minute 15 and now 10:40. Today's 10:15 is past, so the first
                // firing is 11:15, then every 3,600,000 ms.
                case "hour":
                    interval = NotificationManager.HOUR;
                    repeating.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                    if (repeating.getTimeInMillis() < Calendar.getInstance(calendar.getTimeZone()).getTimeInMillis()) {
                        repeating.add(Calendar.HOUR_OF_DAY, 1);
                    }
                    break;

                // Example: requested 09:30 and now 10:00. Today's 09:30 is past, so the first
                // firing moves to 09:30 tomorrow.
                case "day":
                    interval = NotificationManager.DAY;
                    repeating.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                    repeating.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                    if (repeating.getTimeInMillis() < Calendar.getInstance(calendar.getTimeZone()).getTimeInMillis()) {
                        repeating.add(Calendar.DATE, 1);
                    }
                    break;

                // DAY_OF_WEEK is set within the current week, so a weekday that has already passed
                // this week moves to the next week.
                case "week":
                    interval = NotificationManager.WEEK;
                    repeating.set(Calendar.DAY_OF_WEEK, calendar.get(Calendar.DAY_OF_WEEK));
                    repeating.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                    repeating.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                    if (repeating.getTimeInMillis() < Calendar.getInstance(calendar.getTimeZone()).getTimeInMillis()) {
                        repeating.add(Calendar.WEEK_OF_YEAR, 1);
                    }
                    break;

                // Any other unit leaves interval at 0, so a one-shot alarm at the calendar time is
                // set below.
                default:
                    LogUtils.w(TAG, "Optional value repeat_unit should be \"none\", \"hour\", \"day\" or \"week\" [repeat_unit=%s]", unit);
                    break;
            }

        }

        try {
            // interval is in seconds, hence the multiplication by 1000. An interval of 0 means no
            // repeat was requested or the unit was not recognised.
            if (interval > 0) {
                setRepeatingAlarm(context, repeating.getTimeInMillis(), interval * 1000, sender);
            } else {
                setAlarm(context, calendar.getTimeInMillis(), sender);
            }
        } catch (Exception e) {
            if (callback != null) {
                NcResult result = NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.UNKNOWN,
                        "Exceeding the number of alarms that can be registered.");
                callback.onCompleted(result);
            }
            return;
        }

        if (callback != null) {
            NcResult result = NcResultBuilder.buildSuccess();
            callback.onCompleted(result);
        }
    }

    /**
     * Works like the calendar variant, but the first firing comes the given number of seconds from
     * now, and repetition uses repeat_interval in seconds instead of a unit. Example: seconds 60,
     * repeat "true" and repeat_interval "3600" fire one minute from now, then every 3,600,000 ms.
     */
    void registerLocalNotificationWithInterval(Context context, int seconds, int notiId, String title, String message, String iconResName, Map<String, String> options, NcCallback callback, MetaData metaData) {
        final Bundle payload = getPayloadFromOptions(options);
        payload.putString(KEY_NOTIFICATION_ID, String.valueOf(notiId));
        payload.putString(KEY_TITLE, title);
        payload.putString(KEY_MESSAGE, message);
        payload.putString(KEY_ICON, iconResName);

        Intent i = new Intent(context, NcAlarmReceiver.class);
        i.putExtra("data", payload);

        PendingIntent sender = PendingIntent.getBroadcast(context, notiId, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, seconds);

        int interval = 0;
        // A missing or non-numeric repeat_interval leaves 0, which turns off repetition even when
        // repeat is "true".
        try {
            interval = Integer.parseInt(payload.getString(KEY_REPEAT_INTERVAL));
        } catch (Exception e) {
        }

        try {
            if (TextUtils.equals("true", payload.getString(NotificationManager.KEY_REPEAT))
                    && interval > 0) {
                setRepeatingAlarm(context, calendar.getTimeInMillis(), interval * 1000, sender);
            } else {
                setAlarm(context, calendar.getTimeInMillis(), sender);
            }
        } catch (Exception e) {
            if (callback != null) {
                NcResult result = NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.UNKNOWN,
                        "Exceeding the number of alarms that can be registered.");
                callback.onCompleted(result);
            }
            return;
        }

        if (callback != null) {
            NcResult result = NcResultBuilder.buildSuccess();
            callback.onCompleted(result);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    boolean showNotification(Context context, int type, Bundle bundle) {
        HashMap<String, String> data = new HashMap<>();

        if (bundle != null) {
            Set<String> keys = bundle.keySet();

            for (String key : keys) {
                Object obj = bundle.get(key);
                data.put(key, obj == null ? null : obj.toString());
            }
        }
        return showNotification(context, type, data);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    boolean showNotification(Context context, int type, HashMap<String, String> extraData) {
        String action = null;

        switch (type) {
            case 1:
                action = "com.sybenex.android.mop.ACTION_FCM_RECEIVE";
                break;

            case 2:
                action = "com.sybenex.android.mop.ACTION_LOCAL_NOTIFICATION";
                break;
        }

        NotificationData notificationData = generateNotificationData(context, action, extraData);
        if (notificationData == null) {
            LogUtils.w(TAG, "Alarm received but data is null[notificationData == null]");
            return false;
        }

        // Unless foreground is "true", nothing is shown while Utils.isAppIsInBackground reports
        // false.
        if (!notificationData.foreground && !Utils.isAppIsInBackground(context)) {
            return false;
        }

        // Icon name, title and message are all required. The small icon must resolve to a
        // drawable, while the large icon may also come from mipmap.
        if (TextUtils.isEmpty(notificationData.iconResName) || TextUtils.isEmpty(notificationData.title) || TextUtils.isEmpty(notificationData.message)) {
            LogUtils.e(TAG, "Icon resource name, title or message cannot be null or empty. Please check your parameters.");
            return false;
        }

        int iconId = ResourceUtils.getDrawableResId(context, notificationData.iconResName);
        if (iconId == 0) {
            LogUtils.e(TAG, "Resource of notification icon can not found. Please check file and name. It should be included in 'drawable' directory.");
            return false;
        }

        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(PRIMARY_CHANNEL_ID);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(true);
        }
        builder.setSmallIcon(iconId);

        if (!TextUtils.isEmpty(notificationData.largeIconResName)) {
            int largeIconId = ResourceUtils.getDrawableResId(context, notificationData.largeIconResName);
            if (largeIconId == 0) {
                largeIconId = ResourceUtils.getMipmapResId(context, notificationData.largeIconResName);
            }

            if (largeIconId != 0) {
                builder.setLargeIcon(ResourceUtils.getBitmapFromResource(context, largeIconId));
            }
        }

        builder.setTicker(notificationData.ticker);

        builder.setContentTitle(notificationData.title);
        Spanned spanned = null;

        // The message is parsed as HTML, so tags such as <b> show as formatting.
        if (!TextUtils.isEmpty(notificationData.message)) {
            spanned = Html.fromHtml(notificationData.message);

            builder.setContentText(spanned);

            Notification.Style style = null;

            // A grouped push first saves its message to preferences. Once more than one message is
            // stored, each stored message becomes a line of an inbox style, and the count is set
            // as the number. With a single stored message, the big_text option applies as usual.
            if (notificationData.isGrouped) {
                NcPreference.putFcmMessage(notificationData.message);
                ArrayList<String> messages = NcPreference.getFcmMessages();
                if (messages.size() > 1) {
                    style = new Notification.InboxStyle();
                    ((Notification.InboxStyle)style).setBigContentTitle(notificationData.title);
                    for (String message : messages) {
                        ((Notification.InboxStyle)style).addLine(Html.fromHtml(message));
                    }
                    builder.setNumber(messages.size());
                    builder.setStyle(style);
                } else if (notificationData.bigText) {
                    style = getBigTextStyle(notificationData.title, spanned);
                    builder.setStyle(style);
                }

            } else if (notificationData.bigText) {
                style = getBigTextStyle(notificationData.title, spanned);
                builder.setStyle(style);
            }
        }
        builder.setSound(notificationData.sound);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(notificationData.color);
        }
        builder.setContentIntent(notificationData.pendingIntent);
        // Auto-cancel removes the notification when it is tapped.
        builder.setAutoCancel(true);

        // Cancelling first removes any notification with the same id before the new one is posted.
        // An image is fetched off the main thread and posted later, so this method returns true
        // before that post happens.
        if (TextUtils.isEmpty(notificationData.imageUrl)) {
            android.app.NotificationManager nm = getManager(context);
            nm.cancel(notificationData.id);
            nm.notify(notificationData.id, builder.build());
        } else {
            // 이미지가 있으면 큰 사진 알림 스타일 적용
            new GeneratePictureStyleNotification(context, notificationData, builder).execute(notificationData.imageUrl);
        }

        return true;
    }

    /**
     * Rebuilds an Intent to the same receiver without extras. PendingIntent matching ignores
     * extras, so with the same notiId this finds the registered PendingIntent, cancels its alarm
     * and then cancels the PendingIntent itself. Success is reported whether or not anything was
     * registered.
     */
    void unregisterLocalNotification(Context context, int notiId, NcCallback callback, MetaData metaData) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, NcAlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, notiId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(sender);
        sender.cancel();

        if (callback != null) {
            NcResult result = NcResultBuilder.buildSuccess();
            callback.onCompleted(result);
        }
    }

    /**
     * Carries the parsed values from generateNotificationData to the builder. The defaults mean
     * that absent flags are off.
     */
    private static class NotificationData implements Serializable {
        public boolean foreground = false;
        public boolean bigText = false;
        public boolean isGrouped = false;

        public int id;
        public String title;
        public String message;
        public int color;
        public Uri sound;
        public String iconResName;
        public String largeIconResName;
        public String ticker;
        public PendingIntent pendingIntent;
        public String imageUrl;
    }


    @SuppressLint("StaticFieldLeak")
    private class GeneratePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {
        private Context context;
        private Notification.Builder builder;
        private NotificationData notificationData;

        private GeneratePictureStyleNotification(Context context, NotificationData notificationData, Notification.Builder builder) {
            super();
            this.context = context;
            this.builder = builder;
            this.notificationData = notificationData;
        }

        @SuppressLint("NewApi")
        @Override
        protected Bitmap doInBackground(String... params) {

            InputStream in = null;
            HttpURLConnection connection = null;
            Bitmap myBitmap = null;
            try {
                if (params == null || params.length < 1) {
                    return null;
                }
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                in = connection.getInputStream();
                myBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                LogUtils.e(TAG, "GeneratePictureStyleNotification doInBackground Exception : ", e);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception ex) {
                    LogUtils.e(TAG, "GeneratePictureStyleNotification doInBackground Exception : ", ex);
                }
            }
            return myBitmap;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The foreground check is repeated because the app's state may change during the
            // download.
            if (!notificationData.foreground && !Utils.isAppIsInBackground(context)) {
                return;
            }
            // Without a bitmap, the notification is still posted, just without the picture style.
            if (result != null) {
                Notification.BigPictureStyle bigPicture = new Notification.BigPictureStyle();
                bigPicture.bigPicture(result);
                bigPicture.setBigContentTitle(notificationData.title);
                bigPicture.setSummaryText(Html.fromHtml(notificationData.message));
                builder.setStyle(bigPicture);
            }
            android.app.NotificationManager nm = getManager(context);
            nm.cancel(notificationData.id);
            nm.notify(notificationData.id, builder.build());
        }
    }


}
