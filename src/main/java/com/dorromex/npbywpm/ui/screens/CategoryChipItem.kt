/*
 * Draws the filter chip for one index of a lazy row of category strings, all sharing a single
 * MutableState that holds the selected category. Clicking a chip writes its string into that
 * state. Any chip whose string equals the new value then shows as selected when it recomposes.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Item content for the category row: one filter chip per category.
internal class CategoryChipItem(
    private val items: List<String>,
    private val selectedCategory: MutableState<String>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // The index must be within the bounds of items, so the list's item count has to match
            // items.size.
            val cat = items[index]
            // The match uses plain string equality, so duplicate category strings would all appear
            // selected together.
            val isSelected = cat == selectedCategory.value
            // Keying remember on cat keeps the same click lambda for this category across
            // recompositions. A different category at this slot gets a new lambda.
            val onClick = remember(cat) { { selectedCategory.value = cat } }
            FilterChip(
                selected = isSelected,
                onClick = onClick,
                label = { CategoryChipLabel(cat) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = MaterialTheme.colorScheme.primary,
                    selectedLabelColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    }
}
