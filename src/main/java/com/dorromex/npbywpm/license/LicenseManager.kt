/*
 * Keeps this app's license and trial state in a private SharedPreferences file and keeps it in
 * step with one remote endpoint through form-encoded POSTs that return JSON. Each suspend method
 * (activate, verify, deactivate, checkTrial, checkUpdate) runs on Dispatchers.IO, calls postForm,
 * parses the reply and writes the outcome back into prefs. The plain getters read those same keys
 * synchronously. Trial expiry is stored as absolute epoch milliseconds together with a last-seen
 * timestamp, so isTrialActive and the offline branch of checkTrial can judge expiry and clock
 * rollback without the network.
 */
package com.dorromex.npbywpm.license

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LicenseManager(private val context: Context) {
    /**
     * Every key read or written by the methods below lives in this single file, so all of them
     * share state through it.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("app_license_vault", Context.MODE_PRIVATE)
    /**
     * A JVM system property overrides the endpoint, and the built-in URL is used when it is unset.
     * Every request goes to this one URL, and the "action" form field selects the operation.
     */
    private val licenseUrl: String = System.getProperty("npbywpm.license.url") ?: "https://licensing.example/apps_suite/license.php"

    /**
     * Returns ANDROID_ID when it is usable. Otherwise it returns a random UUID kept under
     * hardware_device_uuid, so later calls give the same ID. deactivate does not remove that key,
     * so the fallback ID survives deactivation.
     */
    fun getDeviceId(): String {
        // Get ANDROID_ID
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        // If it's valid and not the old fallback '9774d56d682e549c', use it
        if (!androidId.isNullOrBlank() && androidId != "9774d56d682e549c") {
            return androidId
        }

        // Check if we already generated and saved a fallback UUID
        var storedId = prefs.getString("hardware_device_uuid", null)
        // A blank stored value is treated as missing and replaced.
        if (storedId.isNullOrBlank()) {
            // Generate and save a fallback UUID
            storedId = UUID.randomUUID().toString()
            // apply() writes in the background, and the in-memory value is returned at once.
            prefs.edit().putString("hardware_device_uuid", storedId).apply()
        }
        // storedId cannot be null here: it was either read as non-blank or just assigned.
        return storedId!!
    }

    fun getDeviceModel(): String {
        // Joins manufacturer, model and OS release into one label that activate and checkTrial
        // send as device_model.
        return "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})"
    }

    /**
     * These getters read values cached by activate and verify. Each default applies when the key
     * was never written or was removed by deactivate; for example, getTier returns "FREE" after
     * deactivate.
     */
    fun isActivated(): Boolean = prefs.getBoolean("is_activated", false)
    fun getSavedKey(): String? = prefs.getString("license_key", null)
    fun getTier(): String = prefs.getString("tier", "FREE") ?: "FREE"
    fun getExpiresAt(): String = prefs.getString("expires_at", "Lifetime") ?: "Lifetime"
    fun getCustomerName(): String = prefs.getString("customer_name", "") ?: ""
    fun getToken(): String = prefs.getString("token", "") ?: ""
    fun getMaxDevices(): Int = prefs.getInt("max_devices", 1)

    // Trial date guards and client cache
    fun isTrialInitialized(): Boolean = prefs.getBoolean("trial_initialized", false)
    /**
     * Falls back to 7 until checkTrial has stored a count.
     */
    fun getCachedTrialDays(): Int = prefs.getInt("cached_trial_days", 7)
    fun getCachedTrialMessage(): String = prefs.getString("cached_trial_message", "Trial is active.") ?: "Trial is active."
    /**
     * 0 means no expiry has been recorded yet.
     */
    fun getTrialExpiresEpoch(): Long = prefs.getLong("trial_expires_epoch", 0L)

    fun isTrialActive(): Boolean {
        if (!isTrialInitialized()) return false
        val now = System.currentTimeMillis()
        // Purely local check. It reports active only when an expiry was recorded (non-zero), now
        // is before it, and cached_trial_active holds, which reads as true if that key was never
        // written.
        val expiresEpoch = prefs.getLong("trial_expires_epoch", 0L)
        // Written by checkTrial on each online success and advanced by its offline path; it is the
        // baseline for the rollback test.
        val lastKnownEpoch = prefs.getLong("trial_last_known_epoch", 0L)

        // 1. Clock Rollback Guard: if current time is less than last timestamp we somehow saw, they rolled back the clock
        if (lastKnownEpoch > 0L && now < lastKnownEpoch - 60000L) {
            // The guard allows 60 seconds of slack. With last known 1,000,000 ms, a clock reading
            // of 939,999 fails here, while 940,000 passes on to the expiry test.
            return false
        }

        // 2. Absolute Timestamp Validation
        return expiresEpoch > 0L && now < expiresEpoch && prefs.getBoolean("cached_trial_active", true)
    }

    fun isTrialBannerDismissedForToday(): Boolean {
        // Locale.US keeps the digits ASCII, so the stored and compared strings match. The date
        // uses the device's default time zone, so a dismissal lasts until local midnight.
        val todayStr = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val dismissedDate = prefs.getString("trial_banner_dismissed_date", null)
        return dismissedDate == todayStr
    }

    fun dismissTrialBannerForToday() {
        // Writes the same format that isTrialBannerDismissedForToday compares against, so the
        // banner stays hidden for the rest of this calendar day.
        val todayStr = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        prefs.edit().putString("trial_banner_dismissed_date", todayStr).apply()
    }

    /**
     * Returned by checkUpdate. hasUpdate comes from isNewerVersion, and the other fields are taken
     * straight from the server JSON or its defaults.
     */
    data class UpdateInfo(
        val hasUpdate: Boolean,
        val latestVersion: String,
        val appName: String,
        val minRequirements: String,
        val downloadUrl: String,
        val fileSize: String,
        val features: String
    )

    /**
     * Returned by checkTrial. The three flags default to false, so only the branch that sets one
     * reports a handshake, an expiry or a rollback.
     */
    data class TrialStatus(
        val isTrialActive: Boolean,
        val trialDaysLeft: Int,
        val message: String,
        val isHandshakeRequired: Boolean = false,
        val isExpired: Boolean = false,
        val isClockRollback: Boolean = false
    )

    suspend fun activate(key: String): Result<String> = withContext(Dispatchers.IO) {
        return@withContext try {
            // Any exception, such as a network failure, a timeout or a non-JSON body, becomes
            // Result.failure and leaves prefs untouched.
            val response = postForm(
                licenseUrl,
                mapOf(
                    "action" to "activate",
                    "app_slug" to "npbywpm",
                    "license_key" to key,
                    "device_id" to getDeviceId(),
                    "device_model" to getDeviceModel()
                )
            )

            // postForm returns the error-stream body for non-2xx codes, so a JSON error reply from
            // the server is still parsed here.
            val obj = JSONObject(response)
            if (obj.optBoolean("success", false)) {
                // Save the activated license
                prefs.edit().apply {
                    putBoolean("is_activated", true)
                    putString("license_key", key)
                    putString("token", obj.optString("token", ""))
                    // The tier becomes PRO when the server omits it. The key is saved only after a
                    // successful reply.
                    putString("tier", obj.optString("tier", "PRO"))
                    putString("customer_name", obj.optString("customer_name", ""))
                    putString("expires_at", obj.optString("expires_at", "Lifetime"))
                    putInt("max_devices", obj.optInt("max_devices", 1))
                    apply()
                }
                Result.success(obj.optString("message", "License activated successfully!"))
            } else {
                // The error text comes from "error", then "message", then the fixed fallback.
                Result.failure(Exception(obj.optString("error", obj.optString("message", "Invalid license key."))))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun verify(): Boolean = withContext(Dispatchers.IO) {
        // Returns false with no network call when no key has been saved.
        val key = getSavedKey() ?: return@withContext false
        return@withContext try {
            val response = postForm(
                licenseUrl,
                mapOf(
                    "action" to "verify",
                    "app_slug" to "npbywpm",
                    "license_key" to key,
                    "device_id" to getDeviceId()
                )
            )

            val obj = JSONObject(response)
            if (obj.optBoolean("success", false)) {
                // Record updates
                prefs.edit().apply {
                    putBoolean("is_activated", true)
                    // getTier() and getExpiresAt() read the old stored values before this edit
                    // lands, so a missing field keeps its previous value.
                    putString("tier", obj.optString("tier", getTier()))
                    putString("expires_at", obj.optString("expires_at", getExpiresAt()))
                    apply()
                }
                true
            } else {
                // Key revoked or expired/unbound
                val status = obj.optString("status", "").uppercase()
                // This branch runs only when success is false, so is_activated is cleared on every
                // unsuccessful reply, whatever the status says. The saved key is kept, so
                // getSavedKey still returns it.
                if (status in listOf("UNBOUND", "EXPIRED", "SUSPENDED", "REVOKED") || !obj.optBoolean("success", false)) {
                    prefs.edit().putBoolean("is_activated", false).apply()
                }
                false
            }
        } catch (e: Exception) {
            // Network error, offline mode fallback
            isActivated()
        }
    }

    /**
     * On any exception, verify returns the cached isActivated, so an activated device stays
     * licensed while offline.
     */
    suspend fun deactivate(): Result<String> = withContext(Dispatchers.IO) {
        val key = getSavedKey()
        try {
            if (!key.isNullOrBlank()) {
                // Notifies the server on a best-effort basis: the call is skipped without a key,
                // the reply body is not inspected, and errors are swallowed. The local license
                // keys are then removed and success is always returned. Trial keys and the device
                // UUID are kept.
                postForm(
                    licenseUrl,
                    mapOf(
                        "action" to "deactivate",
                        "license_key" to key,
                        "device_id" to getDeviceId()
                    )
                )
            }
        } catch (e: Exception) {
            // Ignore network errors
        }

        // Clear local preferences regardless of backend response
        prefs.edit().apply {
            putBoolean("is_activated", false)
            remove("license_key")
            remove("token")
            remove("tier")
            remove("customer_name")
            remove("expires_at")
            remove("max_devices")
            apply()
        }
        Result.success("Device unregistered successfully.")
    }

    suspend fun checkTrial(): TrialStatus = withContext(Dispatchers.IO) {
        // An activated license skips the trial check
        if (isActivated()) {
            // Returns without a network call once a license is activated.
            return@withContext TrialStatus(isTrialActive = false, trialDaysLeft = 0, message = "Licensed")
        }

        return@withContext try {
            val response = postForm(
                licenseUrl,
                mapOf(
                    "action" to "check_trial",
                    "app_slug" to "npbywpm",
                    "app_name" to "Namaz Pro",
                    "device_id" to getDeviceId(),
                    "device_model" to getDeviceModel()
                )
            )

            val obj = JSONObject(response)
            // On a rejected trial, marking trial_initialized as true makes later offline calls go
            // through the clock guards instead of asking for the handshake again.
            if (!obj.optBoolean("success", false)) {
                val msg = obj.optString("error", obj.optString("message", "Trial expired."))
                // Cache Absolute Expired state locally
                prefs.edit().apply {
                    putBoolean("trial_initialized", true)
                    putBoolean("cached_trial_active", false)
                    putInt("cached_trial_days", 0)
                    putString("cached_trial_message", msg)
                    apply()
                }
                return@withContext TrialStatus(isTrialActive = false, trialDaysLeft = 0, message = msg, isExpired = true)
            }

            val isActive = obj.optBoolean("trial_active", true)
            // When the server omits trial_expires_epoch, expiry is derived from days_left. For
            // example, 3 days gives now + 259,200,000 ms. The Long literal keeps the
            // multiplication from overflowing Int.
            val daysLeft = obj.optInt("days_left", 7)
            val msg = obj.optString("message", if (isActive) "Trial is active ($daysLeft days remaining)." else "Trial has expired.")
            
            // Calculate local absolute epoch time
            val expiresEpoch = obj.optLong("trial_expires_epoch", System.currentTimeMillis() + (daysLeft * 86400000L))
            val trialToken = obj.optString("token", "")
            val startedAt = obj.optString("trial_started_at", "")
            val expiresAt = obj.optString("trial_expires_at", "")

            // Cache result offline
            prefs.edit().apply {
                putBoolean("trial_initialized", true)
                putBoolean("cached_trial_active", isActive)
                putInt("cached_trial_days", daysLeft)
                putString("cached_trial_message", msg)
                putLong("trial_expires_epoch", expiresEpoch)
                putString("trial_token", trialToken)
                putString("trial_started_at", startedAt)
                putString("trial_expires_at", expiresAt)
                // Each successful online check resets the rollback baseline to the current time.
                putLong("trial_last_known_epoch", System.currentTimeMillis())
                apply()
            }

            // isExpired is always the inverse of the server's trial_active flag.
            TrialStatus(isTrialActive = isActive, trialDaysLeft = daysLeft, message = msg, isExpired = !isActive)
        } catch (e: Exception) {
            // Offline or Network Exception Mode!
            if (!isTrialInitialized()) {
                // Handshake requirement!
                return@withContext TrialStatus(
                    isTrialActive = false,
                    trialDaysLeft = 0,
                    message = "One-time internet connection required to start your free trial.",
                    isHandshakeRequired = true
                )
            }

            // Enforce Absolute Timestamp Dates via Local Clock guards!
            val now = System.currentTimeMillis()
            // The catch branch handles any exception, including a JSON parse failure. It reaches
            // here only when an earlier check initialized the trial; otherwise it returns the
            // handshake status first.
            val lastKnownEpoch = prefs.getLong("trial_last_known_epoch", 0L)
            val expiresEpoch = prefs.getLong("trial_expires_epoch", 0L)

            // Guard Clock Rollback
            if (lastKnownEpoch > 0L && now < lastKnownEpoch - 60000L) {
                // Clearing the cached flag makes isTrialActive return false even after the clock
                // is fixed, until a successful online check rewrites it.
                prefs.edit().putBoolean("cached_trial_active", false).apply()
                return@withContext TrialStatus(
                    isTrialActive = false,
                    trialDaysLeft = 0,
                    message = "Clock rollback detected. Please restore correct system time.",
                    isExpired = true,
                    isClockRollback = true
                )
            }

            // Guard Absolute Expiry
            if (expiresEpoch > 0L && now >= expiresEpoch) {
                // Uses >= for expiry, so reaching the exact expiry millisecond counts as expired.
                prefs.edit().apply {
                    putBoolean("cached_trial_active", false)
                    putInt("cached_trial_days", 0)
                    apply()
                }
                return@withContext TrialStatus(
                    isTrialActive = false,
                    trialDaysLeft = 0,
                    message = "Trial has expired.",
                    isExpired = true
                )
            }

            // Fallback offline operation based on absolute timestamp margin!
            val msLeft = if (expiresEpoch > 0L) expiresEpoch - now else 0L
            // Partial days round up. For example, 129,600,000 ms (1.5 days) gives 2. With no
            // recorded expiry, msLeft is 0 and the count is 1.
            val offlineDaysLeft = if (msLeft > 0L) kotlin.math.ceil(msLeft.toDouble() / 86400000.0).toInt() else 1

            prefs.edit().apply {
                // maxOf keeps the baseline from moving backwards while it tracks the latest time
                // seen offline.
                putLong("trial_last_known_epoch", maxOf(lastKnownEpoch, now))
                putInt("cached_trial_days", offlineDaysLeft)
                apply()
            }

            TrialStatus(
                isTrialActive = true,
                trialDaysLeft = offlineDaysLeft,
                message = "Trial active ($offlineDaysLeft days remaining offline).",
                isExpired = false
            )
        }
    }

    suspend fun checkUpdate(): UpdateInfo? = withContext(Dispatchers.IO) {
        // Returns null on an unsuccessful reply or on any exception, so callers cannot tell an
        // outage from a refusal.
        return@withContext try {
            val response = postForm(
                licenseUrl,
                mapOf(
                    "action" to "check_update",
                    "app_slug" to "npbywpm"
                )
            )
            val obj = JSONObject(response)
            if (obj.optBoolean("success", false)) {
                // If latest_version is missing, the default equals the hard-coded current version
                // below, so hasUpdate comes out false.
                val remoteVersion = obj.optString("latest_version", "1.0.1")
                val appName = obj.optString("app_name", "Namaz Pro")
                val minReq = obj.optString("min_requirements", "Android 8.0+")
                val downloadUrl = obj.optString("download_url", "https://licensing.example/apps_suite/download.php?app=npbywpm")
                val fileSize = obj.optString("file_size", "")
                val features = obj.optString("features", "")

                // Compare versions
                val hasUpdate = isNewerVersion(remoteVersion, "1.0.1")
                UpdateInfo(hasUpdate, remoteVersion, appName, minReq, downloadUrl, fileSize, features)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Splits each version on dots, keeps only the digits of each part, and treats an empty,
     * missing or unparseable part as 0, then compares the parts left to right. For example,
     * "1.0.10" vs "1.0.9" gives true at the third part, "1.2" vs "1.2.0" gives false, and
     * "1.0.1-beta" vs "1.0.1" gives false.
     */
    fun isNewerVersion(serverVersion: String, currentVersion: String): Boolean {
        return try {
            val serverParts = serverVersion.split(".").map { it.filter { c -> c.isDigit() }.toIntOrNull() ?: 0 }
            val currentParts = currentVersion.split(".").map { it.filter { c -> c.isDigit() }.toIntOrNull() ?: 0 }
            val maxLength = maxOf(serverParts.size, currentParts.size)
            for (i in 0 until maxLength) {
                val sVal = serverParts.getOrElse(i) { 0 }
                val cVal = currentParts.getOrElse(i) { 0 }
                if (sVal > cVal) return true
                if (sVal < cVal) return false
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Blocking network call; each caller already runs it on Dispatchers.IO. Connect and read
     * timeouts are 9 seconds each, and connection failures propagate as exceptions to the caller's
     * catch.
     */
    private fun postForm(url: String, params: Map<String, String>): String {
        val urlObj = URL(url)
        val conn = urlObj.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.connectTimeout = 9000
        conn.readTimeout = 9000
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
        conn.setRequestProperty("User-Agent", "NamazPro-Android/1.0.1")

        val sb = StringBuilder()
        var first = true
        // The body is built in the map's iteration order, with "&" only between pairs.
        for ((key, value) in params) {
            if (!first) sb.append("&")
            // URLEncoder uses form encoding (spaces become "+"), which matches the declared
            // content type.
            sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"))
            first = false
        }

        conn.outputStream.use { os ->
            val input = sb.toString().toByteArray(Charsets.UTF_8)
            os.write(input)
            os.flush()
        }

        // Reading responseCode completes the request after the body has been written and closed.
        val responseCode = conn.responseCode
        val inputStream = if (responseCode in 200..299) {
            conn.inputStream
        } else {
            // For non-2xx codes the error body is preferred. When the connection has no error
            // stream, it falls back to inputStream.
            conn.errorStream ?: conn.inputStream
        }

        // Reads the whole reply as UTF-8 text, and the reader is closed afterwards.
        return inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
    }
}
