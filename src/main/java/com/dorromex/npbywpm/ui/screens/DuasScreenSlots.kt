/*
 * Supplies a copy icon as a parameterless composable value, drawn at 18dp in the theme's outline
 * color, for screens that take icon slots.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@JvmField
val DuasCopyIcon: @Composable () -> Unit = {
    IconCopy(modifier = Modifier.size(18.0.dp))
}

@Composable
private inline fun IconCopy(modifier: Modifier) {
    Icon(
        imageVector = Icons.Default.ContentCopy,
        contentDescription = "Copy",
        modifier = modifier,
        tint = MaterialTheme.colorScheme.outline
    )
}
