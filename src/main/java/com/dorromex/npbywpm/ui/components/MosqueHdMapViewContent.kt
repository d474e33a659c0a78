/*
 * Shows a card with a street/satellite switch, a WebView map of the user and the mosques, and a
 * row for the selected or first mosque with a Go button. The WebView is built once. When the page
 * finishes loading, its client runs initMap with the values captured at creation and then hands
 * the view back. From then on, the composable's update step reruns initMap whenever the script
 * text built from the current values changes. Taps inside the page come back through a JavaScript
 * bridge, are posted to the main thread, and are turned from a mosque id into a Mosque before they
 * reach the caller. buildMosquesJson feeds both the first draw and later redraws, so the page
 * always gets the same JSON shape.
 */
package com.dorromex.npbywpm.ui.components

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.dorromex.npbywpm.data.model.Mosque
import org.json.JSONArray
import org.json.JSONObject

/**
 * The page comes from the app's assets folder. It must define initMap, and may define resizeMap
 * and map, for the scripts sent from here to do anything.
 */
private const val MAP_PAGE_URL = "file:///android_asset/mosque_map.html"

// The name the page's script calls the bridge by.
private const val BRIDGE_NAME = "MosqueBridge"

/**
 * The mosque map: a street/satellite switch over the page drawing the user and the mosques, and
 * below it the selected mosque (or, with none selected, the nearest) with its Go button.
 */
