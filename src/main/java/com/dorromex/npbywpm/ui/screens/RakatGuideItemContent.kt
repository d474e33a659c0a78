/*
 * Reads the item at index and marks it expanded when the shared state names its prayer.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.dorromex.npbywpm.data.model.SalahRakatInfo

// Renders one rakat card; tapping it toggles which prayer is expanded.
@Composable
internal fun LazyItemScope.RakatGuideItemContent(
    items: List<SalahRakatInfo>,
    index: Int,
    expandedPrayerDelegate: MutableState<String>
) {
    val info = items[index]
    // Ignores case: stored "Fajr" expands an item named "fajr".
    val isExpanded = expandedPrayerDelegate.value.equals(info.prayerName, ignoreCase = true)
    SalahRakatCard(
        info,
        isExpanded,
        {
            // Clears when open, else overwrites the stored name, closing the previously open card.
            expandedPrayerDelegate.value = if (isExpanded) "" else info.prayerName
        }
    )
}
