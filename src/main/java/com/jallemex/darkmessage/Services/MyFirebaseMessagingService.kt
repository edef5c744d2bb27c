/*
 * Receives push messages, turns them into system notifications, and stores refreshed messaging
 * tokens under the signed-in user's database record. onMessageReceived reads the title and body
 * from the notification payload and the messageType and targetUri entries from the data map, then
 * passes them to one of two builders. Both builders first make sure the notification channel
 * exists. They then wrap an Intent to a target screen in a PendingIntent keyed by checksum of the
 * id, and post it through NotificationManagerCompat.
 */
package com.jallemex.darkmessage.Services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jallemex.darkmessage.Generic.UserProfileActivity
import com.jallemex.darkmessage.Messages.ChatActivity
import com.jallemex.darkmessage.Messages.MessagesActivity
import com.jallemex.darkmessage.R

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Read once in init when this service instance is created, so a later sign-in or sign-out is
     * not reflected here.
     */
    private val currentUser: FirebaseUser?
    private val mAuth = FirebaseAuth.getInstance()
    private val databaseRef = FirebaseDatabase.getInstance().reference

    init {
        currentUser = mAuth.currentUser
    }

    // Stores the new FCM token for the signed-in user
    override fun onNewToken(token: String?) {
        // A token that arrives when no user was signed in at construction is not stored.
        if(currentUser != null) {
            saveFcmToken(token!!)
        }
    }

    /**
     * On Android O and later, registers the one channel "followerNew" that both builders post to;
     * older versions skip it. Calling it before every notification is harmless because creating a
     * channel whose id already exists does not add a second one.
     */
    private fun createNotificationChannel(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            val name = getString(R.string.channel_name)
            val desc = getString(R.string.channel_description)
            val important = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("followerNew",name,important)
            channel.description = desc
            val notificationService =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationService.createNotificationChannel(channel)
        }
    }

    private fun saveFcmToken(fcmToken: String) {
        // Overwrites any previous token stored at Users/<uid>/account_info/fcm_token.
        databaseRef.child("Users").child(currentUser!!.uid).child("account_info").child("fcm_token").setValue(fcmToken)
    }

    override fun onMessageSent(msgId: String?) {
        super.onMessageSent(msgId)
    }

    override fun onMessageReceived(message: RemoteMessage?) {

        // The notification payload and its title and body are required; a message missing any of
        // them throws here before anything is shown.
        val title = message!!.notification!!.title!!
        val messageBody = message.notification!!.body!!
        // targetUri becomes the "uid" extra of the screen the tapped notification opens.
        val extraId = message.data["targetUri"]
        val messageType = message.data["messageType"]

        Log.e("enivicivokke",title)
        Log.e("enivicivokke",messageType)

        // Any other or missing messageType produces no notification.
        when (messageType) {
            "followerAdded" -> {
                showFollowerNotification(title, messageBody, extraId!!)
            }
            "message" -> {
                // Skipped while either chat screen reports itself visible or resumed, so a user
                // already reading messages gets no extra alert.
                if (!ChatActivity.isChatVisible() && !MessagesActivity::Companion.get().isActivityResumed()) {
                    showChatNotification(title, messageBody, extraId!!)
                }
            }
        }

    }


    private fun showFollowerNotification(title: String, body: String, userName: String) {
        createNotificationChannel()
        val intent = Intent(this, UserProfileActivity::class.java).apply {
            putExtra("uid", userName)
        }
        // The checksum request code gives each id its own PendingIntent. With FLAG_UPDATE_CURRENT,
        // a later notification for the same id replaces that PendingIntent's extras.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this,
            checksum(userName),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(this, "followerNew")
            .setSmallIcon(R.drawable.ic_notification_darkmessage)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.drawable.ic_notification_darkmessage))
            .setContentTitle(title)
            .setContentText(body)
            .setColor(0xFFFFFF)
            .setContentIntent(pendingIntent)
            .setPriority(Notification.PRIORITY_DEFAULT)
        with(NotificationManagerCompat.from(this)) {
            // The current time truncated to Int is the id, so each follower event gets its own
            // notification instead of replacing an earlier one.
            notify(System.currentTimeMillis().toInt(), builder.build())
        }
    }

    /**
     * Polynomial hash with multiplier 31 over the UTF-16 code units, wrapping on Int overflow. For
     * example, "ab" gives 31*97+98 = 3105. Equal strings always give equal values, which the
     * request codes and chat notification ids rely on.
     */
    private fun checksum(text: String): Int {
        var checksum = 0
        for (i in text.indices) {
            checksum = 31 * checksum + text[i].code
        }
        return checksum
    }

    private fun showChatNotification(title: String, body: String, userUid: String) {
        createNotificationChannel()
        val intent = Intent(this, ChatActivity::class.java).apply {
            putExtra("uid", userUid)
            putExtra("statusIsNew",false)
        }
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this,
            checksum(userUid),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Unlike the follower builder, this one sets auto-cancel, so the notification disappears
        // once tapped.
        var builder = NotificationCompat.Builder(this, "followerNew")
            .setSmallIcon(R.drawable.ic_notification_darkmessage)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.drawable.ic_notification_darkmessage))
            .setContentTitle(title)
            .setContentText(body)
            .setColor(0x590C0C)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(Notification.PRIORITY_DEFAULT)

        with(NotificationManagerCompat.from(this)) {
            // The id comes from the sender uid, so a newer message from the same sender replaces
            // the previous notification instead of stacking.
            notify(checksum(userUid), builder.build())
        }
    }
}
