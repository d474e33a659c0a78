/*
 * Builds the app's Compose UI: a licence gate wraps the tab scaffold and the donation notice, and
 * the Salah alarm overlay is drawn over all of it whenever the view model exposes an active alarm.
 * NamazProTabs keeps the selected tab in saveable state and places the setup prompts above the
 * chosen screen. The Quran tab opens one sacred section at a time, chosen by its index in a fixed
 * list. SetupPrompts reads permission, location and battery state from system services and reads
 * them again on every resume and after a permission result, then shows at most one prompt card, in
 * the order location, GPS, battery. SalahAlarmDetails keeps the screen on while it is composed and
 * cancels the alarm's notification before asking the view model to dismiss it.
 */
package com.dorromex.npbywpm

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.dorromex.npbywpm.data.model.SalahRakatRepository
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.SalahAlarmDetailsState
import com.dorromex.npbywpm.ui.components.DonationNoticeHost
import com.dorromex.npbywpm.ui.components.LicenseGate
import com.dorromex.npbywpm.ui.screens.DashboardScreen
import com.dorromex.npbywpm.ui.screens.DuasScreen
import com.dorromex.npbywpm.ui.screens.HadithScreen
import com.dorromex.npbywpm.ui.screens.HomeScreen
import com.dorromex.npbywpm.ui.screens.MosqueFinderScreen
import com.dorromex.npbywpm.ui.screens.QiblaScreen
import com.dorromex.npbywpm.ui.screens.QuranScreen
import com.dorromex.npbywpm.ui.screens.RakatGuideScreen
import com.dorromex.npbywpm.ui.screens.SalahThemePalette
import com.dorromex.npbywpm.ui.screens.TasbihScreen
import com.dorromex.npbywpm.ui.screens.WuduGuide
import com.dorromex.npbywpm.ui.theme.AsrOrange
import com.dorromex.npbywpm.ui.theme.DhuhrSun
import com.dorromex.npbywpm.ui.theme.FajrBlue
import com.dorromex.npbywpm.ui.theme.IshaNight
import com.dorromex.npbywpm.ui.theme.MaghribSunset

/**
 * The app's frame: the licence gate before the tabs, and the Salah alarm details over everything
 * while an alarm is open.
 */
@Composable
fun NamazProApp(viewModel: MainViewModel) {
    // Collected as Compose state, so a change in the view model recomposes this frame; a null
    // value means no alarm overlay is drawn.
    val activeSalahAlarm by viewModel.activeSalahAlarm.collectAsState()
    Box(modifier = Modifier.fillMaxSize()) {
        LicenseGate(viewModel) {
            NamazProTabs(viewModel)
            DonationNoticeHost(viewModel)
        }
        // Declared after the gate inside the same Box, so it is drawn on top of the gate and the
        // tabs rather than replacing them.
        activeSalahAlarm?.let { SalahAlarmDetails(it, viewModel) }
    }
}

/**
 * The bottom bar over AppNavTab, the selected tab's screen, and the location and battery prompts.
 */
@Composable
fun NamazProTabs(viewModel: MainViewModel) {
    // rememberSaveable keeps the chosen tab across configuration changes such as rotation; a fresh
    // start always opens on PRAYERS.
    var selectedTab by rememberSaveable { mutableStateOf(AppNavTab.PRAYERS) }
    Scaffold(
        bottomBar = {
            NavigationBar {
                // One bar item per enum entry, in declaration order, so a new AppNavTab entry adds
                // a bar item and also needs its own branch in the when below.
                AppNavTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = tab == selectedTab,
                        onClick = { selectedTab = tab },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(tab.title) },
                        modifier = Modifier.testTag(tab.testTag)
                    )
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            // The prompt card is laid out first and takes its height, and the weighted Box below
            // gets what is left; PromptCard caps that height at half the screen.
            SetupPrompts(viewModel)
            Box(modifier = Modifier.weight(1f)) {
                when (selectedTab) {
                    // The dashboard callback writes the same state the bar reads, so the bar's
                    // selection moves to DASHBOARD along with the screen.
                    AppNavTab.PRAYERS -> HomeScreen(viewModel, onOpenDashboard = { selectedTab = AppNavTab.DASHBOARD })
                    AppNavTab.DASHBOARD -> DashboardScreen(viewModel)
                    AppNavTab.QIBLA -> QiblaScreen(viewModel)
                    AppNavTab.MOSQUES -> MosqueFinderScreen(viewModel)
                    AppNavTab.QURAN -> SacredTab(viewModel)
                }
            }
        }
    }
}

/**
 * The title and icon slots serve both the list row and the header of an open section; content
 * receives the view model, which some sections do not use.
 */
private class SacredSection(
    val title: @Composable () -> Unit,
    val icon: @Composable () -> Unit,
    val content: @Composable (MainViewModel) -> Unit
)

/**
 * The list order sets the row order and the index SacredTab saves, so reordering entries changes
 * which section a saved index reopens.
 */
