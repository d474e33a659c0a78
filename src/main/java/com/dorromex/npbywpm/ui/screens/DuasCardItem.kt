/*
 * Draws one card for each index of a lazy list of duas. Each card gets a fixed shape, the surface
 * colour and an elevation. The body comes from DuasCardContent, which receives the dua, the view
 * model, the context and both speech-state holders. The holders are passed on as State objects, so
 * this method never reads their values; any reading of the speaking flag or current id happens in
 * the card content.
 */
package com.dorromex.npbywpm.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorromex.npbywpm.ui.MainViewModel

// Item content for the list of duas: one card per dua.
internal class DuasCardItem(
    private val items: List<DailyDua>,
    private val viewModel: MainViewModel,
    private val context: Context,
    private val isSpeaking: State<Boolean>,
    private val currentSpeakingId: State<String?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // The index must be within the bounds of items, or the lookup throws, so the list's
            // item count has to be items.size.
            val dua = items[index]
            // Inside Card's content lambda, this is the card's ColumnScope. Passing it to
            // DuasCardContent lets the body lay out as the card's column.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                content = { DuasCardContent(dua, viewModel, context, isSpeaking, currentSpeakingId).invoke(this) }
            )
        }
    }
}
