/*
 * Supplies copy and share icons as parameterless composable values, both drawn at 16dp in the
 * theme's outline color; the private wrappers fix the icon, its label and tint, while callers
 * choose only the size.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@JvmField
val HadithCopyIcon: @Composable () -> Unit = {
    IconCopy(modifier = Modifier.size(16.0.dp))
}

/**
 * Uses the same 16dp size as HadithCopyIcon, so both icons render at matching dimensions.
 */
@JvmField
val HadithShareIcon: @Composable () -> Unit = {
    IconShare(modifier = Modifier.size(16.0.dp))
}

/**
 * Private top-level functions are visible only inside this file, so each screen file keeps its own
 * IconCopy and IconShare without a name clash.
 */
@Composable
private inline fun IconCopy(modifier: Modifier) {
    // The tint is read from the theme during composition, so it follows whichever light or dark
    // color scheme is active.
    Icon(
        imageVector = Icons.Default.ContentCopy,
        contentDescription = "Copy",
        modifier = modifier,
        tint = MaterialTheme.colorScheme.outline
    )
}

@Composable
private inline fun IconShare(modifier: Modifier) {
    Icon(
        imageVector = Icons.Default.Share,
        contentDescription = "Share",
        modifier = modifier,
        tint = MaterialTheme.colorScheme.outline
    )
}