@Composable
fun MosqueHdMapView(
    mosques: List<Mosque>,
    selectedMosque: Mosque?,
    userLat: Double,
    userLng: Double,
    onMosqueSelected: (Mosque) -> Unit,
    onDirections: (Double, Double, String) -> Unit,
    modifier: Modifier = Modifier
) {
    // The mode is held with plain remember, so it resets to STREET whenever this composable leaves
    // composition.
    val mode = remember { mutableStateOf(MapViewMode.STREET) }
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                FilterChip(
                    selected = mode.value == MapViewMode.STREET,
                    onClick = { mode.value = MapViewMode.STREET },
                    label = { Text("Street") }
                )
                FilterChip(
                    selected = mode.value == MapViewMode.SATELLITE,
                    onClick = { mode.value = MapViewMode.SATELLITE },
                    label = { Text("Satellite") }
                )
            }
            // The page reports only an id. It is looked up in the current list, and an id that
            // matches no mosque is dropped without calling onMosqueSelected.
            InteractiveHdWebView(
                mode = mode.value,
                mosques = mosques,
                selectedMosque = selectedMosque,
                userLat = userLat,
                userLng = userLng,
                onMosqueSelected = { id -> mosques.firstOrNull { it.id == id }?.let(onMosqueSelected) },
                onDirections = onDirections,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(280.dp)
                    .clip(RoundedCornerShape(12.dp))
            )
            if (selectedMosque != null) {
                MapMosqueRow(selectedMosque, "Selected") {
                    Button(
                        onClick = { onDirections(selectedMosque.latitude, selectedMosque.longitude, selectedMosque.name) },
                        content = MosqueMapSlots.SelectedGoButtonContent
                    )
                }
            } else {
                // With nothing selected, the first mosque in the list is shown under the caption
                // Nearest. An empty list shows no row at all.
                mosques.firstOrNull()?.let { nearest ->
                    MapMosqueRow(nearest, "Nearest") {
                        FilledTonalButton(
                            onClick = { onDirections(nearest.latitude, nearest.longitude, nearest.name) },
                            content = MosqueMapSlots.NearestGoButtonContent
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun MapMosqueRow(mosque: Mosque, caption: String, goButton: @Composable () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = caption,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary
            )
            Text(
                text = mosque.name,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        Spacer(Modifier.width(8.dp))
        goButton()
    }
}

/**
 * The WebView holding the map page. The page is set up by the client's onPageFinished with the
 * values it was created with; later changes (mosques, selection, mode) call initMap again.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
private fun InteractiveHdWebView(
    mode: MapViewMode,
    mosques: List<Mosque>,
    selectedMosque: Mosque?,
    userLat: Double,
    userLng: Double,
    onMosqueSelected: (String) -> Unit,
    onDirections: (Double, Double, String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Stays null until the client's onPageFinished sets it. The update step reads it, so setting
    // it triggers a redraw that pushes any changes made while the page was still loading.
    val readyWebView = remember { mutableStateOf<WebView?>(null) }
    // The bridge is created once, in the factory. Reading these updated states inside its posted
    // lambdas makes it call the newest callbacks, not the ones from the first composition.
    val currentOnMosqueSelected by rememberUpdatedState(onMosqueSelected)
    val currentOnDirections by rememberUpdatedState(onDirections)
    val mainHandler = remember { Handler(Looper.getMainLooper()) }
    // Rebuilt on every recomposition and compared as text, so a change to mode, user position,
    // list or selection alters it. For example, lat 24.5, lng 46.7 and one unselected mosque in
    // street mode gives initMap(24.5, 46.7, [{...,"selected":false}], 'street');
    val script = "initMap($userLat, $userLng, ${buildMosquesJson(mosques, selectedMosque?.id)}, " +
        "'${if (mode == MapViewMode.SATELLITE) "satellite" else "street"}');"
    Box(modifier = modifier) {
        AndroidView(
            factory = { context ->
                MapTouchWebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    webChromeClient = MosqueMapChromeClient()
                    webViewClient = MosqueMapWebViewClient(
                        mode, mosques, selectedMosque, userLat, userLng,
                        { readyWebView.value = it }, this
                    )
                    // The page calls the bridge on a WebView thread; the callbacks run on the main
                    // thread.
                    addJavascriptInterface(
                        MosqueWebBridge(
                            { id -> mainHandler.post { currentOnMosqueSelected(id) } },
                            { lat, lng, name -> mainHandler.post { currentOnDirections(lat, lng, name) } }
                        ),
                        BRIDGE_NAME
                    )
                    // The page's script was set up from the values above; it is redrawn only when
                    // they change.
                    tag = script
                    // Loading comes after addJavascriptInterface, because an interface added to a
                    // WebView only becomes visible to pages loaded after it.
                    loadUrl(MAP_PAGE_URL)
                }
            },
            update = { view ->
                if (readyWebView.value != null && view.tag != script) {
                    view.tag = script
                    // The typeof guard makes the call a no-op if the page has not defined initMap.
                    view.evaluateJavascript("if (typeof initMap === 'function') { $script }", null)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * A WebView that keeps its drags and pinches: while a finger is down the scrolling parent may not
 * take the gesture over.
 */
class MapTouchWebView(context: Context) : WebView(context) {
    /**
     * DOWN and MOVE ask the parent, and through it its ancestors, not to intercept, so a vertical
     * scroll container cannot steal a pan. UP and CANCEL release that hold for the next gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE ->
                parent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                parent?.requestDisallowInterceptTouchEvent(false)
        }
        // The WebView's own handling still runs, so the page receives every event.
        return super.onTouchEvent(event)
    }
}

/**
 * The mosques as the page's initMap takes them: a JSON array of {id, name, address, lat, lng,
 * distance, selected}.
 */
fun buildMosquesJson(mosques: List<Mosque>, selectedId: String?): String {
    // Each mosque becomes one object, in list order. org.json escapes quotes in names and
    // addresses, so the resulting text can be pasted straight into the script as an array literal.
    val array = JSONArray()
    for (mosque in mosques) {
        array.put(
            JSONObject()
                .put("id", mosque.id)
                .put("name", mosque.name)
                .put("address", mosque.address)
                .put("lat", mosque.latitude)
                .put("lng", mosque.longitude)
                .put("distance", mosque.distanceMeters.toDouble())
                .put("selected", mosque.id == selectedId)
        )
    }
    return array.toString()
}
