/*
 * Shows the built-in dailyDuas list filtered by a category picked from a chip row, and holds the
 * helpers that read a dua aloud, share it and copy it. DuasScreen keeps the chosen category in
 * remembered state; a new choice recomputes the filtered list, and both lazy lists draw their rows
 * through CategoryChipItem and DuasCardItem, which receive the state they need. Speech status
 * comes from the view model's isSpeaking and currentSpeakingId flows, and toggleSpeech sends start
 * and stop back to it. shareDua and copyDua both build their text with duaText, so shared and
 * copied text always match.
 */
package com.dorromex.npbywpm.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorromex.npbywpm.ui.MainViewModel

/**
 * Label of the first chip and the starting selection; the filter compares it with each dua's
 * category by plain string equality.
 */
private const val ALL_CATEGORIES = "All"

/**
 * Daily duas: a row of category chips over the cards of the chosen category ("All" shows every
 * dua).
 */
@Composable
fun DuasScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    // Kept as State holders rather than read with by, so DuasScreen itself reads neither value;
    // DuasCardItem gets the holders.
    val isSpeaking = viewModel.isSpeaking.collectAsState()
    val currentSpeakingId = viewModel.currentSpeakingId.collectAsState()
    // Plain remember, not rememberSaveable, so the choice returns to "All" whenever the screen
    // leaves composition or the activity is recreated.
    val selectedCategory = remember { mutableStateOf(ALL_CATEGORIES) }
    // "All" comes first, then each category once in order of first appearance: with dailyDuas that
    // gives All, Food, Sleep, Travel, Quranic. No dua may use the category "All", since it would
    // repeat the first chip and lazy list keys must be unique.
    val categories = remember { listOf(ALL_CATEGORIES) + dailyDuas.map { it.category }.distinct() }
    val category = selectedCategory.value
    // Refiltered only when the category changes; "All" reuses dailyDuas itself, and "Sleep", for
    // example, yields the two sleep duas in their list order.
    val duas = remember(category) {
        if (category == ALL_CATEGORIES) dailyDuas else dailyDuas.filter { it.category == category }
    }

    // The item classes are called through their own invoke: the compiler gives a class that
    // implements a composable function type no generic bridge, so it can't be handed over as the
    // function value itself.
    val chipItem = CategoryChipItem(categories, selectedCategory)
    val cardItem = DuasCardItem(duas, viewModel, context, isSpeaking, currentSpeakingId)

    Column(modifier = Modifier.fillMaxSize()) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each chip is keyed by its category string, which is unique because of the distinct()
            // above.
            items(
                count = categories.size,
                key = CategoryItemKey({ it }, categories),
                contentType = CategoryItemContentType(CategoryItemsNullContentType, categories)
            ) { index -> chipItem.invoke(this, index) }
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Rows are keyed by dua id, so a card keeps its item state when a filter change moves
            // it to another index.
            items(
                count = duas.size,
                key = DuasItemKey({ it.id }, duas),
                contentType = DuasItemContentType(DuasItemsNullContentType, duas)
            ) { index -> cardItem.invoke(this, index) }
        }
    }
}

@Composable
internal fun CategoryChipLabel(category: String) {
    Text(text = category)
}

// The category badge at the top of a card.
@Composable
internal fun DuaLabelContent(dua: DailyDua) {
    Text(
        text = dua.category,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        fontWeight = FontWeight.Bold
    )
}

// The panel under the translation: the virtue, then the reference with the copy button.
@Composable
internal fun DuaBodyContent(dua: DailyDua) {
    val context = LocalContext.current
    Column(modifier = Modifier.padding(12.dp)) {
        Text(
            text = dua.virtue,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface
        )
        Spacer(Modifier.height(6.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the reference all the width the 32dp button leaves, so a long
            // reference wraps instead of pushing the button off the row.
            Text(
                text = dua.reference,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.outline,
                fontStyle = FontStyle.Italic,
                modifier = Modifier.weight(1f)
            )
            IconButton(onClick = { copyDua(dua, context) }, modifier = Modifier.size(32.dp)) {
                DuasCopyIcon()
            }
        }
    }
}

@Composable
internal fun SpeakIcon(isSpeaking: Boolean) {
    // One flag picks both the icon and its description, so a screen reader hears "Stop" while
    // speech plays and "Read aloud" otherwise.
    Icon(
        imageVector = if (isSpeaking) Icons.Default.Stop else Icons.AutoMirrored.Filled.VolumeUp,
        contentDescription = if (isSpeaking) "Stop" else "Read aloud",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * Stops the dua that is playing, or reads this one aloud: the transliteration, then the
 * translation, in English.
 */
internal fun toggleSpeech(isSpeaking: Boolean, model: MainViewModel, dua: DailyDua) {
    // stopSpeaking takes no dua, so whatever is playing stops, whichever card was tapped.
    if (isSpeaking) {
        model.stopSpeaking()
    } else {
        // The two parts are joined with a period, for example "Bismillah. In the name of Allah.",
        // and spoken with the "en" language code.
        model.speakText(dua.id, "${dua.transliteration}. ${dua.translation}", "en")
    }
}

internal fun shareDua(dua: DailyDua, context: Context) {
    // The subject carries the title and the body the full duaText, so apps that ignore the subject
    // still get the title as the first line.
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, dua.title)
        putExtra(Intent.EXTRA_TEXT, duaText(dua))
    }
    // createChooser asks the system to show the app picker each time instead of going straight to
    // a default app.
    context.startActivity(Intent.createChooser(intent, "Share Dua"))
}

private fun copyDua(dua: DailyDua, context: Context) {
    // The clip label "Dua" only names the clip; the copied text is duaText, the same layout
    // sharing uses, and the toast confirms the copy.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("Dua", duaText(dua)))
    Toast.makeText(context, "Dua copied to clipboard", Toast.LENGTH_SHORT).show()
}

// Title, Arabic, transliteration, translation and reference, one to a line.
private fun duaText(dua: DailyDua): String =
    "${dua.title}\n${dua.arabic}\n${dua.transliteration}\n\"${dua.translation}\"\n[${dua.reference}]"
