/*
 * Walks through the wudu steps one card at a time, then shows fixed reference cards. The only
 * state is stepIndex, remembered locally and not saved, which picks the step from wuduSteps.
 * Previous and Next move it by one and are disabled at either end, which is what keeps the list
 * lookup in range. WuduStepCard draws one step, and the two row helpers at the end lay out single
 * lines of the reference cards.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Wudu guide: one step at a time with Previous and Next, then the pillars and nullifiers cards.
 */
@Composable
fun WuduGuide() {
    val stepIndex = remember { mutableIntStateOf(0) }
    // Indexes the list directly; the enabled flags on the two buttons are the only guard keeping
    // stepIndex between 0 and lastIndex.
    val step = wuduSteps[stepIndex.intValue]
    val lastIndex = wuduSteps.lastIndex

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Column {
                // The heading uses the step's own stepNumber while the progress bar uses the
                // index, so the two agree only if steps are numbered from 1 in list order.
                Text(
                    text = "Step ${step.stepNumber} of ${wuduSteps.size}",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(6.dp))
                // Progress is (index + 1) / size: index 0 of 8 steps shows 0.125 and the last step
                // shows 1.0. The lambda form reads the state when the bar is drawn.
                LinearProgressIndicator(
                    progress = { (stepIndex.intValue + 1f) / wuduSteps.size },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
        item { WuduStepCard(step) }
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Disabled on the first step, so the decrement never takes the index below 0.
                OutlinedButton(
                    onClick = { stepIndex.intValue -= 1 },
                    enabled = stepIndex.intValue > 0,
                    content = WuduGuideSlots.PreviousButtonContent
                )
                // Disabled on the last step, so the increment never runs past lastIndex.
                Button(
                    onClick = { stepIndex.intValue += 1 },
                    enabled = stepIndex.intValue < lastIndex
                ) {
                    Text(text = "Next")
                    Spacer(Modifier.width(6.dp))
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
        }
        // The reference cards follow the navigation row as their own lazy items and stay the same
        // whatever step is shown.
        item(content = WuduGuideSlots.FardhPillarsCard)
        item(content = WuduGuideSlots.NullifiersCard)
    }
}

/**
 * Lays out one step: emoji and titles with a Fardh or Sunnah badge, then repetitions, instruction
 * and detail, an optional supplication block and the mistake to avoid.
 */
@Composable
private fun WuduStepCard(step: WuduStep) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = step.iconEmoji, fontSize = 32.sp)
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = step.titleEnglish,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = step.titleArabic,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                // Fardh steps get the error container color so that obligatory steps stand out
                // from Sunnah ones.
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = if (step.isFardh) MaterialTheme.colorScheme.errorContainer
                    else MaterialTheme.colorScheme.secondaryContainer
                ) {
                    Text(
                        text = if (step.isFardh) "Fardh" else "Sunnah",
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Repeat: ${step.repetitions}",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.outline
            )
            Spacer(Modifier.height(10.dp))
            Text(text = step.instruction, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(8.dp))
            Text(
                text = step.detailedMethod,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The supplication block appears only when arabicSupplication is not null; the
            // transliteration and meaning inside it are each optional and shown independently.
            if (step.arabicSupplication != null) {
                Spacer(Modifier.height(12.dp))
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f)
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        // fillMaxWidth with TextAlign.End pushes the Arabic text to the end edge
                        // of the block.
                        Text(
                            text = step.arabicSupplication,
                            style = MaterialTheme.typography.titleLarge,
                            textAlign = TextAlign.End,
                            modifier = Modifier.fillMaxWidth()
                        )
                        step.transliteration?.let {
                            Spacer(Modifier.height(6.dp))
                            Text(text = it, style = MaterialTheme.typography.bodySmall, fontStyle = FontStyle.Italic)
                        }
                        step.supplicationMeaning?.let {
                            Spacer(Modifier.height(4.dp))
                            // The meaning is wrapped in quotation marks for display.
                            Text(text = "\"$it\"", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            Text(
                text = "⚠️ Avoid: ${step.mistakeToAvoid}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error
            )
        }
    }
}

// One numbered line of the Fardh pillars card.
@Composable
internal fun FardhPillarItem(number: String, text: String) {
    // Top alignment keeps the number badge level with the first line when the text wraps.
    Row(
        modifier = Modifier.padding(vertical = 4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The number is drawn centered in a fixed 22dp circle at 12sp.
        Box(
            modifier = Modifier
                .size(22.dp)
                .background(MaterialTheme.colorScheme.primary, CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = number,
                color = MaterialTheme.colorScheme.onPrimary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.width(10.dp))
        Text(text = text, style = MaterialTheme.typography.bodyMedium)
    }
}

// One bulleted line of the nullifiers card.
@Composable
internal fun NullifierItem(text: String) {
    // Top alignment keeps the bullet beside the first line of wrapped text.
    Row(
        modifier = Modifier.padding(vertical = 3.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(text = "•", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(8.dp))
        Text(text = text, style = MaterialTheme.typography.bodyMedium)
    }
}
