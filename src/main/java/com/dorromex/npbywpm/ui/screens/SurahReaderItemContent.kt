/*
 * Renders one ayah of a surah as an AyahCard inside a lazy list item. Each call looks up the ayah
 * by index and checks the shared speaking and playback state to decide whether it is highlighted.
 * It then picks the translation and font size, and builds remembered speak and copy actions. The
 * state holders are read inside invoke, so each item recomposes when they change.
 */
package com.dorromex.npbywpm.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp
import com.dorromex.npbywpm.data.model.Ayah
import com.dorromex.npbywpm.data.model.Surah
import com.dorromex.npbywpm.ui.MainViewModel

internal class SurahReaderItemContent(
    private val items: List<Ayah>,
    private val selectedLanguage: String,
    private val viewModel: MainViewModel,
    private val context: Context,
    private val surah: Surah,
    private val currentSpeakingId: State<String?>,
    private val isPlayingAudio: MutableState<Boolean>,
    private val activeAyahIndex: MutableIntState,
    private val showTransliteration: MutableState<Boolean>,
    private val arabicFontSize: MutableFloatState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items. Ayah numbers are compared below as 1-based against the
        // 0-based activeAyahIndex, so ayah 3 matches index 2.
        val ayah = items[index]
        // Highlighted while this ayah is read aloud, or while it is the active ayah of audio playback
        val isAyahSpeaking = currentSpeakingId.value == "ayah_${ayah.number}" ||
            isPlayingAudio.value && (ayah.number - 1) == activeAyahIndex.intValue
        val translation = ayah.getTranslationFor(selectedLanguage)
        val showTransliterationValue = showTransliteration.value
        val fontSize = arabicFontSize.floatValue.sp
        // Keyed remember keeps the same action instance across recompositions until one of its
        // inputs changes.
        val playAction = remember(ayah, translation, viewModel, selectedLanguage) {
            SurahSpeakAction(ayah, translation, viewModel, selectedLanguage)
        }
        val copyAction = remember(context, ayah, translation, surah) {
            SurahCopyAction(context, ayah, translation, surah)
        }
        // The same highlight flag is passed to two separate AyahCard parameters.
        AyahCard(
            ayah,
            translation,
            showTransliterationValue,
            fontSize,
            isAyahSpeaking,
            isAyahSpeaking,
            playAction,
            copyAction
        )
    }
}
