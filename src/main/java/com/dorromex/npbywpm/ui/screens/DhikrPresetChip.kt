/*
 * Shows one selectable chip for the preset at the given position in a lazy list. Tapping a chip
 * that is not already selected makes it the shared selected preset and sets the shared current
 * count to zero, so counting starts over for the new preset. Selection is decided by matching ids,
 * not by comparing preset objects.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun LazyItemScope.DhikrPresetChip(
    index: Int,
    items: List<DhikrPreset>,
    selectedPreset: MutableState<DhikrPreset>,
    currentCount: MutableIntState
) {
    val preset = items[index]
    // Because only ids are compared, a different preset instance with the same id still shows as
    // selected.
    val isSelected = preset.id == selectedPreset.value.id

    // Use a stable key for the lambda to ensure it is only re-created
    // when the specific item data actually changes.
    val onSelect = remember(preset) {
        {
            // Tapping the chip that is already selected does nothing, so the running count is kept
            // rather than reset.
            if (preset.id != selectedPreset.value.id) {
                selectedPreset.value = preset
                currentCount.intValue = 0
            }
        }
    }

    FilterChip(
        selected = isSelected,
        onClick = onSelect,
        label = {
            Text(
                text = preset.transliteration,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            )
        },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = MaterialTheme.colorScheme.primary,
            selectedLabelColor = MaterialTheme.colorScheme.onPrimary
        )
    )
}
