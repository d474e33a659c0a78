/*
 * Lists the view model's hadiths under a language chip row, each card showing its text for the
 * chosen language code with copy and share buttons. The code is read from userPreferences, and a
 * chip calls viewModel.updateLanguage, so the new preference flows back and every card recomposes
 * in the new language. Copy, share and the home screen's share all build their text with
 * hadithText, so the three give the same layout.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dorromex.npbywpm.data.model.Hadith
import com.dorromex.npbywpm.ui.MainViewModel

/**
 * The hadith collection in the chosen language (English where a hadith has no translation in it),
 * each with its topic, narrator and reference, and copy and share.
 */
@Composable
fun HadithScreen(viewModel: MainViewModel) {
    val context = LocalContext.current
    // Read with by, so any preference change, not only the language, recomposes the whole screen.
    val prefs by viewModel.userPreferences.collectAsState()
    val langCode = prefs.selectedLanguageCode

    Column(modifier = Modifier.fillMaxSize()) {
        // The chips get the view model's update method directly; the screen keeps no language
        // state of its own.
        LanguageSelectorChipsRow(langCode, viewModel::updateLanguage)
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Keyed by hadith id, so ids must be unique: a lazy list rejects a repeated key. The
            // copy and share lambdas capture this composition's langCode, so they produce text in
            // the language on screen.
            items(viewModel.hadiths, key = { it.id }) { hadith ->
                HadithCard(
                    hadith = hadith,
                    langCode = langCode,
                    onCopy = {
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("Hadith", hadithText(hadith, langCode)))
                        Toast.makeText(context, "Hadith copied to clipboard", Toast.LENGTH_SHORT).show()
                    },
                    onShare = {
                        val send = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            // Only the text is set, with no subject line, unlike shareDua.
                            putExtra(Intent.EXTRA_TEXT, hadithText(hadith, langCode))
                        }
                        context.startActivity(Intent.createChooser(send, "Share Hadith"))
                    }
                )
            }
        }
    }
}

// The Arabic, the translation, then the narrator with the book reference.
internal fun hadithText(hadith: Hadith, langCode: String): String =
    "${hadith.arabic}\n\n${hadith.getTranslationFor(langCode)}\n\n— ${hadith.narrator} (${hadith.bookReference})"

@Composable
private fun HadithCard(hadith: Hadith, langCode: String, onCopy: () -> Unit, onShare: () -> Unit) {
    // The test tags carry the hadith id so a test can find one card and its own buttons.
    Card(modifier = Modifier.fillMaxWidth().testTag("hadith_card_${hadith.id}")) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = hadith.getTopicFor(langCode),
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
                // The weighted spacer takes the free width, pushing both buttons to the right end
                // of the row.
                Spacer(modifier = Modifier.weight(1f))
                IconButton(onClick = onCopy, modifier = Modifier.testTag("hadith_copy_${hadith.id}"), content = HadithCopyIcon)
                IconButton(onClick = onShare, modifier = Modifier.testTag("hadith_share_${hadith.id}"), content = HadithShareIcon)
            }
            // fillMaxWidth gives End alignment the whole card width to align against.
            Text(
                text = hadith.arabic,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.End,
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
            )
            Text(text = hadith.getTranslationFor(langCode), style = MaterialTheme.typography.bodyMedium)
            // The narrator line begins with a dash; the book reference goes on its own line below,
            // in the outline color.
            Text(
                text = "— ${hadith.narrator}",
                style = MaterialTheme.typography.labelMedium,
                fontStyle = FontStyle.Italic,
                modifier = Modifier.padding(top = 8.dp)
            )
            Text(
                text = hadith.bookReference,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.outline
            )
        }
    }
}
