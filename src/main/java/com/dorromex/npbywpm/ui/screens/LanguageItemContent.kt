package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.dorromex.npbywpm.data.model.SupportedLanguage

/**
 * Draws one language FilterChip per list index. The chip is selected when its code matches the
 * selected code, ignoring case.
 */
class LanguageItemContent(
    private val items: Array<SupportedLanguage>,
    private val selectedLanguageCode: String,
    private val onSelectLanguage: Function1<String, Unit>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C224@10590L22:LazyDsl.kt#428nma")
        // Record which arguments changed since the last composition.
        var dirty = changed
        // Scope and index changes are checked here only when the caller has not already reported
        // them.
        if (changed and 0x6 == 0) dirty = dirty or (if (composer.changed(scope)) 0x4 else 0x2)
        if (changed and 0x30 == 0) dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        // Skips this item only when neither scope nor index changed and the composer is skipping.
        if ((dirty and 0x93 == 0x92) && composer.skipping) composer.skipToGroupEnd() else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1043393750, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:224)"
                )
            }
            // The index must be within items, or this throws.
            val lang = items[index]
            // Must be paired with endReplaceGroup below on every pass that is not skipped.
            composer.startReplaceGroup(-329417089)
            sourceInformation(
                composer,
                "C*160@6743L11,161@6832L11,159@6662L222,151@6211L31,152@6272L340,149@6126L851:SurahsScreen.kt#i0ssrx"
            )
            // The match ignores case, so a selected code of "EN" still marks the "en" chip.
            val isSelected = selectedLanguageCode.equals(other = lang.code, ignoreCase = true)
            val colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                selectedLabelColor = MaterialTheme.colorScheme.onPrimaryContainer
            )
            val language = lang
            sourceInformationMarkerStart(composer, 1929041013, "CC(remember):SurahsScreen.kt#9igjgp")
            // Rebuilds the click action only when the callback or the language's ordinal changes.
            // Otherwise the chip gets the same remembered onClick instance.
            val invalid = composer.changed(onSelectLanguage) or composer.changed(lang.ordinal)
            var cached = composer.rememberedValue()
            if (invalid || cached == Composer.Empty) {
                val value = LanguageChipClickAction(onSelectLanguage, language)
                composer.updateRememberedValue(value)
                cached = value
            }
            val onClick = cached as Function0<Unit>

            sourceInformationMarkerEnd(composer)
            // The last argument flags which parameters fall back to their defaults.
            FilterChip(
                selected = isSelected,
                onClick = onClick,
                label = rememberComposableLambda(-1011079613, true, LanguageChipContent(lang, isSelected), composer, 54),
                modifier = Modifier.testTag("lang_chip_" + lang.code),
                enabled = false,
                leadingIcon = null,
                trailingIcon = null,
                shape = null,
                colors = colors,
                elevation = null,
                border = null,
                interactionSource = null,
                composer,
                384,
                0,
                3824
            )

            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