private val sacredSections = listOf(
    SacredSection(NamazProAppSlots.RakatGuideTitle, NamazProAppSlots.RakatGuideIcon) { RakatGuideScreen() },
    SacredSection({ Text(text = "Holy Quran", fontWeight = FontWeight.Bold) }, NamazProAppSlots.QuranIcon) { QuranScreen(it) },
    SacredSection({ Text(text = "Hadith", fontWeight = FontWeight.Bold) }, NamazProAppSlots.HadithIcon) { HadithScreen(it) },
    SacredSection(NamazProAppSlots.WuduGuideTitle, NamazProAppSlots.WuduGuideIcon) { WuduGuide() },
    SacredSection(NamazProAppSlots.TasbihTitle, NamazProAppSlots.TasbihIcon) { TasbihScreen() },
    SacredSection(NamazProAppSlots.DailyDuasTitle, NamazProAppSlots.DailyDuasIcon) { DuasScreen(it) }
)

@Composable
private fun SacredTab(viewModel: MainViewModel) {
    // -1 means the list is shown; getOrNull turns -1, or any index outside the list, into null, so
    // the list is shown in those cases too.
    var openSection by rememberSaveable { mutableStateOf(-1) }
    val section = sacredSections.getOrNull(openSection)
    if (section == null) {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            sacredSections.forEachIndexed { index, entry ->
                ListItem(
                    headlineContent = entry.title,
                    leadingContent = entry.icon,
                    modifier = Modifier.clickable { openSection = index }
                )
            }
        }
    } else {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Setting -1 again returns to the list, and the saved value makes that choice
                // survive recreation.
                IconButton(onClick = { openSection = -1 }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
                section.title()
            }
            section.content(viewModel)
        }
    }
}

/**
 * Either grant is enough, so a user who allows only approximate location still counts as having
 * permission.
 */
internal fun hasLocationPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

/**
 * Reports the device's overall location switch from LocationManager, not any one provider.
 */
