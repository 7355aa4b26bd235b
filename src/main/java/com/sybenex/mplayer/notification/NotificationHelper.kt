/*
 * Turns a push payload map into either a local "game_push" broadcast or a system notification that
 * opens PushClickIntentService when tapped. showNotification parses the map into NotificationData,
 * compares its extra data with StreamingActivity.lastCardData, then builds a Notification.Builder
 * on the "yeti" channel. Without an image URL the notification is posted at once under a random
 * id. With one, PictureNotificationTask downloads the bitmap in the background and later posts
 * under NotificationData.id, replacing any notification with that id. The manager is fetched once
 * in init, and pendingIntent is overwritten by every call.
 */
package com.sybenex.mplayer.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sybenex.android.mop.utils.ResourceUtils
import com.sybenex.mplayer.R
import com.sybenex.mplayer.common.utils.LogUtils
import com.sybenex.mplayer.common.utils.Utils
import com.sybenex.mplayer.service.PushClickIntentService
import com.sybenex.mplayer.ui.activity.StreamingActivity
import java.io.InputStream
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ThreadLocalRandom
import org.json.JSONException
import org.json.JSONObject

class NotificationHelper(private val context: Context) {

    companion object {
        /**
         * Applied only when the "yeti" channel is first created, because creation is skipped once
         * the channel exists.
         */
        private var channelDescription = "package_first_channel"

        private val TAG = NotificationHelper::class.java.simpleName
    }

    private var notificationManager: NotificationManager? = null
    /**
     * Intent.filterEquals compares action and data, so pushes that differ in pushId or target info
     * get distinct PendingIntents even though the request code is always 0.
     */
    private var pendingIntent: PendingIntent? = null

    init {
        if (notificationManager == null) {
            notificationManager = getNotificationManager(context)
        }
    }

    private fun createBigTextStyle(title: String?, bigText: Spanned?): Notification.BigTextStyle {
        val style = Notification.BigTextStyle()
        style.setBigContentTitle(title)
        style.bigText(bigText)
        return style
    }

    private fun getNotificationManager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Returns null only for a null map, and every missing key just leaves its field null. On SDK M
     * and lower the id is fixed at Int.MIN_VALUE, so each picture notification replaces the
     * previous one. Above M a missing "notification_id" keeps 0, and an unparsable one such as
     * "abc" also falls back to 0.
     */
    private fun generateNotificationData(data: HashMap<String, String>?): NotificationData? {
        if (data == null)
            return null

        val notificationData = NotificationData()
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            notificationData.id = Int.MIN_VALUE
            //Notification Overwrite
        } else {
            try {
                val notificationId = data["notification_id"]
                if (notificationId != null) {
                    notificationData.id = Integer.parseInt(notificationId)
                }
            } catch (e: Exception) {
                notificationData.id = 0
            }
        }

