/*
 * Renders the Quran section: a row of language chips above either the surah catalog or the reader
 * for one surah, chosen by whether MainViewModel's selectedSurah is null. Tapping a catalog card
 * passes its surah to selectSurah, and the reader's back button passes null, which swaps the two
 * views. SurahReader keeps its own playback state and runs a LaunchedEffect that reads ayahs one
 * after another, waiting on viewModel.isSpeaking between them. Each lazy list gets its item
 * content from a lambda built once per composition, and its keys from surah numbers, language
 * codes or ayah numbers.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.dorromex.npbywpm.data.model.Ayah
import com.dorromex.npbywpm.data.model.Surah
import com.dorromex.npbywpm.data.model.SupportedLanguage
import com.dorromex.npbywpm.ui.MainViewModel
import kotlinx.coroutines.flow.first

/**
 * The Quran section: language chips over the surah catalog, or over the reader of the selected
 * surah.
 */
@Composable
fun QuranScreen(viewModel: MainViewModel) {
    // The language code comes from preferences, so a call to updateLanguage from the chips
    // recomposes both the catalog and the reader with the new code.
    val prefs by viewModel.userPreferences.collectAsState()
    val selectedSurah by viewModel.selectedSurah.collectAsState()
    val selectedLanguage = prefs.selectedLanguageCode

    Column(modifier = Modifier.fillMaxSize()) {
        LanguageSelectorChipsRow(selectedLanguage, viewModel::updateLanguage)
        // Copied to a local val because a delegated State property cannot be smart-cast; the null
        // check then makes surah non-null in the else branch.
        val surah = selectedSurah
        if (surah == null) {
            val surahs = viewModel.surahs
            // The item lambda below only forwards its LazyItemScope and index to this content.
            val surahItem = SurahItemContent(surahs, selectedLanguage, viewModel::selectSurah)
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keys come from each surah's number, so numbers must be unique in the list,
                // because LazyColumn rejects duplicate keys at runtime.
                items(
                    count = surahs.size,
                    key = SurahItemKeyLookup({ it.number }, surahs),
                    contentType = SurahItemContentTypeLookup(SurahItemNoKey, surahs),
                    itemContent = { index -> surahItem(this, index) }
                )
            }
        } else {
            SurahReader(surah, selectedLanguage, viewModel)
        }
    }
}

/**
 * One chip per SupportedLanguage; choosing one hands its code to onSelectLanguage.
 */
@Composable
internal fun LanguageSelectorChipsRow(selectedLanguageCode: String, onSelectLanguage: (String) -> Unit) {
    // values() builds a new array on each call, so it is remembered to keep one array across
    // recompositions.
    val languages = remember { SupportedLanguage.values() }
    val languageItem = LanguageItemContent(languages, selectedLanguageCode, onSelectLanguage)
    LazyRow(
        modifier = Modifier.fillMaxWidth().testTag("language_chips"),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Chips are keyed by language code, so each SupportedLanguage needs a distinct code.
        items(
            count = languages.size,
            key = LanguageItemKeyLookup({ it.code }, languages),
            contentType = LanguageItemContentTypeLookup(LanguageItemNoKey, languages),
            itemContent = { index -> languageItem(this, index) }
        )
    }
}

/**
 * A clickable catalog card showing a number badge, the English name, the meaning in
 * selectedLanguage with the ayah count, and the Arabic name at the row's end.
 */
@Composable
internal fun SurahCatalogItem(surah: Surah, selectedLanguage: String, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().testTag("surah_item_${surah.number}")
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "${surah.number}",
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // The weighted column takes the space left over by the badge and the Arabic name, so
            // long English names wrap here instead of pushing the Arabic off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = surah.nameEnglish, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(
                    text = "${surah.getMeaningFor(selectedLanguage)} • ${surah.ayahs.size} Ayahs",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Text(
                text = surah.nameArabic,
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.primary
            )
        }
    }
}

/**
 * The selected surah ayah by ayah, with the transliteration switch, the Arabic font size and
 * reading of the whole surah.
 */
