/*
 * Holds two reusable Row-scoped content lambdas for directions buttons, one for a selected mosque
 * and one for the nearest.
 */
package com.dorromex.npbywpm.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Button contents: directions icon followed by a bold "Go" label
internal object MosqueMapSlots {
    /**
     * As a RowScope extension it fits a Material3 Button content slot. The icon has no content
     * description because the Go text beside it labels the button.
     */
    internal val SelectedGoButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Directions, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("Go", fontWeight = FontWeight.Bold)
    }

    /**
     * Same content as SelectedGoButtonContent, but a separate lambda, so editing one leaves the
     * other unchanged.
     */
    internal val NearestGoButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Directions, null, Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("Go", fontWeight = FontWeight.Bold)
    }
}
