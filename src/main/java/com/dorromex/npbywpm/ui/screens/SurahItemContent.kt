/*
 * Draws the surah at a given lazy-list index as a catalog row. Clicking the row passes that surah
 * to the selection callback. The selected language is forwarded unchanged so the row can display
 * in it.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.dorromex.npbywpm.data.model.Surah

class SurahItemContent(
    private val items: List<Surah>,
    private val selectedLanguage: String,
    private val onSelectSurah: (Surah) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val surah = items[index]
        // Remembered per callback and surah, so recomposition reuses the same click action.
        val onClick = remember(onSelectSurah, surah) { SurahSelectAction(onSelectSurah, surah) }
        SurahCatalogItem(
            surah = surah,
            selectedLanguage = selectedLanguage,
            onClick = onClick
        )
    }
}
