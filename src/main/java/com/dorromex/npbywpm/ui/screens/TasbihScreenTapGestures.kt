/*
 * Handles taps on the counting area. While a pointer is down, the shared pressed flag is held
 * true. Each completed tap passes the preset, counter and haptic states on to incrementCount.
 */
package com.dorromex.npbywpm.ui.screens

import android.content.Context
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.tasbihTapGestures(
    isPressed: MutableState<Boolean>,
    haptic: HapticFeedback,
    selectedPreset: MutableState<DhikrPreset>,
    totalSessionCount: MutableIntState,
    currentCount: MutableIntState,
    completedLaps: MutableIntState,
    context: Context,
    isHapticEnabled: MutableState<Boolean>
) {
    // isPressed is set back to false whether the press ends in a release or is cancelled, because
    // tryAwaitRelease returns in both cases. A cancelled press does not reach onTap, so it adds
    // nothing to the count.
    detectTapGestures(
        onPress = {
            isPressed.value = true
            tryAwaitRelease()
            isPressed.value = false
        },
        onTap = {
            incrementCount(
                haptic,
                selectedPreset,
                totalSessionCount,
                currentCount,
                completedLaps,
                context,
                isHapticEnabled
            )
        }
    )
}
