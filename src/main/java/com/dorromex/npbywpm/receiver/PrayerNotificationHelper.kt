/*
 * Schedules, cancels and shows the app's prayer-time alerts. schedulePrayerAlarms reads the user's
 * preferences and picks the next trigger for each of the five prayers: today's or tomorrow's time,
 * less a reminder offset. It registers each trigger as an exact AlarmManager broadcast to
 * PrayerAlarmReceiver under a fixed request code. showPrayerAlert makes sure both notification
 * channels exist, builds either a loud alarm-style or a standard notification, and posts it under
 * an id derived from the prayer name. Cancelling finds PendingIntents by request code and
 * ACTION_PRAYER_ALERT, so scheduling and cancelling must build intents of the same shape.
 */
package com.dorromex.npbywpm.receiver

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.dorromex.npbywpm.MainActivity
import com.dorromex.npbywpm.R
import com.dorromex.npbywpm.calc.DailyPrayerTimes
import com.dorromex.npbywpm.calc.PrayerTimesCalculator
import com.dorromex.npbywpm.data.repository.AppPreferences
import java.util.Calendar

/**
 * Holds no mutable state: every member works only from its arguments, system services and stored
 * preferences, so callers need no setup before using it.
 */
object PrayerNotificationHelper {

    /**
     * Action on the broadcast that AlarmManager delivers. cancelPrayerAlarm rebuilds an intent
     * with this same action so that its lookup matches the scheduled alarms.
     */
    const val ACTION_PRAYER_ALERT = "com.dorromex.npbywpm.PRAYER_ALERT"
    const val ACTION_DISMISS_ALERT = "com.dorromex.npbywpm.ACTION_DISMISS_ALERT"

    // Prayer Alarm Channel
    const val OLD_CHANNEL_ID = "namaz_pro_prayer_alerts"
    /**
     * On Android O and later a channel's sound and vibration cannot be changed by the app once it
     * is created, so each behaviour has its own ID and different settings need a new ID.
     */
    const val CHANNEL_ID_ALARM = "namaz_pro_prayer_alarm_channel_v1"
    const val CHANNEL_ID_STANDARD = "namaz_pro_prayer_standard_alerts_v1"
    const val CHANNEL_NAME_ALARM = "Adhan & Salah Loud Alarm"
    const val CHANNEL_NAME_STANDARD = "Prayer Times Notification"

    // Request Codes (static base)
    const val REQUEST_CODE_FAJR = 1001
    const val REQUEST_CODE_DHUHR = 1002
    const val REQUEST_CODE_ASR = 1003
    const val REQUEST_CODE_MAGHRIB = 1004
    const val REQUEST_CODE_ISHA = 1005

    /**
     * These fixed codes serve both as PendingIntent request codes in schedulePrayerAlarms and as
     * notification ids through getNotificationId. cancelAllPrayerAlarms walks this array.
     */
    val ALL_PRAYER_REQUEST_CODES = intArrayOf(
        REQUEST_CODE_FAJR,
        REQUEST_CODE_DHUHR,
        REQUEST_CODE_ASR,
        REQUEST_CODE_MAGHRIB,
        REQUEST_CODE_ISHA
    )

    /**
     * Maps a display name to an id by substring match, checked in order, and the first match wins.
     * For example, "Jumah Adhan" gives 1002, "Isha Salah" gives 1005, and a name matching nothing
     * gives 1000. Because ids are per prayer, a later alert for the same prayer replaces the
     * earlier notification instead of stacking.
     */
    fun getNotificationId(prayerName: String): Int {
        // Calculate a unique, stable ID based on the prayer name
        return when {
            prayerName.contains("Fajr", ignoreCase = true) -> REQUEST_CODE_FAJR
            prayerName.contains("Dhuhr", ignoreCase = true) || 
            prayerName.contains("Jumah", ignoreCase = true) || 
            prayerName.contains("Zuhr", ignoreCase = true) -> REQUEST_CODE_DHUHR
            prayerName.contains("Asr", ignoreCase = true) -> REQUEST_CODE_ASR
            prayerName.contains("Maghrib", ignoreCase = true) -> REQUEST_CODE_MAGHRIB
            prayerName.contains("Isha", ignoreCase = true) -> REQUEST_CODE_ISHA
            else -> 1000
        }
    }

