/*
 * Drives the Prayers tab from four view model flows: preferences, the clock, today's records and
 * the featured hadith. Every tick of currentTimeMillis recomposes HomeScreen, but the day's times
 * and rows are recomputed only when preferences or the calendar day change, while the next-prayer
 * info follows each tick. buildPrayerItems turns DailyPrayerTimes into six ordered rows; each
 * PrayerRow finds today's record by its stored prayer name and sends its toggles back to the view
 * model. Notification status is read on first composition and again when the system notification
 * settings return, and the settings dialog shows while the local showSettings flag is set.
 */
package com.dorromex.npbywpm.ui.screens

import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import com.dorromex.npbywpm.calc.DailyPrayerTimes
import com.dorromex.npbywpm.data.model.Hadith
import com.dorromex.npbywpm.data.model.PrayerRecord
import com.dorromex.npbywpm.data.model.PrayerType
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.NextPrayerInfo
import com.dorromex.npbywpm.ui.theme.AsrOrange
import com.dorromex.npbywpm.ui.theme.DhuhrSun
import com.dorromex.npbywpm.ui.theme.FajrBlue
import com.dorromex.npbywpm.ui.theme.IshaNight
import com.dorromex.npbywpm.ui.theme.KaabaGold
import com.dorromex.npbywpm.ui.theme.MaghribSunset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The Prayers tab: today's times, marking, the featured hadith, and the settings behind
 * SettingsIcon.
 */
@Composable
fun HomeScreen(viewModel: MainViewModel, onOpenDashboard: () -> Unit) {
    val context = LocalContext.current
    val prefs by viewModel.userPreferences.collectAsState()
    // The clock flow changes on every tick, and reading it here with by recomposes this whole
    // screen each time.
    val now by viewModel.currentTimeMillis.collectAsState()
    val records by viewModel.todayRecords.collectAsState()
    val hadith by viewModel.featuredHadith.collectAsState()
    // Held locally, so the dialog closes whenever the screen leaves composition.
    var showSettings by remember { mutableStateOf(false) }

    // Times follow the stored preferences and the calendar day; the countdown follows every tick.
    val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(now))
    // Keyed on the day string instead of now, so ticks within one day reuse the same times; when
    // the formatted day changes, times are computed for the new date.
    val times = remember(prefs, day) { viewModel.getDailyPrayerTimes(Date(now)) }
    // Rebuilt only when times is a new object, which happens only when the remember above
    // recomputes.
    val items = remember(times) { buildPrayerItems(times) }
    // Keyed on now, so the countdown and progress are recomputed on every tick.
    val next = remember(prefs, now) { viewModel.getNextPrayerInfo(now) }
    // getHijriDateString takes no date, and its result is refreshed only when the day string
    // changes, not when preferences change.
    val hijri = remember(day) { viewModel.getHijriDateString() }
    // Full weekday, day number, full month name and year, always in US English whatever the device
    // language.
    val gregorian = remember(day) { SimpleDateFormat("EEEE, d MMMM yyyy", Locale.US).format(Date(now)) }

    // Prayer alerts need the app's notifications; re-checked when the system settings return.
    var notificationsOn by remember { mutableStateOf(NotificationManagerCompat.from(context).areNotificationsEnabled()) }
    // The settings screen returns nothing useful, so the callback ignores the result and reads the
    // enabled state again, which hides or shows the warning card below.
    val notificationSettings = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        notificationsOn = NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    // padding comes after verticalScroll, so the 16dp sits inside the scrolled content and scrolls
    // with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // This column takes the width left after the monthly pill and settings button, which
            // stay at the right end.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.LocationOn,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = prefs.location.cityName,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.testTag("home_city")
                    )
                }
                Text(text = gregorian, style = MaterialTheme.typography.bodySmall)
                Text(
                    text = hijri,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            // RoundedCornerShape(50) rounds each corner by 50 percent, which turns this wide
            // surface into a pill.
            Surface(
                onClick = onOpenDashboard,
                shape = RoundedCornerShape(50),
                color = MaterialTheme.colorScheme.primaryContainer,
                modifier = Modifier.testTag("home_monthly")
            ) {
                MonthlyLabelRow()
            }
            // Only sets the flag; the dialog itself is composed after the column.
            IconButton(onClick = { showSettings = true }) {
                SettingsIcon()
            }
        }

        if (!notificationsOn) {
            // Opens this app's own notification page through the launcher, so the callback above
            // re-checks the state when the user comes back.
            NotificationsOffCard(onFix = {
                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                notificationSettings.launch(intent)
            })
        }

        // next is recomputed on every tick, so this card's countdown and progress update each
        // tick.
        NextPrayerCard(next)

        items.forEach { item ->
            // Jumah is stored under Dhuhr, as togglePrayer and toggleCongregation store it.
            val storageName = if (item.name == PrayerType.JUMAH.displayName) PrayerType.DHUHR.displayName else item.name
            // find returns the first record with that name, or null when the prayer has no record
            // yet today, which the row treats as unprayed.
            val record = records.find { it.prayerName == storageName }
            // isNext compares display names, so only the row whose name matches next.prayerType
            // gets the highlight border. onTogglePrayed sends the inverted completion and keeps
            // the current congregation flag: with no record it calls togglePrayer(name, true,
            // false).
            PrayerRow(
                item = item,
                record = record,
                isNext = next.prayerType.displayName == item.name,
                onTogglePrayed = {
                    viewModel.togglePrayer(item.name, record?.isCompleted != true, record?.inCongregation == true)
                },
                onToggleCongregation = {
                    viewModel.toggleCongregation(item.name, record?.inCongregation != true)
                },
                onOpenDetails = { viewModel.openSalahDetails(item.name) }
            )
        }

        // Sharing here uses the same hadithText as the Hadith screen, in the current language.
        FeaturedHadithCard(
            hadith = hadith,
            langCode = prefs.selectedLanguageCode,
            onRefresh = { viewModel.refreshFeaturedHadith() },
            onShare = {
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, hadithText(hadith, prefs.selectedLanguageCode))
                }
                context.startActivity(Intent.createChooser(send, "Share Hadith"))
            }
        )
    }

    // Shown while showSettings is true; dismissing clears the flag.
    if (showSettings) {
        SettingsDialog(viewModel = viewModel, onDismiss = { showSettings = false })
    }
}

