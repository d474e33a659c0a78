/*
 * Hosts the Compose UI and turns prayer-alarm launch intents into an alarm display on the shared
 * view model. When an intent carries the from_prayer_alarm extra, the activity may show over the
 * lock screen and wake the display, and the alarm details go to the view model. onCreate does this
 * before setting content, and onNewIntent repeats it for intents delivered to a running instance.
 * The theme follows the stored themeMode preference, with the system setting as fallback.
 */
package com.dorromex.npbywpm

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.theme.MyApplicationTheme

class MainActivity : ComponentActivity() {
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        
        // Show activity over lockscreen and turn screen on for prayer alarms only
        // Use appropriate API based on Android version
        val fromPrayerAlarm = intent?.getBooleanExtra("from_prayer_alarm", false) == true
        if (fromPrayerAlarm && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else if (fromPrayerAlarm) {
            // setShowWhenLocked and setTurnScreenOn only exist from API 27, so older versions set
            // the equivalent window flags instead.
            @Suppress("DEPRECATION")
            window.addFlags(
                android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        
        // Runs before setContent so the view model already holds the alarm details when the first
        // composition reads its state.
        handlePrayerAlarmIntent(intent)
        
        setContent {
            val userPreferences by viewModel.userPreferences.collectAsState()
            // Any themeMode other than exactly "DARK" or "LIGHT", including a different letter
            // case, follows the system dark-mode setting.
            val darkTheme = when (userPreferences.themeMode) {
                "DARK" -> true
                "LIGHT" -> false
                else -> isSystemInDarkTheme()
            }
            
            MyApplicationTheme(
                darkTheme = darkTheme
            ) {
                NamazProApp(viewModel = viewModel)
            }
        }
    }
    
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces getIntent() so later reads of intent see this alarm rather than the intent that
        // first created the activity.
        setIntent(intent)
        
        // Ensure screen turns on and activity shows over lockscreen for new prayer alarms
        if (intent.getBooleanExtra("from_prayer_alarm", false) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        
        handlePrayerAlarmIntent(intent)
    }
    
    /**
     * Does nothing unless the extra is true; removing it at the end makes a second call with the
     * same Intent object do nothing.
     */
    private fun handlePrayerAlarmIntent(intent: Intent?) {
        if (intent?.getBooleanExtra("from_prayer_alarm", false) == true) {
            val prayerName = intent.getStringExtra("prayer_name") ?: "Prayer"
            val prayerTime = intent.getStringExtra("prayer_time") ?: ""
            // Without an id extra the id falls back to the prayer name's hash, so a missing name
            // gives "Prayer".hashCode().
            val notificationId = intent.getIntExtra("notification_id", prayerName.hashCode())
            // A missing flag is treated as a loud alarm.
            val isLoudAlarm = intent.getBooleanExtra("is_loud_alarm", true)
            
            viewModel.showSalahAlarmDetails(prayerName, prayerTime, notificationId, isLoudAlarm)
            // Clear the flag
            intent.removeExtra("from_prayer_alarm")
        }
    }
}
