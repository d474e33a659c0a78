/*
 * After the map page loads, passes the user's position, the mosques and the starting style into
 * the page's JavaScript. It then resizes the map now and twice more after delays, and hands the
 * map view back.
 */
package com.dorromex.npbywpm.ui.components

import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorromex.npbywpm.data.model.Mosque

class MosqueMapWebViewClient internal constructor(
    private val initialMode: MapViewMode,
    private val mosques: List<Mosque>,
    private val selectedMosque: Mosque?,
    private val userLat: Double,
    private val userLng: Double,
    private val onWebViewReady: (WebView) -> Unit,
    private val mapView: MapTouchWebView
) : WebViewClient() {
    /**
     * Runs on every finished load, so a reload calls initMap again. The callback gets the
     * constructor's mapView rather than the view argument, and it runs before the delayed resizes.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Only SATELLITE becomes 'satellite'; STREET and RADAR both start as 'street'.
        val mode = if (initialMode == MapViewMode.SATELLITE) "satellite" else "street"
        val mosquesJson = buildMosquesJson(mosques, selectedMosque?.id)
        // Each typeof guard skips its step when the page lacks that function or map.
        view?.evaluateJavascript("""
            if (typeof resizeMap === 'function') { resizeMap(); }
            if (typeof initMap === 'function') { initMap($userLat, $userLng, $mosquesJson, '$mode'); }
            if (typeof map !== 'undefined' && map) { map.invalidateSize(true); }
        """.trimIndent(), null)
        // Repeat the resize after short delays
        view?.postDelayed({
            view.evaluateJavascript("if (typeof resizeMap === 'function') { resizeMap(); }", null)
        }, 150)
        view?.postDelayed({
            view.evaluateJavascript("if (typeof resizeMap === 'function') { resizeMap(); }", null)
        }, 500)
        // Notify the caller that the map view is ready
        onWebViewReady(mapView)
    }
}
