/*
 * Builds the mosque finder tab from the view model's preferences, nearby mosques and compass
 * flows. The nearby list passes through three local filter toggles before it reaches the header
 * count, the map and the list, so all three always show the same set. Selecting a mosque, on the
 * map or in the list, stores it in local state, and that adds a compass card whose arrow combines
 * the bearing from bearingTo with the device azimuth. Directions and the area search go through
 * openInGoogleMaps, which prefers the Maps app and falls back to any handler or a toast. The
 * locate button and the permission launcher both end in viewModel.detectGpsLocation.
 */
package com.dorromex.npbywpm.ui.screens

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dorromex.npbywpm.calc.QiblaCalculator
import com.dorromex.npbywpm.data.model.Mosque
import com.dorromex.npbywpm.data.repository.MosqueRepository
import com.dorromex.npbywpm.hasLocationPermission
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.components.MosqueHdMapView
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Package name handed to Intent.setPackage so a Maps link opens in that app when it is installed.
 */
private const val GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps"

/**
 * Mosques tab: the map, the compass toward the selected mosque, the filter chips and the nearby
 * mosques by distance.
 */
@Composable
fun MosqueFinderScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    // Each collectAsState here recomposes the tab when its flow emits: a new location, a new
    // nearby list or a new compass reading.
    val prefs = viewModel.userPreferences.collectAsState()
    val nearbyMosques = viewModel.nearbyMosques.collectAsState()
    val compassState = viewModel.compassState.collectAsState()
    // These four values are plain remember state, so the selection and the chip toggles last
    // across recompositions but reset when the tab leaves composition or the activity is
    // recreated.
    val selectedMosque = remember { mutableStateOf<Mosque?>(null) }
    val jumuahOnly = remember { mutableStateOf(false) }
    val wuduOnly = remember { mutableStateOf(false) }
    val womenOnly = remember { mutableStateOf(false) }

    // The compass runs while the tab shows; MosqueCompassDisposable stops it when the tab leaves.
    DisposableEffect(viewModel) {
        // The compass is started when this effect first runs. Keying it on viewModel restarts it
        // only if a different view model is passed in.
        viewModel.startCompass()
        MosqueCompassDisposable(viewModel)
    }

    // The launcher asks for fine and coarse location together, and detection starts when either
    // one is granted. If the user denies both, nothing happens and the header keeps the stored
    // location.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted ->
        if (granted.values.any { it }) viewModel.detectGpsLocation()
    }

    // The location comes from the stored preferences, not from a direct GPS read, so a finished
    // detectGpsLocation shows up here through the prefs flow.
    val location = prefs.value.location
    // A chip that is off lets every mosque through, and a chip that is on requires its facility.
    // With the Jumu'ah and wudu chips on, only mosques that have both flags stay, whatever their
    // women's section flag is.
    val mosques = nearbyMosques.value.filter {
        (!jumuahOnly.value || it.allowsJumuah) &&
            (!wuduOnly.value || it.hasWuduFacility) &&
            (!womenOnly.value || it.hasWomenSection)
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Nearby Mosques",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold
                    )
                    // The count is the filtered size, so turning on a chip lowers the number here
                    // as well, for example from "5 found" to "2 found".
                    Text(
                        text = "${location.cityName} · ${mosques.size} found",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Runs locateMe with the launcher as its request callback, so a missing permission
                // becomes a system prompt instead of a failed detection.
                FilledIconButton(
                    onClick = { locateMe(context, viewModel) { permissionLauncher.launch(it) } },
                    colors = IconButtonDefaults.filledIconButtonColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer
                    ),
                    content = MosqueFinderSlots.LocateMeIcon
                )
            }
        }
        item {
            // The map gets the filtered list and the current selection, and tapping a marker
            // writes back into selectedMosque. Map and list therefore highlight the same mosque.
            MosqueHdMapView(
                mosques = mosques,
                selectedMosque = selectedMosque.value,
                userLat = location.latitude,
                userLng = location.longitude,
                onMosqueSelected = { selectedMosque.value = it },
                onDirections = { lat, lng, name -> openGoogleMapsDirections(context, lat, lng, name) }
            )
        }
        // The compass card appears only while a mosque is selected. Clearing selectedMosque
        // removes the card on the next composition.
        selectedMosque.value?.let { mosque ->
            item {
                MosqueCompassCard(
                    mosque = mosque,
                    userLat = location.latitude,
                    userLng = location.longitude,
                    azimuth = compassState.value.azimuth,
                    hasSensor = compassState.value.isSensorAvailable
                )
            }
        }
        item {
            // Searches around the stored location, not the selected mosque, so it works even with
            // no selection.
            OutlinedButton(
                onClick = { searchAllOnGoogleMaps(context, location.latitude, location.longitude) },
                modifier = Modifier.fillMaxWidth(),
                content = MosqueFinderSlots.SearchAllButtonContent
            )
        }
        item {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                FilterChip(
                    selected = jumuahOnly.value,
                    onClick = { jumuahOnly.value = !jumuahOnly.value },
                    label = MosqueFinderSlots.JumuahFilterLabel
                )
                FilterChip(
                    selected = wuduOnly.value,
                    onClick = { wuduOnly.value = !wuduOnly.value },
                    label = MosqueFinderSlots.WuduFilterLabel
                )
                FilterChip(
                    selected = womenOnly.value,
                    onClick = { womenOnly.value = !womenOnly.value },
                    label = MosqueFinderSlots.WomenSectionFilterLabel
                )
            }
        }
        // The empty state appears when no mosques are nearby and also when the active chips
        // exclude every one of them.
        if (mosques.isEmpty()) {
            item(content = MosqueFinderSlots.EmptyStateItem)
        } else {
            // Built from the filtered list, the context and the shared selection state. items then
            // calls it once for each index from 0 up to mosques.size.
            val itemContent = MosqueItemContent(mosques, context, selectedMosque)
            // Called through its own type: the compiled class lacks the bridge a call through the
            // function type would need.
            items(
                count = mosques.size,
                key = MosqueItemKeyFunction({ it.id }, mosques),
                contentType = MosqueItemContentTypeFunction(MosqueItemsNullKey, mosques),
                itemContent = { index -> itemContent(this, index) }
            )
        }
    }
}

