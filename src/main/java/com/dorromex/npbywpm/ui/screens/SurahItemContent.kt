package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.dorromex.npbywpm.data.model.Surah

/**
 * Renders one SurahCatalogItem per list index, with a remembered click action.
 */
class SurahItemContent(
    private val items: List<Surah>,
    private val selectedLanguage: String,
    private val onSelectSurah: Function1<Surah, Unit>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Record which arguments changed since the last composition.
        var dirty = changed
        if (changed and 0x6 == 0) dirty = (if (composer.changed(scope)) 0x4 else 0x2) or dirty
        if (changed and 0x30 == 0) dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        // Skips this item only when neither scope nor index changed and the composer is skipping.
        if ((dirty and 0x93 == 0x92) && composer.skipping) composer.skipToGroupEnd() else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            val surah = items[index]
            // Must be paired with endReplaceGroup below on every pass that is not skipped.
            composer.startReplaceGroup(-417554449)
            sourceInformation(composer, "C*321@14078L24,318@13950L166:SurahsScreen.kt#i0ssrx")
            val language = selectedLanguage
            sourceInformationMarkerStart(composer, -1676033530, "CC(remember):SurahsScreen.kt#9igjgp")
            // The surah is compared by instance, so a new but equal Surah object still rebuilds
            // the action. selectedLanguage is not part of this check.
            val invalid = composer.changed(onSelectSurah) or composer.changedInstance(surah)
            var cached = composer.rememberedValue()
            if (invalid || cached == Composer.Empty) {
                val value = SurahSelectAction(onSelectSurah, surah)
                composer.updateRememberedValue(value)
                cached = value
            }
            val onClick = cached as Function0<Unit>

            sourceInformationMarkerEnd(composer)
            SurahCatalogItem(
                surah = surah,
                selectedLanguage = language,
                onClick = onClick,
                composer,
                0
            )

            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
