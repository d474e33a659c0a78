/*
 * Lists the salah rak'ah guide, with every entry of SalahRakatRepository.allSalahs shown as a card
 * that expands into its full breakdown. RakatGuideScreen holds a single piece of state, the name
 * of the expanded prayer, and hands it with the list and index to RakatGuideItemContent for each
 * lazy item. SalahRakatCard draws a header that is always visible; when isExpanded, it adds the
 * recitation, segment rows, virtue and reference. Tapping anywhere on the card calls onToggle.
 * RakatSegmentRow draws one segment in its classification's colour.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dorromex.npbywpm.data.model.RakatSegment
import com.dorromex.npbywpm.data.model.SalahRakatInfo
import com.dorromex.npbywpm.data.model.SalahRakatRepository

/**
 * Salah rak'ahs: one card per prayer; at most one card is expanded at a time ("" = none).
 */
@Composable
fun RakatGuideScreen() {
    // The prayerName values serve both as lazy keys and as the expanded marker, so they must be
    // unique; LazyColumn throws on a duplicate key.
    val salahs = SalahRakatRepository.allSalahs
    // Holds a prayerName instead of an index, so the open card stays tied to the same prayer even
    // if item positions change.
    val expandedPrayer = remember { mutableStateOf("") }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The state holder itself is passed to each item, so any item can read or replace the
        // single expanded name that all the items share.
        items(
            count = salahs.size,
            key = ItemKeyAt({ it.prayerName }, salahs),
            contentType = ItemContentTypeAt(NullItemKey, salahs)
        ) { index ->
            RakatGuideItemContent(salahs, index, expandedPrayer)
        }
    }
}

/**
 * A prayer's card: name, total and summary always; when expanded, the recitation, each segment
 * in the order prayed, the virtue and its reference.
 */
@Composable
internal fun SalahRakatCard(info: SalahRakatInfo, isExpanded: Boolean, onToggle: () -> Unit) {
    // animateContentSize animates the height change when the expanded part appears or disappears,
    // and clickable makes the whole card the toggle.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .animateContentSize()
            .clickable(onClick = onToggle),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "${info.prayerName}  ${info.arabicName}",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = info.summary,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The total rak'ah count sits to the right of the names, large and in the primary
                // colour.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = info.totalRakats.toString(),
                        style = MaterialTheme.typography.headlineSmall,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold
                    )
                    Text(text = "Rak'ahs", style = MaterialTheme.typography.labelSmall)
                }
                Spacer(Modifier.width(8.dp))
                // The icon's description tells accessibility services what the next tap will do.
                Icon(
                    imageVector = if (isExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                    contentDescription = if (isExpanded) "Collapse" else "Expand"
                )
            }
            Spacer(Modifier.height(6.dp))
            // Shown whether collapsed or expanded: the short recitation note and the Fardh count.
            Text(
                text = "${info.recitationShort} • ${info.fardhRakats} Fardh",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.outline
            )
            // Everything from here down is composed only for the expanded card.
            if (isExpanded) {
                Spacer(Modifier.height(10.dp))
                HorizontalDivider()
                Spacer(Modifier.height(10.dp))
                Text(
                    text = info.recitationStyle,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold
                )
                Text(text = info.recitationDetail, style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(10.dp))
                // Segments are drawn in list order, one row each.
                info.segments.forEach { RakatSegmentRow(it) }
                Spacer(Modifier.height(10.dp))
                // The virtue is wrapped in double quotes, with its reference below it in small
                // outline-coloured text.
                Text(
                    text = "\"${info.virtues}\"",
                    style = MaterialTheme.typography.bodySmall,
                    fontStyle = FontStyle.Italic
                )
                Text(
                    text = info.hadithRef,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline
                )
            }
        }
    }
}

@Composable
private fun RakatSegmentRow(segment: RakatSegment) {
    // The classification supplies the colour, both titles and the mandatory flag for the whole
    // row.
    val classification = segment.classification
    Row(modifier = Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .background(classification.color, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // The count sits in the circle in the surface colour, so it contrasts with the
            // classification colour behind it.
            Text(text = segment.count.toString(), fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.surface)
        }
        Spacer(Modifier.width(10.dp))
        Column {
            // The if expression is the right operand of +, so " • Mandatory" is appended only for
            // mandatory classifications and otherwise an empty string is added.
            Text(
                text = "${classification.title} (${classification.arabicTitle})" +
                    if (classification.isMandatory) " • Mandatory" else "",
                style = MaterialTheme.typography.labelLarge,
                color = classification.color,
                fontWeight = FontWeight.Bold
            )
            Text(text = segment.timing, style = MaterialTheme.typography.labelSmall)
            // Notes are optional, and an empty note adds no line.
            if (segment.note.isNotEmpty()) {
                Text(
                    text = segment.note,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
