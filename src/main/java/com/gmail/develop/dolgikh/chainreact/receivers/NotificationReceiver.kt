package com.gmail.develop.dolgikh.chainreact.receivers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat

import com.gmail.develop.dolgikh.chainreact.MainActivity
import com.gmail.develop.dolgikh.chainreact.R
import com.gmail.develop.dolgikh.chainreact.SettingsActivity

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing "mode" extra counts as 1; any value other than 1 or 2 posts nothing.
        when (intent.getIntExtra("mode", 1)) {
            1 -> {
                SettingsActivity().setNotification(context, "def")
                makeCheckHabitReminderNotification(context)
            }

            2 ->
                makeStartNewDayTimeReminderNotification(context)
        }
    }

    private fun makeStartNewDayTimeReminderNotification(context: Context) {
        val CHANNEL_REMINDER_ID = "ChainReactionApp common reminder"
        // Kept apart from the check habit reminder's id 1, so posting one never replaces the
        // other.
        val NOTIFY_ID = 2

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26. There, the channel's settings, not the builder's lights
        // and sound, decide how the notification alerts. Recreating an existing channel id leaves
        // its lights and vibration unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_REMINDER_ID, "Common reminder", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.YELLOW
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }


        val resultIntent = Intent(context, MainActivity::class.java)

        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent with this request code
        // before creating a new one.
        val resultPendingIntent = PendingIntent.getActivity(
            context,
            2, //differs from the request code of the check habit notification
            resultIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        // setChannelId below replaces this id, so the notification is posted to
        // CHANNEL_REMINDER_ID. Auto cancel is on, so tapping it dismisses it.
        val notification = NotificationCompat.Builder(context, "Timerise reminder notification ID")
            .setContentIntent(resultPendingIntent)
            .setSmallIcon(R.drawable.img_notification_icon)
            .setContentTitle(context.getString(R.string.reminder))
            .setContentText(context.getString(R.string.newDayCountdownTimeNotificationMessage))
            .setShowWhen(true) //when timestamp to the right shown to user
            .setTicker(context.getString(R.string.reminder))
            .setDefaults(Notification.DEFAULT_SOUND) //enable sound on notification occurs
            .setLights(0xff, 0xff, 0x00) //the color and ON and OFF time
            .setOngoing(false) //whether your notification be persistent and can't be cleared...
            .setWhen(System.currentTimeMillis()) //where you enter the time of the event that occurred, in this case, the time notification is shown.
            .setColor(Color.rgb(51, 153, 255))
            .setChannelId(CHANNEL_REMINDER_ID)
            .setAutoCancel(true)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.newDayCountdownTimeNotificationMessage))
            )//enabling expandable text for the notification
            .build()

        notificationManager.notify(NOTIFY_ID, notification)
    }

    private fun makeCheckHabitReminderNotification(context: Context){
        //set up fields for the notification
        val CHANNEL_REMINDER_ID = "ChainReactionApp check habit reminder notification"
        // Reposting under id 1 replaces the previous check habit reminder instead of stacking
        // another.
        val NOTIFY_ID = 1

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(CHANNEL_REMINDER_ID, "Check habit reminder", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.YELLOW
            notificationChannel.enableVibration(false)
            notificationManager.createNotificationChannel(notificationChannel)
        }


        val resultIntent = Intent(context, MainActivity::class.java)

        // Request code 0, distinct from the new-day reminder's 2, so cancelling one PendingIntent
        // leaves the other intact.
        val resultPendingIntent = PendingIntent.getActivity(
            context,
            0,
            resultIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        // As above, setChannelId overrides this id. Auto cancel is off, so this reminder stays
        // after a tap until cleared.
        val notification = NotificationCompat.Builder(context, "Timerise reminder notification ID")
            .setContentIntent(resultPendingIntent)
            .setSmallIcon(R.drawable.img_notification_icon)
            .setContentTitle(context.getString(R.string.NotificationTitle))
            .setContentText(context.getString(R.string.NotificationContent))
            .setShowWhen(true) //when timestamp to the right shown to user
            .setTicker(context.getString(R.string.NotificationTicker))
            .setDefaults(Notification.DEFAULT_SOUND) //enable sound on notification occurs
            .setLights(0xff, 0xff, 0x00) //the color and ON and OFF time
            .setOngoing(false) //whether your notification be persistent and can't be cleared...
            .setWhen(System.currentTimeMillis()) //where you enter the time of the event that occurred, in this case, the time notification is shown.
            .setColor(Color.rgb(51, 153, 255))
            .setChannelId(CHANNEL_REMINDER_ID)
            .setAutoCancel(false)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.NotificationContent))
            )//enabling expandable text for the notification
            .build()

        notificationManager.notify(NOTIFY_ID, notification)
    }
}
