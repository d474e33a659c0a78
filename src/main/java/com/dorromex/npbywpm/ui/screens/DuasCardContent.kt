/*
 * Draws the contents of one daily dua card. It starts with a header row holding a label chip and
 * speak and share buttons, then shows the title, right-aligned Arabic text, italic
 * transliteration, quoted translation and a gold-tinted panel holding the body. The caller
 * supplies the dua, view model, context and two speech states. invoke reads both states during
 * composition, so the speak icon updates when they change. Button taps hand the dua to
 * toggleSpeech and shareDua.
 */
package com.dorromex.npbywpm.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.theme.KaabaGold

/**
 * Holds everything one card needs; the two State parameters are only read here, never written.
 */
internal class DuasCardContent(
    private val dua: DailyDua,
    private val model: MainViewModel,
    private val context: Context,
    private val isSpeakingState: State<Boolean>,
    private val currentSpeakingIdState: State<String?>
) {

    /**
     * Stacks the sections in a column padded by 18 dp. Spacers of 8, 10, 8, 6 and 10 dp separate
     * the header, title, Arabic, transliteration, translation and body panel.
     */
    @Composable
    fun invoke(it: ColumnScope) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween puts the label chip at the start of the full-width row and the button
            // pair at the end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Surface(shape = RoundedCornerShape(8.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
                    DuaLabelContent(dua)
                }
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                    // Only this card's dua counts as speaking
                    val isThisSpeaking = isSpeakingState.value && currentSpeakingIdState.value == dua.id
                    // For example, if speaking is true but the current id belongs to another dua,
                    // isThisSpeaking is false. This icon then shows the idle state, and a tap
                    // passes false to toggleSpeech.
                    IconButton(
                        onClick = { toggleSpeech(isThisSpeaking, model, dua) },
                        modifier = Modifier.size(32.dp)
                    ) {
                        SpeakIcon(isThisSpeaking)
                    }
                    // Shares through the Context captured when the card was constructed.
                    IconButton(
                        onClick = { shareDua(dua, context) },
                        modifier = Modifier.size(32.dp)
                    ) {
                        ShareIcon()
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
            Text(
                text = dua.title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(10.dp))
            // fillMaxWidth gives TextAlign.End the full card width to align against; without it
            // the text only takes its content width and stays at the start.
            Text(
                text = dua.arabic,
                style = MaterialTheme.typography.headlineSmall.copy(fontSize = 22.sp),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
                lineHeight = 34.sp,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = dua.transliteration,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline,
                fontStyle = FontStyle.Italic,
                lineHeight = 18.sp
            )
            Spacer(Modifier.height(6.dp))
            // The translation is shown wrapped in literal double quotes.
            Text(
                text = "\"${dua.translation}\"",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                lineHeight = 22.sp
            )
            Spacer(Modifier.height(10.dp))
            // Full-width panel tinted with KaabaGold at 12% opacity, holding the dua's body
            // section.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                color = KaabaGold.copy(alpha = 0.12f)
            ) {
                DuaBodyContent(dua)
            }
        }
    }
}
