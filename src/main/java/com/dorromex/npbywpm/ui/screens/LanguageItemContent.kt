/*
 * Draws one lazy-list row as a filter chip for the language at the given index. It marks the chip
 * as selected when that language's code matches the current code, and gives it primary-container
 * colors when selected. A click calls the selection callback with the language's code.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.dorromex.npbywpm.data.model.SupportedLanguage

class LanguageItemContent(
    private val items: Array<SupportedLanguage>,
    private val selectedLanguageCode: String,
    private val onSelectLanguage: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val lang = items[index]
        // Matching ignores case, so a stored code "EN" still selects a language whose code is
        // "en".
        val isSelected = selectedLanguageCode.equals(other = lang.code, ignoreCase = true)
        val colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
            selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer
        )
        // Keyed on the callback and the ordinal, so the click action is reused across
        // recompositions and rebuilt only when either of them changes.
        val onClick = remember(onSelectLanguage, lang.ordinal) {
            LanguageChipClickAction(onSelectLanguage, lang)
        }
        FilterChip(
            selected = isSelected,
            onClick = onClick,
            label = { LanguageChipContent(lang, isSelected)() },
            modifier = Modifier.testTag("lang_chip_" + lang.code),
            colors = colors
        )
    }
}
