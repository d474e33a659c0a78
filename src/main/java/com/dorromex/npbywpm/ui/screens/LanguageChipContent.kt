package com.dorromex.npbywpm.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text__4IGK_g
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.text.font.FontWeight

import com.dorromex.npbywpm.data.model.SupportedLanguage

/**
 * Label for one language chip; the text is bold only when this language is the selected one.
 */
internal class LanguageChipContent(
    private val lang: SupportedLanguage,
    private val isSelected: Boolean
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C155@6446L10,153@6298L292:SurahsScreen.kt#i0ssrx")
        // Keeps the previous label when nothing changed and the composer is skipping, so the label
        // text is not rebuilt.
        if ((changed and 0x3 == 0x2) && composer.skipping) composer.skipToGroupEnd() else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1011079613, changed, -1,
                    "com.dorromex.npbywpm.ui.screens.LanguageSelectorChipsRow.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SurahsScreen.kt:153)"
                )
            }
            // The label format is the flag, the native name, then the display name in parentheses.
            val label = "${lang.flag} ${lang.nativeName} (${lang.displayName})"
            val style = MaterialTheme.typography.labelSmall
            val weight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            // The last argument flags which parameters fall back to their defaults.
            Text__4IGK_g(
                text = label,
                modifier = null,
                color = 0L,
                fontSize = 0L,
                fontStyle = null,
                fontWeight = weight,
                fontFamily = null,
                letterSpacing = 0L,
                textDecoration = null,
                textAlign = null,
                lineHeight = 0L,
                overflow = 0,
                softWrap = false,
                maxLines = 0,
                minLines = 0,
                onTextLayout = null,
                style = style,
                composer,
                0,
                0,
                65502
            )
            // Ends the trace event only when tracing is on, to match the start above.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
