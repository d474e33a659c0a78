/*
 * Exposes selectMosque and getDirections to page JavaScript; each call is forwarded to a
 * constructor callback on WebView's background thread.
 */
package com.dorromex.npbywpm.ui.components

import android.webkit.JavascriptInterface

class MosqueWebBridge(
    private val onMosqueSelected: (String) -> Unit,
    private val onDirections: (Double, Double, String) -> Unit
) {
    @JavascriptInterface
    fun selectMosque(id: String) = onMosqueSelected(id)

    @JavascriptInterface
    fun getDirections(lat: Double, lng: Double, name: String) = onDirections(lat, lng, name)
}
