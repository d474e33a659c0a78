/*
 * Counts dhikr recitations for a chosen preset in laps of the preset's target. All state lives in
 * remember holders created here, and none of it is saved, so leaving the screen starts again from
 * zero. The screen hands the holders themselves, not their values, to the preset chips and the
 * counter's pointer handler. Those can therefore change them, and the screen recomposes from the
 * new values. incrementCount takes the same kind of holders and applies the counting rules for one
 * tap.
 */
package com.dorromex.npbywpm.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Tasbih counter: the preset chips, the dhikr, a round counter that counts on each tap, the laps
 * and session total, the haptic switch and a reset.
 */
@Composable
fun TasbihScreen() {
    // The context goes to the tap handler; incrementCount needs one to show its lap toast.
    val context = LocalContext.current
    val haptic = LocalHapticFeedback.current
    // Starts on the first preset; first() throws if dhikrPresets is empty.
    val selectedPreset = remember { mutableStateOf(dhikrPresets.first()) }
    // currentCount is the position within the current lap, completedLaps counts finished laps and
    // totalSessionCount counts every tap across laps.
    val currentCount = remember { mutableIntStateOf(0) }
    val totalSessionCount = remember { mutableIntStateOf(0) }
    val completedLaps = remember { mutableIntStateOf(0) }
    val isHapticEnabled = remember { mutableStateOf(true) }
    // Only the scale reads isPressed here; the pointer handler receives the holder and sets it.
    val isPressed = remember { mutableStateOf(false) }
    val preset = selectedPreset.value
    // Animates between full size and 95 percent as isPressed flips, giving the counter a brief
    // press-in effect.
    val scale = animateFloatAsState(if (isPressed.value) 0.95f else 1f, label = "tasbihScale")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Each chip receives the list, its index and the selected-preset and count holders, so a
        // chip can change them directly without callbacks.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(
                count = dhikrPresets.size,
                key = ItemKeyAt({ it.id }, dhikrPresets),
                contentType = ItemContentTypeAt(NullItemKey, dhikrPresets)
            ) { index ->
                DhikrPresetChip(index, dhikrPresets, selectedPreset, currentCount)
            }
        }
        Spacer(Modifier.height(16.dp))
        Text(
            text = preset.arabic,
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = preset.meaning,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.height(20.dp))
        // scale comes before background, so the drawn circle shrinks with the press. The pointer
        // input is keyed on Unit, so its gesture coroutine starts once and is not restarted on
        // recomposition. That works because the handler is given state holders and reads their
        // current values, not values captured at the first composition.
        Box(
            modifier = Modifier
                .size(220.dp)
                .scale(scale.value)
                .background(MaterialTheme.colorScheme.primaryContainer, CircleShape)
                .testTag("tasbih_counter")
                .pointerInput(Unit) {
                    tasbihTapGestures(
                        isPressed,
                        haptic,
                        selectedPreset,
                        totalSessionCount,
                        currentCount,
                        completedLaps,
                        context,
                        isHapticEnabled
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Shows the count within the lap, never the target itself: with a target of 33 the
                // display runs 0 to 32, and the tap that would make 33 returns it to 0.
                Text(
                    text = currentCount.intValue.toString(),
                    fontSize = 64.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    modifier = Modifier.testTag("tasbih_count")
                )
                Text(
                    text = "of ${preset.target}",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
        }
        Spacer(Modifier.height(20.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(32.dp)) {
            TasbihStat("Laps", completedLaps.intValue, "tasbih_laps")
            TasbihStat("Total", totalSessionCount.intValue, "tasbih_total")
        }
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.padding(horizontal = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "Haptic feedback", style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.width(12.dp))
            // The switch only changes the local flag that the tap handling checks before each
            // haptic call.
            Switch(
                checked = isHapticEnabled.value,
                onCheckedChange = { isHapticEnabled.value = it }
            )
        }
        Spacer(Modifier.height(8.dp))
        // Reset zeroes all three counters but keeps the chosen preset and the haptic setting.
        OutlinedButton(
            onClick = {
                currentCount.intValue = 0
                completedLaps.intValue = 0
                totalSessionCount.intValue = 0
            }
        ) {
            Icon(imageVector = Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            Text(text = "Reset")
        }
        Spacer(Modifier.height(16.dp))
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
        ) {
            Text(
                text = preset.virtue,
                modifier = Modifier.padding(14.dp),
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center
            )
        }
    }
}

@Composable
private fun TasbihStat(label: String, value: Int, tag: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = value.toString(),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.testTag(tag)
        )
        Text(text = label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.outline)
    }
}

/**
 * Counts one tap: the session total always grows; reaching the preset's target completes a lap
 * and starts the count again from zero. With haptics on, a tap ticks and a lap gives a long pulse.
 */
internal fun incrementCount(
    haptic: HapticFeedback,
    selectedPreset: MutableState<DhikrPreset>,
    totalSessionCount: MutableIntState,
    currentCount: MutableIntState,
    completedLaps: MutableIntState,
    context: Context,
    isHapticEnabled: MutableState<Boolean>
) {
    // The total grows before the lap check, so the tap that completes a lap is counted too.
    totalSessionCount.intValue += 1
    val next = currentCount.intValue + 1
    // With target 33 and current 32, next is 33, so the count returns to 0 and laps grows by one.
    // Using >= also ends a lap when the count is already at or past the target, and a target of 1
    // completes a lap on every tap.
    if (next >= selectedPreset.value.target) {
        currentCount.intValue = 0
        completedLaps.intValue += 1
        if (isHapticEnabled.value) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // The toast shows on every completed lap, whether or not haptics are on.
        Toast.makeText(
            context,
            "${selectedPreset.value.transliteration} × ${selectedPreset.value.target} complete",
            Toast.LENGTH_SHORT
        ).show()
    } else {
        currentCount.intValue = next
        // Ordinary taps get the lighter TextHandleMove tick, which keeps the LongPress pulse
        // distinct for lap completion.
        if (isHapticEnabled.value) haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    }
}
