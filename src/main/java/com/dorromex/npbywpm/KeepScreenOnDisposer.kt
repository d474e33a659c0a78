/*
 * Clears the window's keep-screen-on flag when its disposable effect ends; a null activity makes
 * disposal do nothing.
 */
package com.dorromex.npbywpm

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult

class KeepScreenOnDisposer(
    private val activity: ComponentActivity?
) : DisposableEffectResult {
    override fun dispose() {
        activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