/**
 * One row per prayer of the day in order; on Fridays Jumah takes Dhuhr's place.
 */
internal fun buildPrayerItems(times: DailyPrayerTimes): List<PrayerItemData> {
    // Only the noon row depends on the weekday: on Fridays it takes Jumah's name and times and
    // passes isFriday = true, otherwise Dhuhr's. Both keep the DhuhrSun color.
    val noon = if (times.isFriday) {
        PrayerItemData(
            PrayerType.JUMAH.displayName, PrayerType.JUMAH.arabicName,
            times.jumahAdhanMillis, times.jumahSalahMillis, DhuhrSun, true, isFriday = true
        )
    } else {
        PrayerItemData(
            PrayerType.DHUHR.displayName, PrayerType.DHUHR.arabicName,
            times.dhuhrAdhanMillis, times.dhuhrSalahMillis, DhuhrSun, true
        )
    }
    // This order is the on-screen order, since HomeScreen draws the rows with forEach. Sunrise
    // passes sunriseMillis for both times, hasAdhanAndSalah = false and false where the other rows
    // pass true, so its row shows a single time.
    return listOf(
        PrayerItemData(
            PrayerType.FAJR.displayName, PrayerType.FAJR.arabicName,
            times.fajrAdhanMillis, times.fajrSalahMillis, FajrBlue, true
        ),
        PrayerItemData(
            PrayerType.SUNRISE.displayName, PrayerType.SUNRISE.arabicName,
            times.sunriseMillis, times.sunriseMillis, KaabaGold, false, hasAdhanAndSalah = false
        ),
        noon,
        PrayerItemData(
            PrayerType.ASR.displayName, PrayerType.ASR.arabicName,
            times.asrAdhanMillis, times.asrSalahMillis, AsrOrange, true
        ),
        PrayerItemData(
            PrayerType.MAGHRIB.displayName, PrayerType.MAGHRIB.arabicName,
            times.maghribAdhanMillis, times.maghribSalahMillis, MaghribSunset, true
        ),
        PrayerItemData(
            PrayerType.ISHA.displayName, PrayerType.ISHA.arabicName,
            times.ishaAdhanMillis, times.ishaSalahMillis, IshaNight, true
        )
    )
}

/** 12-hour clock, for example "04:25 AM", the form the mosque schedule uses. */
internal fun formatClock(millis: Long): String =
    SimpleDateFormat("hh:mm a", Locale.US).format(Date(millis))

@Composable
private fun NotificationsOffCard(onFix: () -> Unit) {
    // Error container colors mark the card as a warning; the text's weight keeps the button at the
    // right end.
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.NotificationsOff,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Notifications are off, so Adhan and Salah alerts can't show.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onErrorContainer,
                modifier = Modifier.weight(1f)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Button(
                onClick = onFix,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                content = FixButtonText
            )
        }
    }
}

