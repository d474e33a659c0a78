package com.dorromex.npbywpm

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The application as Robolectric started it, once its start-up work has cleared the legacy rows,
 * so a test's own records are not wiped behind its back.
 */
fun startedApp(): NamazApplication {
    val app = ApplicationProvider.getApplicationContext<NamazApplication>()
    val prefs = app.getSharedPreferences("namaz_pro_prefs", Context.MODE_PRIVATE)
    waitUntil { prefs.getBoolean("has_cleared_legacy_seed_data_v1", false) }
    return app
}

/** Idles the main looper while background work runs, until [done] holds or five seconds pass. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}