        notificationData.pushId = data["push_id"]
        notificationData.title = data["title"]
        notificationData.message = data["message"]
        // Only the exact string "true" counts, so "True" or a missing key gives false.
        notificationData.foreground = TextUtils.equals(data["foreground"], "true")
        notificationData.imageUrl = data["image_url"]
        try {
            // A missing or malformed "extra_data" throws here, which leaves extraData null and
            // only logs a warning.
            notificationData.extraData = JSONObject(data["extra_data"])
        } catch (e: Exception) {
            LogUtils.w(TAG, "generateNotificationData Exception", e)
        }
        return notificationData
    }

    /**
     * Returns false when the payload is null or the message was handed to the matching streaming
     * session. Otherwise it returns true, even if the picture task later drops the notification.
     */
    @Throws(JSONException::class)
    fun showNotification(data: HashMap<String, String>): Boolean {
        val notificationData = generateNotificationData(data)

        if (notificationData == null) {
            LogUtils.w(TAG, "Alarm received but data is null[notificationData == null]")
            return false
        }

        LogUtils.d(TAG, "notificationData : " + notificationData)

        var gameClientId: String? = null
        var playAppId: String? = null
        var actionType = 0

        if (notificationData.extraData != null) {
            // optInt gives 0 for a missing key and optString gives "" for a missing key.
            actionType = notificationData.extraData?.optInt("action_type") ?: 0
            gameClientId = notificationData.extraData?.optString("game_client_id")
            playAppId = notificationData.extraData?.optString("play_app_id")
            val streamingMessageInfo =
                StreamingActivity.lastCardData
            // Both ids must match the last card shown in StreamingActivity for the message text to
            // go to that screen instead of the tray.
            if (TextUtils.equals(streamingMessageInfo.gameClientId, gameClientId) && TextUtils.equals(
                    StreamingActivity.lastCardData.playAppId,
                    playAppId
                )
            ) {
                LogUtils.d(TAG, "[sendBroadcast to streaming] message=%s", notificationData.message)

                val intent = Intent("game_push")
                intent.putExtra("message", notificationData.message)
                intent.putExtra("game_client_id", gameClientId)
                intent.putExtra("play_app_id", playAppId)
                intent.putExtra("new_message", true)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                // No system notification and no badge increment on this path.
                return false
            } else if (!TextUtils.isEmpty(gameClientId) && !TextUtils.isEmpty(playAppId)) {
                LogUtils.d(
                    TAG,
                    "[sendBroadcast] new_message=true, gameClientId=%s, playAppId=%s",
                    gameClientId,
                    playAppId
                )

                val intent = Intent("game_push")
                intent.putExtra("new_message", true)
                intent.putExtra("game_client_id", gameClientId)
                intent.putExtra("play_app_id", playAppId)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }

        val intent = Intent(context, PushClickIntentService::class.java)
        // The action carries the push id and the data URI carries target info, e.g.
        // {"game_client_id":"g1","play_app_id":"p1","action_type":2}. When extraData is null both
        // ids stay null, and JSONObject.put with a null value stores nothing, leaving
        // {"action_type":0}.
        intent.action = notificationData.pushId
        val targetInfo = JSONObject()
        targetInfo.put("game_client_id", gameClientId)
        targetInfo.put("play_app_id", playAppId)
        targetInfo.put("action_type", actionType)
        intent.data = Uri.parse(targetInfo.toString())

        pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        // Notification Channel
        var builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on the first call only, with high importance and vibration,
            // and later calls reuse it.
            if (notificationManager!!.getNotificationChannel("yeti") == null) {
                val channel = NotificationChannel("yeti", "sybenex", NotificationManager.IMPORTANCE_HIGH)
                channel.description = channelDescription
                channel.enableVibration(true)
                notificationManager!!.createNotificationChannel(channel)
            }

            builder = Notification.Builder(context, "yeti")
        } else {
            builder = Notification.Builder(context)
            // Before O there is no channel, so priority is set on the builder instead.
            builder.setPriority(Notification.PRIORITY_HIGH)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(true)
        }

        builder.setAutoCancel(true)
        // -1 sets every flag, equal to Notification.DEFAULT_ALL.
        builder.setDefaults(-1)
        builder.setSmallIcon(R.drawable.ic_push_noti_small)
        builder.setLargeIcon(ResourceUtils.getBitmapFromResource(context, R.drawable.ic_push_noti_large))
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        builder.setColor(context.resources.getColor(R.color.colorPush))
        builder.setContentIntent(pendingIntent)
        builder.setContentTitle(notificationData.title)

        // The message is parsed as HTML and used both as the collapsed text and as the expanded
        // BigTextStyle body. Without a message only the title is shown.
        if (!TextUtils.isEmpty(notificationData.message)) {
            val bigText = Html.fromHtml(notificationData.message)
            builder.setContentText(bigText)
            val headline = notificationData.title
            builder.setStyle(createBigTextStyle(headline, bigText))
        }

        //Icon badge setting
        Utils.addIconBadgeCount(context)

        if (TextUtils.isEmpty(notificationData.imageUrl)) {
            //Show notification with no picture
            notificationManager!!.notify(ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE), builder.build())
        } else {
            //Download picture and show notification with picture
            val generatePictureNotification = PictureNotificationTask(context, notificationData, builder)
            // The builder is handed to the task, which finishes and posts it on the main thread
            // after the download.
            generatePictureNotification.execute(notificationData.imageUrl)

        }
        return true
    }

    /**
     * Filled only by generateNotificationData, and read by showNotification and
     * PictureNotificationTask.
     */
    class NotificationData : Serializable {
        var pushId: String? = null
        var title: String? = null
        var message: String? = null
        var id: Int = 0
        var foreground: Boolean = false
        var imageUrl: String? = null
        var extraData: JSONObject? = null

        override fun toString(): String {
            return "NotificationData{" +
                    "pushId='" + pushId + '\''.toString() +
                    ", title='" + title + '\''.toString() +
                    ", message='" + message + '\''.toString() +
                    ", id=" + id +
                    ", foreground=" + foreground +
                    ", imageUrl='" + imageUrl + '\''.toString() +
                    ", extraData=" + extraData +
                    '}'.toString()
        }
    }


    /**
     * An inner class, so it can call the outer getNotificationManager.
     */
    private inner class PictureNotificationTask(
        private val context: Context,
        private val notificationData: NotificationData,
        private val builder: Notification.Builder
    ) : AsyncTask<String, Void, Bitmap?>() {

        /**
         * Returns null for an empty argument list or any connection or decode failure.
         * onPostExecute then posts the notification with the text style already on the builder.
         */
        override fun doInBackground(vararg params: String): Bitmap? {
            if (params.isEmpty())
                return null

            var bitmap: Bitmap? = null
            var inputStream: InputStream? = null
            var urlConnection: HttpURLConnection? = null

            try {
                val url = URL(params[0])
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.doInput = true
                urlConnection.connect()
                inputStream = urlConnection.inputStream
                bitmap = BitmapFactory.decodeStream(inputStream)
            } catch (e: Exception) {
                LogUtils.e(TAG, "GeneratePictureStyleNotification doInBackground Exception : ", e)
            } finally {
                try {
                    inputStream?.close()
                    urlConnection?.disconnect()
                } catch (e: Exception) {
                    LogUtils.e(TAG, "GeneratePictureStyleNotification doInBackground Exception : ", e)
                }
            }
            return bitmap
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)

            //Show only if foreground is requested or application is in background
            if (!notificationData.foreground && !com.sybenex.android.mop.Utils.isAppIsInBackground(context)) {
                return
            }

            // BigPictureStyle replaces the BigTextStyle set earlier, with the message moved into
            // the summary line, or "" when null.
            if (bitmap != null) {
                builder.setStyle(
                    Notification.BigPictureStyle()
                        .bigPicture(bitmap)
                        .setBigContentTitle(notificationData.title)
                        .setSummaryText(
                            Html.fromHtml(notificationData.message ?: "")
                        ) as Notification.Style
                )
            }

            val notificationManager = getNotificationManager(context)
            // Cancels first and then posts under the same id, so a push reusing an id replaces the
            // earlier notification.
            notificationManager.cancel(notificationData.id)
            notificationManager.notify(notificationData.id, builder.build())
        }
    }
}