/**
 * One mosque row: name, address, distance and facilities; tapping selects it, and the buttons open
 * directions and, when the mosque has a phone number, the dialer.
 */
@Composable
fun MosqueListItemCard(
    mosque: Mosque,
    isSelected: Boolean,
    onSelect: () -> Unit,
    onDirections: () -> Unit,
    onCall: (String) -> Unit
) {
    // Selection is shown by the container color and a 2dp primary border. An unselected card has
    // no border and a half-transparent surface.
    Card(
        onClick = onSelect,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer
            else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
        ),
        border = if (isSelected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.Mosque,
                        null,
                        Modifier.size(22.dp),
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = mosque.name,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = mosque.address,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    text = formatDistance(mosque.distanceMeters),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )
            }
            // listOfNotNull drops each label whose flag is false. A mosque with only wudu and
            // parking gives "Wudu · Parking", and one with no flags gives an empty list, so the
            // line is skipped.
            val facilities = listOfNotNull(
                "Jumu'ah".takeIf { mosque.allowsJumuah },
                "Wudu".takeIf { mosque.hasWuduFacility },
                "Women's section".takeIf { mosque.hasWomenSection },
                "Parking".takeIf { mosque.hasParking }
            )
            if (facilities.isNotEmpty()) {
                Text(
                    text = facilities.joinToString(" · "),
                    modifier = Modifier.padding(top = 8.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline
                )
            }
            Row(
                modifier = Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Button(
                    onClick = onDirections,
                    modifier = Modifier.weight(1f),
                    content = MosqueFinderSlots.DirectionsButtonContent
                )
                // With a null phone the row holds only the Directions button, which then takes the
                // full width through its weight.
                mosque.phone?.let { phone ->
                    OutlinedButton(
                        onClick = { onCall(phone) },
                        content = MosqueFinderSlots.CallButtonContent
                    )
                }
            }
        }
    }
}

/**
 * Bearing, compass point and distance from the user to the selected mosque; with a compass sensor
 * the arrow turns with the device so it points at the mosque.
 */
