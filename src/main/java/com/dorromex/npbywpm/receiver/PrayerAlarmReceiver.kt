/*
 * Routes two broadcast actions. A prayer alert becomes a notification through
 * PrayerNotificationHelper.showPrayerAlert, and a dismiss cancels the notification whose id it
 * carries. Any other action is ignored.
 */
package com.dorromex.npbywpm.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the alarms PrayerNotificationHelper schedules and the Dismiss action of its
 * notifications.
 */
class PrayerAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // Without a prayer_name extra, onReceive returns and shows nothing. A missing time
            // becomes an empty string, and a missing offset becomes 0.
            PrayerNotificationHelper.ACTION_PRAYER_ALERT -> PrayerNotificationHelper.showPrayerAlert(
                context = context,
                prayerName = intent.getStringExtra("prayer_name") ?: return,
                formattedTime = intent.getStringExtra("prayer_time") ?: "",
                offsetMinutes = intent.getIntExtra("offset_minutes", 0)
            )
            PrayerNotificationHelper.ACTION_DISMISS_ALERT -> {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // If there is no notification_id extra, this cancels notification id 0.
                manager.cancel(intent.getIntExtra("notification_id", 0))
            }
        }
    }
}
