/*
 * Stops the view model's compass when the owning DisposableEffect leaves composition or its keys
 * change.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.dorromex.npbywpm.ui.MainViewModel

internal class QiblaCompassDisposable(
    private val viewModel: MainViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.stopCompass()
    }
}
