/*
 * Serves as the result of a DisposableEffect; when Compose disposes the effect, it calls
 * stopCompass on the shared view model.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.dorromex.npbywpm.ui.MainViewModel

class MosqueCompassDisposable(
    private val viewModel: MainViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.stopCompass()
    }
}
