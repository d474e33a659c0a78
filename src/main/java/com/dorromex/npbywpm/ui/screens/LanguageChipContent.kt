/*
 * Builds a language chip's label, bolding the selected language and leaving the others at normal
 * weight.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.dorromex.npbywpm.data.model.SupportedLanguage

internal class LanguageChipContent(
    private val lang: SupportedLanguage,
    private val isSelected: Boolean
) {
    @Composable
    operator fun invoke() {
        // For flag F, native name N and display name D, the label reads "F N (D)".
        val label = "${lang.flag} ${lang.nativeName} (${lang.displayName})"
        val style = MaterialTheme.typography.labelSmall
        val weight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        Text(
            text = label,
            fontWeight = weight,
            style = style
        )
    }
}