@Composable
private fun NextPrayerCard(next: NextPrayerInfo) {
    // Content color onPrimary is inherited by every text in the card, so none of them set a color.
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary
        ),
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Next: ${next.prayerType.displayName}",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f)
                )
                Text(text = next.prayerType.arabicName, style = MaterialTheme.typography.titleMedium)
            }
            // isSalahNext picks which label precedes formattedTime.
            Text(
                text = (if (next.isSalahNext) "Salah at " else "Adhan at ") + next.formattedTime,
                style = MaterialTheme.typography.bodyMedium
            )
            // Tagged so tests can read the countdown text.
            Text(
                text = next.formattedRemaining,
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.testTag("home_countdown")
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Progress is passed as a lambda, the form this indicator takes; the track is the same
            // onPrimary color at 30% alpha.
            LinearProgressIndicator(
                progress = { next.progress },
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onPrimary,
                trackColor = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.3f)
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Both of the next prayer's times are listed, whichever label the line above shows.
            Text(
                text = "Adhan ${next.formattedAdhanTime} · Salah ${next.formattedSalahTime}",
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
private fun PrayerRow(
    item: PrayerItemData,
    record: PrayerRecord?,
    isNext: Boolean,
    onTogglePrayed: () -> Unit,
    onToggleCongregation: () -> Unit,
    onOpenDetails: () -> Unit
) {
    // A null record and isCompleted false both count as not prayed.
    val prayed = record?.isCompleted == true
    // Only the next prayer gets a border, 2dp in its own theme color.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("row_${item.name}"),
        border = if (isNext) BorderStroke(2.dp, item.themeColor) else null
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(10.dp)
                    .background(item.themeColor, CircleShape)
            )
            Spacer(modifier = Modifier.width(10.dp))
            // an obligatory prayer's name opens its Salah details and rak'ahs
            Column(modifier = Modifier.weight(1f).clickable(enabled = item.isObligatory, onClick = onOpenDetails)) {
                Text(text = item.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                Text(text = item.arabicName, style = MaterialTheme.typography.bodySmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                // Rows without separate adhan and salah show only adhanMillis, which for Sunrise
                // is the sunrise time; both branches tag it adhan_ so tests find the same tag.
                if (item.hasAdhanAndSalah) {
                    Text(
                        text = formatClock(item.adhanMillis),
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.testTag("adhan_${item.name}")
                    )
                    Text(
                        text = formatClock(item.salahMillis),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.testTag("salah_${item.name}")
                    )
                } else {
                    Text(
                        text = formatClock(item.adhanMillis),
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.testTag("adhan_${item.name}")
                    )
                }
            }
            // Non-obligatory rows get neither the prayed toggle nor the Jamaat chip.
            if (item.isObligatory) {
                Spacer(modifier = Modifier.width(4.dp))
                // The new checked value is ignored; onTogglePrayed works out the new state from
                // the record.
                IconToggleButton(
                    checked = prayed,
                    onCheckedChange = { onTogglePrayed() },
                    modifier = Modifier.testTag("mark_${item.name}")
                ) {
                    Icon(
                        imageVector = if (prayed) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                        contentDescription = "${item.name} prayed",
                        tint = if (prayed) item.themeColor else MaterialTheme.colorScheme.outline
                    )
                }
                // Selected only when a record exists with inCongregation true.
                FilterChip(
                    selected = record?.inCongregation == true,
                    onClick = onToggleCongregation,
                    label = { Text(text = "Jamaat", style = MaterialTheme.typography.labelSmall) },
                    leadingIcon = GroupIcon,
                    modifier = Modifier.testTag("jamaat_${item.name}")
                )
            }
        }
    }
}

/**
 * Topic and translation follow langCode, while the Arabic text is the same in every language.
 */
@Composable
private fun FeaturedHadithCard(hadith: Hadith, langCode: String, onRefresh: () -> Unit, onShare: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = "Hadith of the Day", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                    Text(
                        text = hadith.getTopicFor(langCode),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                // Refresh only asks the view model; the new hadith arrives through the
                // featuredHadith flow and recomposes the card.
                IconButton(onClick = onRefresh) {
                    RandomizeHadithIcon()
                }
                IconButton(onClick = onShare) {
                    ShareIcon()
                }
            }
            // The Arabic block and its spacer are skipped together for blank text, so no empty gap
            // is left.
            if (hadith.arabic.isNotBlank()) {
                Text(
                    text = hadith.arabic,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.End,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(8.dp))
            }
            Text(
                text = hadith.getTranslationFor(langCode),
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.testTag("hadith_text")
            )
            Spacer(modifier = Modifier.height(6.dp))
            // Narrator and reference share one line, separated by a middle dot.
            Text(
                text = "${hadith.narrator} · ${hadith.bookReference}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.outline
            )
        }
    }
}
