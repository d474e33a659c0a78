/*
 * Binds one language to the selection callback, so clicking its chip reports that language's code.
 */
package com.dorromex.npbywpm.ui.screens

import com.dorromex.npbywpm.data.model.SupportedLanguage

internal class LanguageChipClickAction(
    private val onSelectLanguage: (String) -> Unit,
    private val lang: SupportedLanguage
) : () -> Unit {
    override fun invoke() = onSelectLanguage(lang.code)
}
