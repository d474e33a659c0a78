/*
 * Shows every user preference in a full-screen scrolling dialog and turns each tap or save into a
 * call on the view model. The options, switches and chips keep no local copy; they render from the
 * collected userPreferences value, so a selection appears only once the view model emits the new
 * value. The location form and the mosque schedule editor work differently: they hold local drafts
 * and send them only from their save buttons. Each draft starts again whenever the stored value it
 * came from changes. Small row helpers at the end give radio-style and switch rows one shared
 * layout.
 */
package com.dorromex.npbywpm.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import com.dorromex.npbywpm.data.repository.CalculationMethod
import com.dorromex.npbywpm.data.repository.JuristicMethod
import com.dorromex.npbywpm.data.repository.MosquePrayerSchedule
import com.dorromex.npbywpm.data.repository.TimetableMode
import com.dorromex.npbywpm.data.repository.UserLocation
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.components.LicenseCard
import java.util.Locale

/**
 * The settings view opened from SettingsIcon, as a full-screen dialog. Every change goes through
 * the view model, which stores it and reschedules the alarms.
 */
@Composable
fun SettingsDialog(viewModel: MainViewModel, onDismiss: () -> Unit) {
    // usePlatformDefaultWidth = false removes the platform's width limit on dialogs, so with
    // fillMaxSize below the settings cover the whole window instead of a centered card.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The Surface supplies the theme's background and content colors; without it the dialog
        // window would be transparent behind the column.
        Surface(modifier = Modifier.fillMaxSize()) {
            SettingsContent(viewModel, onDismiss)
        }
    }
}

/**
 * Builds the sections in a fixed order, each reading one field of prefs and calling one view-model
 * update.
 */
@Composable
private fun SettingsContent(viewModel: MainViewModel, onDismiss: () -> Unit) {
    // collectAsState with no initial value is the StateFlow overload, so the first frame uses the
    // flow's current value and every later emission recomposes this column.
    val prefs by viewModel.userPreferences.collectAsState()
    // The padding comes after verticalScroll, so it sits inside the scrolled content and scrolls
    // with it rather than framing the viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "Settings",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = onDismiss) {
                Icon(imageVector = Icons.Default.Close, contentDescription = "Close settings")
            }
        }

        SectionTitle("Location")
        LocationSection(prefs.location, viewModel)

        SectionTitle("Calculation Method")
        // One row per enum entry in declaration order; the row whose entry equals the stored
        // method is marked, and a tap only asks the view model, so the mark moves when the new
        // preference is emitted.
        CalculationMethod.entries.forEach { method ->
            OptionRow(method.label, prefs.calculationMethod == method) { viewModel.updateCalculationMethod(method) }
        }

        SectionTitle("Asr (Juristic Method)")
        JuristicMethod.entries.forEach { method ->
            OptionRow(method.label, prefs.juristicMethod == method) { viewModel.updateJuristicMethod(method) }
        }

        SectionTitle("Timetable")
        TimetableMode.entries.forEach { mode ->
            OptionRow(mode.label, prefs.timetableMode == mode) { viewModel.updateTimetableMode(mode) }
        }
        // The editor exists only in CUSTOM mode; switching to another mode removes it from
        // composition, which drops any unsaved draft held in its remembered state.
        if (prefs.timetableMode == TimetableMode.CUSTOM) {
            MosqueScheduleEditor(
                schedule = prefs.mosqueSchedule,
                onSave = { viewModel.updateMosqueSchedule(it) },
                onReset = { viewModel.resetMosqueScheduleToDefault() }
            )
        }

        SectionTitle("Notifications")
        // The display name doubles as the key passed to updateNotification and as the suffix of
        // the switch's test tag, e.g. "Dhuhr" gives "notif_Dhuhr", so renaming a label changes
        // what the view model receives.
        listOf(
            "Fajr" to prefs.fajrNotification,
            "Dhuhr" to prefs.dhuhrNotification,
            "Asr" to prefs.asrNotification,
            "Maghrib" to prefs.maghribNotification,
            "Isha" to prefs.ishaNotification
        ).forEach { (name, enabled) ->
            SwitchRow(name, enabled, "notif_$name") { viewModel.updateNotification(name, it) }
        }
        Text(text = "Remind me", style = MaterialTheme.typography.bodyMedium)
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Offsets are fixed minutes, with 0 labelled "On time"; a stored offset outside the
            // list, such as 20, leaves every chip unselected.
            listOf(0, 5, 10, 15, 30).forEach { minutes ->
                FilterChip(
                    selected = prefs.notificationOffsetMinutes == minutes,
                    onClick = { viewModel.updateNotificationOffset(minutes) },
                    label = { Text(if (minutes == 0) "On time" else "$minutes min") }
                )
            }
        }
        SwitchRow("Loud Adhan alarm", prefs.isLoudAlarmEnabled, "loud_alarm") { viewModel.updateLoudAlarmEnabled(it) }

        SectionTitle("Theme")
        // Theme is stored as a plain string and compared exactly, so any other stored value, a
        // different casing included, shows no option selected.
        listOf("SYSTEM" to "System default", "LIGHT" to "Light", "DARK" to "Dark").forEach { (mode, label) ->
            OptionRow(label, prefs.themeMode == mode) { viewModel.updateTheme(mode) }
        }

        SectionTitle("License")
        LicenseCard(viewModel)
    }
}

