/*
 * Handles Firebase Cloud Messaging callbacks: incoming messages and refreshed registration tokens.
 * For a notification payload, onMessageReceived fills in a default title and body and passes them
 * through processNotification to showNotification. showNotification either sends a banner-ad
 * unlock message to FunctionHelper.handleSpecialLink, or posts a system notification that opens
 * FirebaseMessageActivity and also shows an in-app pop-up keyed by the message id. A refreshed
 * token is stored in Prefs before FunctionHelper.registerFirebaseUser is called.
 */
package `in`.beltenex.muetubepre.server

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.R
import `in`.beltenex.muetubepre.activities.firebaseMessageDisplay.FirebaseMessageActivity
import `in`.beltenex.muetubepre.helpers.FunctionHelper
import `in`.beltenex.muetubepre.utils.Prefs
import `in`.beltenex.muetubepre.utils.JsonMapper
import `in`.beltenex.muetubepre.utils.toSharedPrefBoolean
import `in`.beltenex.muetubepre.utils.StringUtils

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private fun processNotification(messageId: String, title:String, body: String) {
        showNotification(messageId, title, body)
    }

    private fun showNotification(messageId: String, title: String, body: String) {
        // This event is logged for every notification payload, including unlock messages, because
        // it runs before the unlock check.
        FunctionHelper.logTouchEvent("fbNotificationReceivedForeground")

        // A banner-ad unlock message is handled as a special link; nothing is shown for it
        if(title == "Unlock removal of banner ad" && body.length > 3 && body.contains("$")){
            // The link is handled only while the "uhp232" preference reads false, which is also
            // the default when it is unset; once it is true, unlock messages are dropped and no
            // notification is shown.
            if(!"uhp232".toSharedPrefBoolean(false)){
                FunctionHelper.handleSpecialLink(body)
            }
            return
        }


        //Adding an intent for the notification
        val intent = Intent(this, FirebaseMessageActivity::class.java)
        // The activity gets the raw title; only the notification's visible title passes through
        // StringUtils.sanitize.
        intent.putExtra("title", title)
        intent.putExtra("body", body)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 and FLAG_ONE_SHOT mean the intent can be fired once; newer platform
        // levels require the immutability flag.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        // The same channel id is used for the builder and for the channel created below, so the
        // notification posts to that channel.
        val channelId = getString(R.string.firebase_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_firebase_notification)
                .setContentTitle(StringUtils.sanitize(title))
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O (API 26). Creating a channel whose id already exists
        // keeps the existing channel, so repeating this on every message does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, getString(R.string.firebase_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 0 makes each new message replace the previous notification rather than add
        // another one.
        notificationManager.notify(0, notificationBuilder.build())

        // Besides the system notification, the same text appears as an in-app pop-up whose id is
        // the message id. Its close button is labelled from the app's language context.
        FunctionHelper.showCustomMessage(popUpId = messageId, title = title, message = body, buttonYesOkText = App.getLanguageContext().getString(R.string.close))
    }

    private fun saveToken(token:String){
        Prefs.put(App.AppContext, "fbt21", token)
        FunctionHelper.registerFirebaseUser()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.from)

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            // Notification messages are expected to carry an id; a null id throws
            // NullPointerException here.
            val messageId = remoteMessage.messageId!!
            // A missing title falls back to the app name and a missing body becomes an empty
            // string, so showNotification always gets non-null text.
            val title: String = it.title ?: App.AppContext.getString(R.string.app_name)
            val body = it.body ?: ""

            processNotification(messageId, title, body)
        }

        remoteMessage.from?.let { JsonMapper.toJson(it) }
        remoteMessage.data?.let { JsonMapper.toJson(it) }

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.data)

            handleDataPayload()
        }

        if(remoteMessage.notification != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.notification!!.body)
        }

    }
    private fun handleDataPayload() {
    }


    /**
     * Firebase calls this when it issues a new registration token; the token is logged and then
     * saved through saveToken.
     */
    override fun onNewToken(token: String) {
        Log.d("MyFirebaseMsgService", "Refreshed token: $token")
        saveToken(token)
    }


}