@Composable
private fun MosqueCompassCard(
    mosque: Mosque,
    userLat: Double,
    userLng: Double,
    azimuth: Float,
    hasSensor: Boolean
) {
    // Calculated again on each recomposition, so the bearing follows the user's stored location,
    // not a value saved when the mosque was picked.
    val bearing = bearingTo(userLat, userLng, mosque.latitude, mosque.longitude)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The rotation is the bearing minus the device azimuth. With the mosque at 90° and the
            // device facing 30°, the arrow turns 60° clockwise. Without a sensor it turns by the
            // bearing alone, so the top of the screen stands for north.
            Icon(
                Icons.Default.Navigation,
                "Direction to ${mosque.name}",
                Modifier
                    .size(36.dp)
                    .rotate((bearing - if (hasSensor) azimuth.toDouble() else 0.0).toFloat()),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    text = mosque.name,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Locale.US keeps the degree figure free of locale digits. The distance is
                // measured again from the current location with MosqueRepository.calculateDistance
                // instead of reading mosque.distanceMeters.
                Text(
                    text = String.format(
                        Locale.US,
                        "%s %.0f° · %s",
                        QiblaCalculator.getCompassDirectionText(bearing),
                        bearing,
                        formatDistance(
                            MosqueRepository.calculateDistance(userLat, userLng, mosque.latitude, mosque.longitude)
                        )
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSecondaryContainer
                )
                if (!hasSensor) {
                    Text(
                        text = "No compass sensor: bearing from north",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline
                    )
                }
            }
        }
    }
}

/**
 * Opens Google Maps with directions to the point, or a browser with the same route when the Maps
 * app is missing.
 */
fun openGoogleMapsDirections(context: Context, lat: Double, lng: Double, name: String) {
    // Only the coordinates go into the link. The name is used only in the failure toast.
    openInGoogleMaps(
        context,
        Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$lat,$lng"),
        "No app can show directions to $name"
    )
}

// Google Maps search for mosques around the user's location.
private fun searchAllOnGoogleMaps(context: Context, lat: Double, lng: Double) {
    // The "14z" part of the path sets the map zoom, and "mosque" is the search term placed at the
    // user's coordinates.
    openInGoogleMaps(
        context,
        Uri.parse("https://www.google.com/maps/search/mosque/@$lat,$lng,14z"),
        "No app can open Google Maps"
    )
}

// The Maps app when installed, else whatever opens the link; a toast when nothing does.
private fun openInGoogleMaps(context: Context, uri: Uri, failMessage: String) {
    // An https link lets a browser handle the same intent when the package restriction is dropped.
    val intent = Intent(Intent.ACTION_VIEW, uri)
    intent.setPackage(GOOGLE_MAPS_PACKAGE)
    // resolveActivity returns null when no activity in the Maps package accepts the intent.
    // Clearing the package then lets the system pick any app that handles the link.
    if (intent.resolveActivity(context.packageManager) == null) intent.setPackage(null)
    try {
        // startActivity can still throw when no app at all handles the intent. This catch turns
        // that case into a short toast instead of a crash.
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, failMessage, Toast.LENGTH_SHORT).show()
    }
}

// Detects the location at once when a location permission is held, otherwise asks for one first.
private fun locateMe(context: Context, viewModel: MainViewModel, request: (Array<String>) -> Unit) {
    // Both permissions are requested together, so the user can grant either precise or approximate
    // location.
    val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    if (hasLocationPermission(context)) {
        viewModel.detectGpsLocation()
    } else {
        request(permissions)
    }
}

// Initial bearing in degrees [0,360) from the first point to the second, clockwise from north.
private fun bearingTo(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    // The formula works in radians, so both latitudes and the longitude difference are converted
    // first.
    val phi1 = Math.toRadians(lat1)
    val phi2 = Math.toRadians(lat2)
    val dLng = Math.toRadians(lng2 - lng1)
    // y and x are the east and north parts of the initial great-circle direction. On the equator,
    // a point 90° of longitude to the east gives y = 1 and x = 0, so the bearing is 90°.
    val y = sin(dLng) * cos(phi2)
    val x = cos(phi1) * sin(phi2) - sin(phi1) * cos(phi2) * cos(dLng)
    // atan2 returns values from -180° to 180°. Adding 360 and taking the remainder maps -90° to
    // 270° and leaves 90° at 90°. Identical points give atan2(0, 0) = 0, so the bearing is 0°.
    return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
}

// "850 m" below a kilometre, "1.2 km" above.
private fun formatDistance(meters: Float): String =
    if (meters < 1000f) String.format(Locale.US, "%.0f m", meters)
    else String.format(Locale.US, "%.1f km", meters / 1000f)