@Composable
private fun SurahReader(surah: Surah, selectedLanguage: String, viewModel: MainViewModel) {
    // isPlayingAudio and activeAyahIndex are keyed on surah, so showing a different surah turns
    // playback off and rewinds to index 0. The transliteration switch and font size keep their
    // values while the reader stays composed.
    val context = LocalContext.current
    val currentSpeakingId = viewModel.currentSpeakingId.collectAsState()
    val isPlayingAudio = remember(surah) { mutableStateOf(false) }
    val activeAyahIndex = remember(surah) { mutableIntStateOf(0) }
    val showTransliteration = remember { mutableStateOf(true) }
    val arabicFontSize = remember { mutableFloatStateOf(28f) }
    val ayahs = surah.ayahs

    // Reads the surah from the active ayah to the end, each ayah once the one before has been read.
    LaunchedEffect(isPlayingAudio.value, surah, selectedLanguage) {
        // The effect restarts whenever the playback flag, surah or language changes. When playback
        // is off it ends here, which is how Stop and the end of the surah halt the loop once the
        // previous run is cancelled.
        if (!isPlayingAudio.value) return@LaunchedEffect
        while (activeAyahIndex.intValue < ayahs.size) {
            val ayah = ayahs[activeAyahIndex.intValue]
            // Builds the speak action for the active ayah, with its translation in
            // selectedLanguage, and runs it at once.
            SurahSpeakAction(ayah, ayah.getTranslationFor(selectedLanguage), viewModel, selectedLanguage).invoke()
            // Suspends until isSpeaking emits false, so the next ayah waits for this one; a key
            // change cancels this wait too.
            viewModel.isSpeaking.first { !it }
            // The index is advanced only after the ayah finishes, so a restart caused by a
            // language change resumes at the same ayah. With 7 ayahs, the loop reads indexes 0 to
            // 6 and exits at 7.
            activeAyahIndex.intValue++
        }
        // Reaching the end turns playback off and rewinds to ayah 0. Changing isPlayingAudio
        // relaunches the effect, which then returns at once.
        isPlayingAudio.value = false
        activeAyahIndex.intValue = 0
    }

    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Stops any speech first; clearing the selection then sends QuranScreen back to the
            // catalog and removes this reader along with its playback state.
            IconButton(
                onClick = {
                    viewModel.stopSpeaking()
                    viewModel.selectSurah(null)
                },
                modifier = Modifier.testTag("reader_back")
            ) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(text = surah.nameEnglish, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(
                    text = "${surah.getMeaningFor(selectedLanguage)} • ${ayahs.size} Ayahs",
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Text(text = surah.nameArabic, style = MaterialTheme.typography.titleLarge)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "Transliteration", style = MaterialTheme.typography.bodyMedium)
            Spacer(modifier = Modifier.width(8.dp))
            Switch(
                checked = showTransliteration.value,
                onCheckedChange = { showTransliteration.value = it },
                modifier = Modifier.testTag("transliteration_switch")
            )
            Spacer(modifier = Modifier.weight(1f))
            // Stop turns playback off, rewinds to ayah 0 and stops speech, and the key change
            // cancels the running loop. Play only sets the flag, and the effect then starts from
            // the current activeAyahIndex.
            FilledTonalButton(
                onClick = {
                    if (isPlayingAudio.value) {
                        isPlayingAudio.value = false
                        activeAyahIndex.intValue = 0
                        viewModel.stopSpeaking()
                    } else {
                        isPlayingAudio.value = true
                    }
                },
                modifier = Modifier.testTag("play_surah")
            ) {
                // The icon and label both follow isPlayingAudio; the icon has no description
                // because the label already names the action.
                Icon(
                    imageVector = if (isPlayingAudio.value) Icons.Default.Stop else Icons.Default.PlayArrow,
                    contentDescription = null
                )
                Text(text = if (isPlayingAudio.value) "Stop" else "Play All")
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "Arabic size", style = MaterialTheme.typography.bodyMedium)
            Spacer(modifier = Modifier.width(8.dp))
            // The value starts at 28 and is kept within 20 to 44. It is only stored here, and the
            // items read it through the state holder passed below.
            Slider(
                value = arabicFontSize.floatValue,
                onValueChange = { arabicFontSize.floatValue = it },
                valueRange = 20f..44f,
                modifier = Modifier.weight(1f).testTag("arabic_font_size")
            )
        }
        // State holders are passed instead of their values, so the items can read the latest
        // playback and display settings whenever they compose.
        val readerItem = SurahReaderItemContent(
            ayahs, selectedLanguage, viewModel, context, surah, currentSpeakingId,
            isPlayingAudio, activeAyahIndex, showTransliteration, arabicFontSize
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Ayahs are keyed by number, so numbers must be unique within a surah.
            items(
                count = ayahs.size,
                key = ReaderItemKeyLookup({ it.number }, ayahs),
                contentType = ReaderItemContentTypeLookup(ReaderItemNoKey, ayahs),
                itemContent = { index -> readerItem(this, index) }
            )
        }
    }
}

/**
 * One ayah: Arabic at arabicFontSize, the transliteration when shown, then the translation.
 * The card is highlighted while the ayah is being read.
 */
@Composable
internal fun AyahCard(
    ayah: Ayah,
    translation: String,
    showTransliteration: Boolean,
    arabicFontSize: TextUnit,
    isHighlighted: Boolean,
    isSpeaking: Boolean,
    onPlay: () -> Unit,
    onCopy: () -> Unit
) {
    // A highlighted card takes primaryContainer and any other card takes surfaceVariant;
    // isSpeaking separately swaps the play icon for a speaker icon.
    Card(
        modifier = Modifier.fillMaxWidth().testTag("ayah_card_${ayah.number}"),
        colors = CardDefaults.cardColors(
            containerColor = if (isHighlighted) MaterialTheme.colorScheme.primaryContainer
            else MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .background(MaterialTheme.colorScheme.primary, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "${ayah.number}",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
                IconButton(onClick = onPlay, modifier = Modifier.testTag("ayah_play_${ayah.number}")) {
                    Icon(
                        imageVector = if (isSpeaking) Icons.AutoMirrored.Filled.VolumeUp else Icons.Default.PlayArrow,
                        contentDescription = "Read aloud",
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
                IconButton(onClick = onCopy, modifier = Modifier.testTag("ayah_copy_${ayah.number}")) {
                    Icon(
                        imageVector = Icons.Default.ContentCopy,
                        contentDescription = "Copy",
                        tint = MaterialTheme.colorScheme.outline
                    )
                }
            }
            // Line height scales with the chosen size, so 28 gives 44.8. End alignment places the
            // Arabic at the right edge in a left-to-right layout.
            Text(
                text = ayah.arabic,
                fontSize = arabicFontSize,
                lineHeight = arabicFontSize * 1.6f,
                textAlign = TextAlign.End,
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
            )
            // With the switch off, the transliteration is left out entirely and the card gets
            // shorter.
            if (showTransliteration) {
                Text(
                    text = ayah.transliteration,
                    style = MaterialTheme.typography.bodyMedium,
                    fontStyle = FontStyle.Italic,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            // The caller passes in the translation text already chosen for the language.
            Text(
                text = translation,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}
