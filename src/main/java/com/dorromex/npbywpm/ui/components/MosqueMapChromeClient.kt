/*
 * Sends the map page's JavaScript console output to Logcat under the MosqueMapView tag.
 */
package com.dorromex.npbywpm.ui.components

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

// Custom WebChromeClient to capture console messages from WebView
class MosqueMapChromeClient internal constructor() : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Log.d("MosqueMapView", "${consoleMessage?.message()} -- line ${consoleMessage?.lineNumber()}")
        // Returning true marks each message as handled, so WebView does not log it itself as well.
        return true
    }
}
