/*
 * Supplies the icon and label content for a home screen as parameterless composable values, each
 * usable wherever a composable slot is expected. Most values delegate to a private wrapper that
 * pins the icon, its accessibility label, size and tint, while MonthlyLabelRow and FixButtonText
 * build their row or text directly. FixButtonText alone carries a RowScope receiver, so it only
 * fits slots typed RowScope.() -> Unit.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Icons
@JvmField
val SettingsIcon: @Composable () -> Unit = {
    IconSettings()
}

// Trend row
@JvmField
val MonthlyLabelRow: @Composable () -> Unit = {
    Row(
        modifier = Modifier.padding(horizontal = 10.0.dp, vertical = 6.0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null contentDescription marks the icon as decorative, since the text beside it already
        // says what the row shows.
        Icon(
            imageVector = Icons.Default.TrendingUp,
            contentDescription = null,
            modifier = Modifier.size(15.0.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(modifier = Modifier.width(4.0.dp))
        // softWrap false with maxLines 1 keeps the label on one line; the row then measures 10 +
        // 15 + 4 + text width + 10, so 39dp plus the width of the text.
        Text(
            text = "Monthly",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            softWrap = false,
            maxLines = 1
        )
    }
}

// Group
@JvmField
val GroupIcon: @Composable () -> Unit = {
    IconGroup()
}

// Hadith card
@JvmField
val RandomizeHadithIcon: @Composable () -> Unit = {
    IconRefresh()
}

/**
 * Matches the 16dp size and outline tint of the hadith screen's share icon, but is drawn through
 * this file's own private wrapper.
 */
@JvmField
val ShareIcon: @Composable () -> Unit = {
    IconShare(modifier = Modifier.size(16.0.dp))
}

// Button label
@JvmField
val FixButtonText: @Composable RowScope.() -> Unit = {
    Text(
        text = "Fix",
        style = MaterialTheme.typography.labelMedium,
        color = Color.White,
        fontWeight = FontWeight.Bold
    )
}

// --- Miscellaneous Icon Wrappers ---

@Composable
private inline fun IconSettings() {
    // No modifier is passed, so the icon takes Icon's default 24dp size.
    Icon(
        imageVector = Icons.Default.Settings,
        contentDescription = "Settings",
        tint = MaterialTheme.colorScheme.onSurfaceVariant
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

@Composable
private inline fun IconGroup() {
    // No tint is given, so the icon takes the current content color from its surroundings rather
    // than a fixed scheme color.
    Icon(
        imageVector = Icons.Default.Group,
        contentDescription = null,
        modifier = Modifier.size(14.0.dp)
    )
}

@Composable
private inline fun IconRefresh() {
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "Randomize Hadith",
        modifier = Modifier.size(17.0.dp),
        tint = MaterialTheme.colorScheme.outline
    )
}