private fun isGpsEnabled(context: Context): Boolean =
    (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled

/**
 * True only when this package is exempt from the system's battery optimizations.
 */
private fun isBatteryUnrestricted(context: Context): Boolean =
    (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)

/**
 * Asks for what the app needs to work: the location permission and GPS while the location is
 * detected automatically, and no battery restriction for the alarms. Checked again on resume.
 */
@Composable
private fun SetupPrompts(viewModel: MainViewModel) {
    val context = LocalContext.current
    val preferences by viewModel.userPreferences.collectAsState()
    // These start from the system state at first composition and change only when recheck runs.
    var locationGranted by remember { mutableStateOf(hasLocationPermission(context)) }
    var gpsEnabled by remember { mutableStateOf(isGpsEnabled(context)) }
    var batteryUnrestricted by remember { mutableStateOf(isBatteryUnrestricted(context)) }
    // Only the battery card can be dismissed; the flag lives in saved UI state and is not written
    // anywhere else, so the card can return once that state is gone.
    var batteryCardDismissed by rememberSaveable { mutableStateOf(false) }
    // Writing all three states triggers the recomposition that picks which prompt, if any, to
    // show.
    val recheck = {
        locationGranted = hasLocationPermission(context)
        gpsEnabled = isGpsEnabled(context)
        batteryUnrestricted = isBatteryUnrestricted(context)
    }
    // The result maps each requested permission to whether it was granted. recheck runs first so
    // the location card goes away, then detection starts if either fine or coarse access was
    // granted.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        recheck()
        if (result.values.any { it }) viewModel.detectGpsLocation()
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner gets a new observer and the returned disposer
    // removes the old one.
    DisposableEffect(lifecycleOwner) {
        // A resume also follows a return from the system settings screens opened below, which give
        // no result callback, so this is how those changes are picked up.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) recheck()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposer(lifecycleOwner, observer)
    }

    // Only the first failing branch is shown. For example, with auto GPS on, permission granted
    // and GPS off, only the GPS card appears, and the battery card waits until both location
    // checks pass or auto GPS is turned off.
    if (preferences.location.isAutoGps && !locationGranted) {
        PromptCard("Location is needed for accurate prayer times and the Qibla direction.") {
            Button(
                onClick = {
                    permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                },
                modifier = Modifier.fillMaxWidth(),
                content = NamazProAppSlots.GrantLocationButtonContent
            )
        }
    } else if (preferences.location.isAutoGps && !gpsEnabled) {
        PromptCard("Device GPS is off, so your location can't be detected.") {
            Button(
                onClick = { context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) },
                modifier = Modifier.fillMaxWidth(),
                content = NamazProAppSlots.TurnOnGpsButtonContent
            )
            // After recheck writes the state, gpsEnabled reads the value it just stored, so
            // detection starts only if location is on at this moment.
            OutlinedButton(
                onClick = {
                    recheck()
                    if (gpsEnabled) viewModel.detectGpsLocation()
                },
                modifier = Modifier.fillMaxWidth(),
                content = NamazProAppSlots.RefreshGpsButtonContent
            )
        }
    } else if (!batteryUnrestricted && !batteryCardDismissed) {
        PromptCard("Allow prayer alarms to run without battery restriction") {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                content = NamazProAppSlots.BatteryBenefitsContent
            )
            Button(
                onClick = {
                    context.startActivity(
                        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${context.packageName}"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                content = NamazProAppSlots.NoBatteryRestrictionButtonContent
            )
            // This only hides the card; it does not change the battery setting, and the next
            // checks still report the app as restricted.
            TextButton(
                onClick = { batteryCardDismissed = true },
                modifier = Modifier.fillMaxWidth(),
                content = NamazProAppSlots.RemindMeLaterButtonContent
            )
        }
    }
}

// At most half the screen's height, scrolling inside, so the tab's screen keeps room on short screens.
@Composable
private fun PromptCard(message: String, actions: @Composable () -> Unit) {
    // The height cap is half the screen height in dp: on an 800dp-tall screen the card grows to at
    // most 400dp.
    Card(
        modifier = Modifier.fillMaxWidth().padding(12.dp).heightIn(max = LocalConfiguration.current.screenHeightDp.dp / 2),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
    ) {
        // The column scrolls inside the card, so buttons cut off by the height cap can still be
        // reached.
        Column(modifier = Modifier.verticalScroll(rememberScrollState()).padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(text = message, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onPrimaryContainer)
            actions()
        }
    }
}

/**
 * Public so the battery benefits card in NamazProAppSlots can build its rows with it.
 */
@Composable
fun BenefitRow(icon: ImageVector, title: String, description: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(imageVector = icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(22.dp))
        Spacer(modifier = Modifier.width(12.dp))
        Column {
            Text(text = title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            Text(text = description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Matches exact strings only: "Jumah" shares Dhuhr's accent, and any other name, including an
 * unknown one, gets the Isha accent. For example, "Maghrib" gives MaghribSunset and "Tahajjud"
 * gives IshaNight.
 */
private fun salahPalette(prayerName: String): SalahThemePalette {
    val accent = when (prayerName) {
        "Fajr" -> FajrBlue
        "Dhuhr", "Jumah" -> DhuhrSun
        "Asr" -> AsrOrange
        "Maghrib" -> MaghribSunset
        else -> IshaNight
    }
    // Only the top background depends on the prayer, as its accent at 30% alpha; the middle
    // background and the card background are fixed dark colours.
    return SalahThemePalette(
        bgTop = accent.copy(alpha = 0.3f),
        bgMid = Color(0xFF101820),
        accentColor = accent,
        cardBg = Color(0xFF1B2530)
    )
}

/**
 * What an opened prayer alarm shows: the prayer, its time, Adhan or Salah, and its rak'ahs. The
 * screen stays on while it shows; dismissing it cancels the alarm's notification.
 */
@Composable
private fun SalahAlarmDetails(state: SalahAlarmDetailsState, viewModel: MainViewModel) {
    val context = LocalContext.current
    // If the context is not a ComponentActivity, as? yields null and both window flag calls do
    // nothing.
    val activity = context as? ComponentActivity
    // The flag is set when the overlay enters composition; KeepScreenOnDisposer clears it when the
    // overlay leaves or the activity key changes.
    DisposableEffect(activity) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        KeepScreenOnDisposer(activity)
    }
    // The canonical name picks the colours and the rak'ah info, while the raw name is what the
    // header shows.
    val palette = salahPalette(state.canonicalPrayerName)
    // May return null for a name it does not know; the rak'ah card is then left out.
    val rakats = SalahRakatRepository.getInfoForPrayer(state.canonicalPrayerName)
    // isAdhan is checked first, so a state with both flags set shows "Adhan".
    val kind = when {
        state.isAdhan -> "Adhan"
        state.isSalah -> "Salah"
        else -> "Prayer Time"
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.bgMid)
            .clickable(enabled = false) {}
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Card(
            modifier = Modifier.fillMaxWidth().padding(top = 32.dp),
            colors = CardDefaults.cardColors(containerColor = palette.bgTop)
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = kind, color = palette.accentColor, fontWeight = FontWeight.Bold)
                Text(text = state.rawPrayerName, color = Color.White, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                // A blank time string hides the time line instead of showing an empty row.
                if (state.formattedTime.isNotBlank()) {
                    Text(text = state.formattedTime, color = Color.White, style = MaterialTheme.typography.titleLarge)
                }
            }
        }
        if (rakats != null) {
            Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = palette.cardBg)) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(text = "${rakats.prayerName} (${rakats.arabicName}) \u2022 ${rakats.totalRakats} Rak'ahs", color = palette.accentColor, fontWeight = FontWeight.Bold)
                    Text(text = rakats.summary, color = Color.White)
                    Text(text = rakats.recitationShort, color = Color.White.copy(alpha = 0.8f))
                }
            }
        }
        // Cancels the notification by the state's id before dismissing; the overlay stays on
        // screen for as long as activeSalahAlarm is non-null.
        Button(
            onClick = {
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(state.notificationId)
                viewModel.dismissSalahAlarmDetails()
            },
            colors = ButtonDefaults.buttonColors(containerColor = palette.accentColor, contentColor = Color.Black),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(text = "Dismiss Alarm", fontWeight = FontWeight.Bold)
        }
    }
}