/**
 * Sets the location in one of two ways: a GPS lookup behind a permission check, or a hand-edited
 * form of city, country, latitude and longitude that is validated as it is typed and saved only by
 * its button.
 */
@Composable
private fun LocationSection(location: UserLocation, viewModel: MainViewModel) {
    val context = LocalContext.current
    // The GPS lookup needs the fine location permission; without it the system is asked first.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) viewModel.detectGpsLocation()
    }
    // The fields start from the stored location and follow it when it changes.
    var city by remember(location) { mutableStateOf(location.cityName) }
    var country by remember(location) { mutableStateOf(location.country) }
    var latText by remember(location) { mutableStateOf(String.format(Locale.US, "%.5f", location.latitude)) }
    var lngText by remember(location) { mutableStateOf(String.format(Locale.US, "%.5f", location.longitude)) }
    // Null marks an invalid field: " 12.5 " gives 12.5 after trim, "abc" fails to parse, and "95"
    // parses but fails the range check. These values drive the error outlines and the save
    // button's enabled state.
    val lat = latText.trim().toDoubleOrNull()?.takeIf { it in -90.0..90.0 }
    val lng = lngText.trim().toDoubleOrNull()?.takeIf { it in -180.0..180.0 }

    // This header shows the stored location, not the draft fields, so it changes only after a save
    // or a GPS result.
    Text(
        text = "${location.cityName}, ${location.country}",
        style = MaterialTheme.typography.bodyMedium
    )
    Text(
        text = if (location.isAutoGps) "Set by GPS" else "Set by hand",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.outline
    )
    // Permission is checked at click time; when it is already granted the lookup runs at once,
    // otherwise the launcher asks and its callback runs the lookup only on a grant, so a denial
    // leaves the location unchanged with no message.
    Button(
        onClick = {
            val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
            if (granted) {
                viewModel.detectGpsLocation()
            } else {
                permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        },
        modifier = Modifier.testTag("settings_gps")
    ) {
        Icon(imageVector = Icons.Default.MyLocation, contentDescription = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text("Detect with GPS")
    }
    OutlinedTextField(
        value = city,
        onValueChange = { city = it },
        label = { Text("City") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().testTag("settings_city")
    )
    OutlinedTextField(
        value = country,
        onValueChange = { country = it },
        label = { Text("Country") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().testTag("settings_country")
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = latText,
            onValueChange = { latText = it },
            label = { Text("Latitude") },
            singleLine = true,
            isError = lat == null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            modifier = Modifier.weight(1f).testTag("settings_lat")
        )
        OutlinedTextField(
            value = lngText,
            onValueChange = { lngText = it },
            label = { Text("Longitude") },
            singleLine = true,
            isError = lng == null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            modifier = Modifier.weight(1f).testTag("settings_lng")
        )
    }
    // Enabled needs a non-blank city and two valid coordinates; country may be empty.
    OutlinedButton(
        onClick = {
            if (lat != null && lng != null) {
                // The null check repeats the enabled condition so lat and lng smart-cast to
                // Double; city and country are trimmed only here, so the draft fields keep
                // whatever spacing was typed.
                viewModel.updateLocation(city.trim(), country.trim(), lat, lng, false)
            }
        },
        enabled = city.isNotBlank() && lat != null && lng != null,
        modifier = Modifier.testTag("settings_save_location")
    ) {
        Text("Save Location")
    }
}

/** One prayer's Adhan and Salah fields of the mosque schedule. */
private class ScheduleFields(
    val name: String,
    val adhan: (MosquePrayerSchedule) -> String,
    val withAdhan: (MosquePrayerSchedule, String) -> MosquePrayerSchedule,
    val salah: (MosquePrayerSchedule) -> String,
    val withSalah: (MosquePrayerSchedule, String) -> MosquePrayerSchedule
)

/**
 * Holds getter and copy-setter lambdas for each prayer, so display, validation and the save step
 * loop over one list instead of repeating code for twelve fields. List order is the on-screen row
 * order. Each setter returns a new schedule through copy, and assigning that unequal value to the
 * draft state is what triggers recomposition. A schedule field with no entry here is neither shown
 * nor checked.
 */
private val scheduleFields = listOf(
    ScheduleFields("Fajr", { it.fajrAdhan }, { s, v -> s.copy(fajrAdhan = v) }, { it.fajrSalah }, { s, v -> s.copy(fajrSalah = v) }),
    ScheduleFields("Dhuhr", { it.dhuhrAdhan }, { s, v -> s.copy(dhuhrAdhan = v) }, { it.dhuhrSalah }, { s, v -> s.copy(dhuhrSalah = v) }),
    ScheduleFields("Asr", { it.asrAdhan }, { s, v -> s.copy(asrAdhan = v) }, { it.asrSalah }, { s, v -> s.copy(asrSalah = v) }),
    ScheduleFields("Maghrib", { it.maghribAdhan }, { s, v -> s.copy(maghribAdhan = v) }, { it.maghribSalah }, { s, v -> s.copy(maghribSalah = v) }),
    ScheduleFields("Isha", { it.ishaAdhan }, { s, v -> s.copy(ishaAdhan = v) }, { it.ishaSalah }, { s, v -> s.copy(ishaSalah = v) }),
    ScheduleFields("Jumah", { it.jumahAdhan }, { s, v -> s.copy(jumahAdhan = v) }, { it.jumahSalah }, { s, v -> s.copy(jumahSalah = v) })
)

/** Times in the schedule's own form, for example "04:25 AM". */
private val scheduleTimeRegex = Regex("^(0?[1-9]|1[0-2]):[0-5][0-9] ?(AM|PM)$", RegexOption.IGNORE_CASE)

/**
 * Edits a local draft of the mosque schedule, flags each field that fails the time pattern, and
 * passes a normalized copy to onSave only when every field passes.
 */
@Composable
private fun MosqueScheduleEditor(
    schedule: MosquePrayerSchedule,
    onSave: (MosquePrayerSchedule) -> Unit,
    onReset: () -> Unit
) {
    // The draft starts from the stored schedule and follows it after a save or a reset.
    var draft by remember(schedule) { mutableStateOf(schedule) }
    // All twelve times must match after trimming: an hour 1 to 12 with an optional leading zero,
    // minutes 00 to 59, an optional space and AM or PM in any case, so "4:25 pm" and "04:25AM"
    // pass while "13:00 PM" and "00:30 AM" fail.
    val allValid = scheduleFields.all {
        scheduleTimeRegex.matches(it.adhan(draft).trim()) && scheduleTimeRegex.matches(it.salah(draft).trim())
    }
    Text(text = "Mosque Schedule (hh:mm AM/PM)", style = MaterialTheme.typography.titleSmall)
    scheduleFields.forEach { fields ->
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(text = fields.name, modifier = Modifier.width(64.dp))
            // Each keystroke replaces the draft with a copy; the error flag checks the trimmed
            // text, so stray spaces alone do not mark a field.
            OutlinedTextField(
                value = fields.adhan(draft),
                onValueChange = { draft = fields.withAdhan(draft, it) },
                label = { Text("Adhan") },
                singleLine = true,
                isError = !scheduleTimeRegex.matches(fields.adhan(draft).trim()),
                modifier = Modifier.weight(1f).testTag("sched_adhan_${fields.name}")
            )
            OutlinedTextField(
                value = fields.salah(draft),
                onValueChange = { draft = fields.withSalah(draft, it) },
                label = { Text("Salah") },
                singleLine = true,
                isError = !scheduleTimeRegex.matches(fields.salah(draft).trim()),
                modifier = Modifier.weight(1f).testTag("sched_salah_${fields.name}")
            )
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Folding over the table trims and upper-cases every field with Locale.US, so " 4:25 pm"
        // is saved as "4:25 PM"; no padding or space is added, so "04:25am" is saved as "04:25AM".
        Button(
            onClick = {
                val cleaned = scheduleFields.fold(draft) { s, f ->
                    f.withSalah(f.withAdhan(s, f.adhan(s).trim().uppercase(Locale.US)), f.salah(s).trim().uppercase(Locale.US))
                }
                onSave(cleaned)
            },
            enabled = allValid,
            modifier = Modifier.testTag("sched_save")
        ) {
            Text("Save Schedule")
        }
        // Reset leaves the draft alone; the draft is replaced only when the schedule passed in
        // becomes a value not equal to the previous one, since equality decides whether the
        // remember key changed.
        TextButton(onClick = onReset) {
            Text("Reset to Default")
        }
    }
}

/**
 * The divider above each title separates a section from the one before it, and one also appears
 * above the first section.
 */
@Composable
private fun SectionTitle(text: String) {
    HorizontalDivider()
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary
    )
}

/**
 * The whole row is the click target and carries a radio role for accessibility; the RadioButton
 * gets a null onClick so it only draws the state and takes no clicks of its own.
 */
@Composable
private fun OptionRow(label: String, selected: Boolean, onSelect: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onSelect, role = Role.RadioButton),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = label, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Only the Switch reacts to taps and carries the test tag; the label is not clickable.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, tag: String, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = label, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange, modifier = Modifier.testTag(tag))
    }
}