    /**
     * FLAG_NO_CREATE makes getBroadcast return null rather than create a PendingIntent, so a
     * lookup registers nothing as a side effect. PendingIntent matching ignores extras, so this
     * finds the alarms schedulePrayerAlarms sets even though they carry prayer extras. It cancels
     * both the alarm and the PendingIntent, and it swallows any exception so bulk cancellation
     * carries on.
     */
    fun cancelPrayerAlarm(context: Context, alarmManager: AlarmManager, requestCode: Int) {
        try {
            val intent = Intent(context, PrayerAlarmReceiver::class.java).apply {
                action = ACTION_PRAYER_ALERT
            }
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_IMMUTABLE or
                        PendingIntent.FLAG_NO_CREATE
            )
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent)
                pendingIntent.cancel()
            }
        } catch (e: Exception) {
            // Silent cleanup
        }
    }

    /**
     * Clears the five fixed codes plus the ranges 100..120 and 200..220 inclusive, 47 codes in
     * all. It returns without doing anything when no AlarmManager is available.
     */
    fun cancelAllPrayerAlarms(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        // Cancel all static request codes
        ALL_PRAYER_REQUEST_CODES.forEach { code ->
            cancelPrayerAlarm(context, alarmManager, code)
        }
        // Cancel request codes 100-120
        for (code in 100 until 121) {
            cancelPrayerAlarm(context, alarmManager, code)
        }
        // Cancel request codes 200-220
        for (code in 200 until 221) {
            cancelPrayerAlarm(context, alarmManager, code)
        }
    }

    /**
     * Defaults to true when the key has never been written, so loud alarms are on until the user
     * turns them off.
     */
    fun isLoudAlarmEnabled(context: Context): Boolean {
        val sharedPrefs = context.getSharedPreferences("namaz_pro_prefs", Context.MODE_PRIVATE)
        return sharedPrefs.getBoolean("loud_alarm_enabled", true)
    }

    /**
     * Uses the launcher mipmap, or the package's application icon if that drawable is null. A
     * BitmapDrawable is returned directly. Any other drawable is drawn into a square of 64dp,
     * never smaller than 128px: density 2.0 gives 128 and density 3.0 gives 192. Any exception
     * yields null, and showPrayerAlert then leaves out the large icon.
     */
    fun getAppIconBitmap(context: Context): Bitmap? {
        return try {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.ic_launcher)
                ?: context.packageManager.getApplicationIcon(context.packageName)
            if (drawable is BitmapDrawable && drawable.bitmap != null) {
                drawable.bitmap
            } else {
                val size = (64 * context.resources.displayMetrics.density).toInt().coerceAtLeast(128)
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                bitmap
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Get alarm sound URI with fallbacks
     */
    fun getAlarmSoundUri(context: Context): Uri {
        // Tries the default alarm sound, then the default ringtone, and accepts the first URI for
        // which getRingtone returns a Ringtone. If getRingtone throws, that URI counts as
        // unusable.
        val alarmSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        if (alarmSoundUri != null && try { RingtoneManager.getRingtone(context, alarmSoundUri) != null } catch (e: Exception) { false }) {
            return alarmSoundUri
        }
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        if (ringtoneUri != null && try { RingtoneManager.getRingtone(context, ringtoneUri) != null } catch (e: Exception) { false }) {
            return ringtoneUri
        }
        // Unlike the two above, this default is returned without a getRingtone check. The settings
        // constant makes the result non-null even when no default notification sound exists.
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            ?: Settings.System.DEFAULT_ALARM_ALERT_URI
    }

    /**
     * Get standard notification ringtone URI
     */
    fun getStandardSoundUri(context: Context): Uri {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            ?: Settings.System.DEFAULT_NOTIFICATION_URI
    }

    /**
     * Get AudioAttributes for Alarm loudness stream usage
     */
    fun getAlarmAudioAttributes(): AudioAttributes {
        // USAGE_ALARM plays the channel sound as an alarm, so its loudness follows the alarm
        // volume rather than the notification volume.
        return AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_ALARM)
            .build()
    }

    /**
     * Get AudioAttributes for Standard notification stream usage
     */
    fun getStandardAudioAttributes(): AudioAttributes {
        return AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
    }

    /**
     * Create the loud alarm and standard notification channels
     */
    fun createNotificationChannel(context: Context) {
        // Channels exist only from Android O. Below that, the sound, vibration and priority set on
        // the builder in showPrayerAlert apply instead. Creating a channel whose ID already exists
        // does not change its sound or vibration, so this can run before every alert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Remove the old channel if it exists
            try {
                // The try lets channel setup continue if deleting the legacy channel fails.
                notificationManager.deleteNotificationChannel(OLD_CHANNEL_ID)
            } catch (e: Exception) { }

            // 1. Loud Alarm Channel
            val alarmSoundUri = getAlarmSoundUri(context)
            val alarmAudioAttributes = getAlarmAudioAttributes()
            val alarmChannel = NotificationChannel(
                CHANNEL_ID_ALARM,
                CHANNEL_NAME_ALARM,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Loud alarm-style alerts for daily Islamic prayer times and Adhan reminders"
                setSound(alarmSoundUri, alarmAudioAttributes)
                enableVibration(true)
                // Values are off/on durations in milliseconds, starting with a 0ms delay: three
                // 800ms pulses with 400ms pauses between them. showPrayerAlert passes the same
                // pattern to the builder for devices below O.
                vibrationPattern = longArrayOf(0, 800, 400, 800, 400, 800)
                enableLights(true)
                lightColor = 0xFF10B981.toInt() and 0xFFFFFFFF.toInt()
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                // Only the loud channel asks to sound through Do Not Disturb. The standard channel
                // leaves this unset.
                setBypassDnd(true)
            }
            notificationManager.createNotificationChannel(alarmChannel)

            // 2. Standard Notification Channel
            val standardSoundUri = getStandardSoundUri(context)
            val standardAudioAttributes = getStandardAudioAttributes()
            val standardChannel = NotificationChannel(
                CHANNEL_ID_STANDARD,
                CHANNEL_NAME_STANDARD,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Standard gentle notifications for daily prayer times"
                setSound(standardSoundUri, standardAudioAttributes)
                enableVibration(true)
                vibrationPattern = longArrayOf(0, 500, 200, 500)
                enableLights(true)
                lightColor = 0xFF10B981.toInt() and 0xFFFFFFFF.toInt()
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            notificationManager.createNotificationChannel(standardChannel)
        }
    }

    /**
     * Show prayer alert notification
     */
    fun showPrayerAlert(
        context: Context,
        prayerName: String,
        formattedTime: String,
        isLoudAlarm: Boolean = isLoudAlarmEnabled(context),
        offsetMinutes: Int = 0
    ) {
        // Ensures the channels first, so a notification posted to either channel ID on O and later
        // never targets a missing channel.
        createNotificationChannel(context)
        val notificationId = getNotificationId(prayerName)

        // Intent to open MainActivity
        val mainIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK lets this start an activity from a context that is not an Activity.
            // CLEAR_TOP brings an existing MainActivity forward by clearing the activities above
            // it, rather than stacking another instance.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("from_prayer_alarm", true)
            putExtra("prayer_name", prayerName)
            putExtra("prayer_time", formattedTime)
            putExtra("notification_id", notificationId)
            putExtra("is_loud_alarm", isLoudAlarm)
        }
        // The request code is the notification id, and FLAG_UPDATE_CURRENT replaces the extras.
        // Each prayer therefore has one content intent, and its extras always reflect the latest
        // alert.
        val pendingIntentMain = PendingIntent.getActivity(
            context,
            notificationId,
            mainIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Dismiss intent
        val dismissIntent = Intent(context, PrayerAlarmReceiver::class.java).apply {
            action = ACTION_DISMISS_ALERT
            putExtra("notification_id", notificationId)
        }
        // Uses notificationId + 1000, for example 2001 for Fajr, and a different action. The
        // cancelPrayerAlarm lookup, which matches ACTION_PRAYER_ALERT, never hits it.
        val pendingIntentDismiss = PendingIntent.getBroadcast(
            context,
            notificationId + 1000,
            dismissIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Turns, for example, "Fajr Adhan" into "Fajr". Matching ignores case, and each suffix is
        // removed only together with its leading space.
        val cleanPrayerName = prayerName.replace(" Adhan", "", ignoreCase = true)
            .replace(" Salah", "", ignoreCase = true)
            .replace(" Iqamah", "", ignoreCase = true)
            .trim()

        // Branch order matters: a positive offset marks an early reminder and wins over the
        // loud-alarm title, so a loud reminder still gets the reminder wording.
        val notificationTitle = when {
            offsetMinutes > 0 -> "\u23f0 Prayer Reminder: $cleanPrayerName ($formattedTime)"
            isLoudAlarm -> "\ud83d\udce2 Adhan Alarm: $cleanPrayerName ($formattedTime)"
            else -> "Time for $cleanPrayerName Prayer ($formattedTime)"
        }

        val notificationText = when {
            offsetMinutes > 0 -> "$cleanPrayerName prayer begins in $offsetMinutes min at $formattedTime. Stand before Allah."
            else -> "\u062d\u064e\u064a\u064e\u0651 \u0639\u064e\u0644\u064e\u0649 \u0627\u0644\u0635\u064e\u0651\u0644\u064e\u0627\u0629\u0650 - Call to Prayer: It is time for $cleanPrayerName ($formattedTime)."
        }

        val bigText = when {
            offsetMinutes > 0 -> "\u062d\u064e\u064a\u064e\u0651 \u0639\u064e\u0644\u064e\u0649 \u0627\u0644\u0635\u064e\u0651\u0644\u064e\u0627\u0629\u0650 \u2022 \u062d\u064e\u064a\u064e\u0651 \u0639\u064e\u0644\u064e\u0649 \u0627\u0644\u0652\u0641\u064e\u0644\u064e\u0627\u062d\u0650\n$cleanPrayerName prayer begins at $formattedTime ($offsetMinutes minutes reminder).\nPrepare your ablution (Wudu) and stand before Allah."
            else -> "\u062d\u064e\u064a\u064e\u0651 \u0639\u064e\u0644\u064e\u0649 \u0627\u0644\u0635\u064e\u0651\u0644\u064e\u0627\u0629\u0650 \u2022 \u062d\u064e\u064a\u064e\u0651 \u0639\u064e\u0644\u064e\u0649 \u0627\u0644\u0652\u0641\u064e\u0644\u064e\u0627\u062d\u0650\n$notificationText\nStand before Allah and join the congregation."
        }

        val largeIconBitmap = getAppIconBitmap(context)

        // Channel, sound, stream and vibration all follow the one flag, so the builder settings
        // used below O match the settings of the chosen channel.
        val channelId = if (isLoudAlarm) CHANNEL_ID_ALARM else CHANNEL_ID_STANDARD
        val soundUri = if (isLoudAlarm) getAlarmSoundUri(context) else getStandardSoundUri(context)
        val audioStream = if (isLoudAlarm) AudioManager.STREAM_ALARM else AudioManager.STREAM_NOTIFICATION
        val vibrationPattern = if (isLoudAlarm) longArrayOf(0, 800, 400, 800, 400, 800) else longArrayOf(0, 500, 200, 500)

        // setSound with a stream type, setVibrate and setPriority take effect only below Android
        // O. On newer versions the channel chosen above controls them.
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_prayer)
            .setColor(0xFF10B981.toInt() and 0xFFFFFFFF.toInt())
            .apply {
                if (largeIconBitmap != null) {
                    setLargeIcon(largeIconBitmap)
                }
            }
            .setContentTitle(notificationTitle)
            .setContentText(notificationText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(bigText))
            .setPriority(if (isLoudAlarm) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_HIGH)
            .setCategory(if (isLoudAlarm) NotificationCompat.CATEGORY_ALARM else NotificationCompat.CATEGORY_REMINDER)
            .setSound(soundUri, audioStream)
            .setVibrate(vibrationPattern)
            .setAutoCancel(true)
            .setContentIntent(pendingIntentMain)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // Only loud alerts ask for a full-screen intent, which opens MainActivity when the system
        // allows it. Only loud alerts add a Dismiss action, which broadcasts ACTION_DISMISS_ALERT
        // with the notification id.
        if (isLoudAlarm) {
            // Full screen alarm card
            builder.setFullScreenIntent(pendingIntentMain, true)

            // Dismiss action
            builder.addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                "Dismiss",
                pendingIntentDismiss
            )

            // Open App action
            builder.addAction(
                android.R.drawable.ic_menu_directions,
                "Open App",
                pendingIntentMain
            )
        } else {
            builder.addAction(
                android.R.drawable.ic_menu_directions,
                "Open App",
                pendingIntentMain
            )
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting under the per-prayer id replaces any alert for the same prayer that is still
        // showing.
        manager.notify(notificationId, builder.build())
    }

    /**
     * Reschedule the five daily prayer alarms, falling back to tomorrow's times when today's have passed
     */
    fun schedulePrayerAlarms(
        context: Context,
        prayerTimes: DailyPrayerTimes,
        prefs: AppPreferences
    ) {
        // Returns without scheduling anything when no AlarmManager is available.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        // Converts the offset to milliseconds, so 10 minutes gives 600000.
        val offsetMillis = prefs.notificationOffsetMinutes.toLong() * 60 * 1000L
        val now = System.currentTimeMillis()

        // Cancel previous alarms for request codes 100-120 and 200-220
        for (code in 100 until 121) {
            cancelPrayerAlarm(context, alarmManager, code)
        }
        for (code in 200 until 221) {
            cancelPrayerAlarm(context, alarmManager, code)
        }

        // Computes tomorrow's times by calling the calculator with the same stored settings for
        // the date one day ahead. If the calculator throws, each non-midday item falls back to
        // today's time plus 24 hours.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = now
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val tomorrowTimes = try {
            PrayerTimesCalculator.calculate(
                date = calendar.time,
                latitude = prefs.location.latitude,
                longitude = prefs.location.longitude,
                method = prefs.calculationMethod,
                juristicMethod = prefs.juristicMethod,
                timetableMode = prefs.timetableMode,
                mosqueSchedule = prefs.mosqueSchedule
            )
        } catch (e: Exception) {
            null
        }

        // On a Friday the midday slot uses the Jumah time and name. Tomorrow's slot is decided
        // separately, so a run on Thursday evening can schedule Jumah for Friday.
        val isFriday = prayerTimes.isFriday
        val dhuhrName = if (isFriday) "Jumah" else "Dhuhr"
        val dhuhrTarget = if (isFriday) prayerTimes.jumahAdhanMillis else prayerTimes.dhuhrAdhanMillis

        val isTomorrowFriday = tomorrowTimes?.isFriday ?: false
        val tomorrowDhuhrName = if (isTomorrowFriday) "Jumah" else "Dhuhr"
        val tomorrowDhuhrTarget = if (isTomorrowFriday) (tomorrowTimes?.jumahAdhanMillis ?: dhuhrTarget) else (tomorrowTimes?.dhuhrAdhanMillis ?: dhuhrTarget)

        val list = listOf(
            PrayerScheduleItem(REQUEST_CODE_FAJR, "Fajr", prefs.fajrNotification, prayerTimes.fajrAdhanMillis, tomorrowTimes?.fajrAdhanMillis ?: (prayerTimes.fajrAdhanMillis + 24 * 3600000L)),
            PrayerScheduleItem(REQUEST_CODE_DHUHR, dhuhrName, prefs.dhuhrNotification, dhuhrTarget, tomorrowDhuhrTarget, tomorrowDhuhrName),
            PrayerScheduleItem(REQUEST_CODE_ASR, "Asr", prefs.asrNotification, prayerTimes.asrAdhanMillis, tomorrowTimes?.asrAdhanMillis ?: (prayerTimes.asrAdhanMillis + 24 * 3600000L)),
            PrayerScheduleItem(REQUEST_CODE_MAGHRIB, "Maghrib", prefs.maghribNotification, prayerTimes.maghribAdhanMillis, tomorrowTimes?.maghribAdhanMillis ?: (prayerTimes.maghribAdhanMillis + 24 * 3600000L)),
            PrayerScheduleItem(REQUEST_CODE_ISHA, "Isha", prefs.ishaNotification, prayerTimes.ishaAdhanMillis, tomorrowTimes?.ishaAdhanMillis ?: (prayerTimes.ishaAdhanMillis + 24 * 3600000L))
        )

        // Any alarm for a disabled prayer is cancelled. Otherwise today's trigger (prayer time
        // minus offset) is used if it is still ahead, else tomorrow's. Example: with a 10-minute
        // offset, Asr today at 15:30 and the time now 15:25, today's trigger of 15:20 has passed.
        // Tomorrow's Asr minus 10 minutes is scheduled, with tomorrow's time and name in the
        // extras.
        for (item in list) {
            if (!item.isEnabled) {
                cancelPrayerAlarm(context, alarmManager, item.requestCode)
                continue
            }
            val targetWithOffset = item.todayWaqtMillis - offsetMillis
            val selected = if (targetWithOffset > now) {
                Triple(targetWithOffset, item.prayerName, item.todayWaqtMillis)
            } else {
                val nextTargetWithOffset = item.tomorrowWaqtMillis - offsetMillis
                Triple(nextTargetWithOffset, item.tomorrowPrayerName, item.tomorrowWaqtMillis)
            }

            val (triggerMs, selectedPrayerName, selectedWaqtMs) = selected
            // A trigger that is still not in the future is cancelled rather than set to fire at
            // once. This happens, for example, when the offset is larger than the gap to
            // tomorrow's time.
            if (triggerMs > now) {
                val actionIntent = Intent(context, PrayerAlarmReceiver::class.java).apply {
                    action = ACTION_PRAYER_ALERT
                    putExtra("prayer_name", selectedPrayerName)
                    // The shown time is the prayer time, not the trigger time. The offset travels
                    // as an extra so the alert can pick its reminder wording.
                    putExtra("prayer_time", formatTime(selectedWaqtMs))
                    putExtra("request_code", item.requestCode)
                    putExtra("offset_minutes", prefs.notificationOffsetMinutes)
                }
                // Uses the same request code and action that cancelPrayerAlarm looks up.
                // FLAG_UPDATE_CURRENT swaps in the new extras, and AlarmManager replaces any alarm
                // already set with a matching PendingIntent.
                val pIntent = PendingIntent.getBroadcast(
                    context,
                    item.requestCode,
                    actionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                try {
                    // Exact wakeup that is allowed to fire during Doze. When exact alarms are not
                    // permitted, the SecurityException falls back to set(), which the system may
                    // deliver later than triggerMs.
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        triggerMs,
                        pIntent
                    )
                } catch (e: SecurityException) {
                    // Safe fallback if exact alarms are denied
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerMs, pIntent)
                }
            } else {
                cancelPrayerAlarm(context, alarmManager, item.requestCode)
            }
        }
    }

    /**
     * Formats in the device's default time zone as zero-padded 12-hour time. Hour 0 becomes 12 AM,
     * 12 stays 12 PM and 13 becomes 01 PM, so 19:05 gives "07:05 PM".
     */
    fun formatTime(millis: Long): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = millis
        var hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        val amPm = if (hour >= 12) "PM" else "AM"
        if (hour == 0) hour = 12
        else if (hour > 12) hour -= 12
        return String.format("%02d:%02d %s", hour, minute, amPm)
    }

    /**
     * Scheduling input for one prayer: today's and tomorrow's adhan times in epoch milliseconds.
     * Tomorrow's name defaults to today's, and only the midday item passes it explicitly, because
     * that slot can switch between Dhuhr and Jumah.
     */
    data class PrayerScheduleItem(
        val requestCode: Int,
        val prayerName: String,
        val isEnabled: Boolean,
        val todayWaqtMillis: Long,
        val tomorrowWaqtMillis: Long,
        val tomorrowPrayerName: String = prayerName
    )
}
