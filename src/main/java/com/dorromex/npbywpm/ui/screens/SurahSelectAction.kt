/*
 * Captures one surah so that a click passes it to the selection callback.
 */
package com.dorromex.npbywpm.ui.screens

import com.dorromex.npbywpm.data.model.Surah

internal class SurahSelectAction(
    private val onSelectSurah: (Surah) -> Unit,
    private val surah: Surah
) : () -> Unit {
    override fun invoke() = onSelectSurah(surah)
}
