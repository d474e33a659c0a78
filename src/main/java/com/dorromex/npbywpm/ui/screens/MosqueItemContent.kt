/*
 * Renders one row of a lazy mosque list by taking the mosque at the given index and passing it to
 * MosqueListItemCard with callbacks for selecting, directions and dialing. Selection lives in a
 * MutableState shared with the caller, so a tap writes that mosque into it and rows reading it
 * recompose their highlight.
 */
package com.dorromex.npbywpm.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.dorromex.npbywpm.data.model.Mosque

class MosqueItemContent(
    private val items: List<Mosque>,
    private val context: Context,
    private val selectedMosqueDelegate: MutableState<Mosque?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index comes from the lazy list and must lie within items, or this throws.
        val mosque = items[index]
        val selectedMosque = selectedMosqueDelegate.value
        // Matching by id means any object with the same id counts as selected; a null selection
        // highlights no row.
        val isSelected = selectedMosque?.id == mosque.id
        // Keyed on mosque, so the same lambda instance is reused across recompositions until the
        // row's mosque changes.
        val onSelect = remember(mosque) { { selectedMosqueDelegate.value = mosque } }
        val onDirections = remember(context, mosque) {
            { openGoogleMapsDirections(context, mosque.latitude, mosque.longitude, mosque.name) }
        }
        val onCall = remember(context) {
            {
                    // Opens the dialer with the number filled in rather than placing the call; for
                    // example, phone "123" becomes the URI tel:123.
                    phone: String ->
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                    context.startActivity(intent)
                }
        }
        MosqueListItemCard(
            mosque,
            isSelected,
            onSelect,
            onDirections,
            onCall,
        )
    }
}
