/*
 * Builds the Progress tab from three flows of the view model: the selected month, that month's
 * records and all records. Whenever one of them changes, they are combined once into a
 * MonthlyStats value. That value flows down, unchanged, into three cards: a summary with a
 * percentage ring and counts, a Monday-first calendar grid of day cells, and five per-prayer
 * consistency bars. Month navigation only calls changeMonth or resetToCurrentMonth on the view
 * model. The screen then redraws from the updated flows and holds no month state of its own. Test
 * tags on the stat lines, day cells and bars give tests fixed handles.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorromex.npbywpm.data.model.PrayerType
import com.dorromex.npbywpm.ui.DaySummary
import com.dorromex.npbywpm.ui.MainViewModel
import com.dorromex.npbywpm.ui.MonthlyStats
import com.dorromex.npbywpm.ui.theme.AsrOrange
import com.dorromex.npbywpm.ui.theme.DhuhrSun
import com.dorromex.npbywpm.ui.theme.FajrBlue
import com.dorromex.npbywpm.ui.theme.IshaNight
import com.dorromex.npbywpm.ui.theme.KaabaGold
import com.dorromex.npbywpm.ui.theme.MaghribSunset

/**
 * The labels run Monday to Sunday, matching how leadingEmptyDays places day 1 in the grid.
 * Reordering them would misalign every date under the wrong weekday.
 */
private val WeekDayLabels = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")

/**
 * The Progress tab: the selected month's totals, its calendar and one consistency bar per prayer.
 */
@Composable
fun DashboardScreen(viewModel: MainViewModel) {
    val selectedYearMonth by viewModel.selectedYearMonth.collectAsState()
    val monthlyRecords by viewModel.monthlyRecords.collectAsState()
    val allRecords by viewModel.allRecords.collectAsState()
    // Keyed on all three inputs, so getMonthlyStats runs again only when the month or either
    // record list changes, not on every recomposition.
    val stats = remember(selectedYearMonth, monthlyRecords, allRecords) {
        viewModel.getMonthlyStats(selectedYearMonth, monthlyRecords, allRecords)
    }
    // todayDateString is yyyy-MM-dd, so its first seven characters name the current month.
    val isCurrentMonth = selectedYearMonth == viewModel.todayDateString.take(7)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The month is stepped by -1 or +1 on the view model, and the new title arrives
            // through the selectedYearMonth flow.
            IconButton(onClick = { viewModel.changeMonth(-1) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous month")
            }
            Text(
                text = stats.currentMonthName,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f).testTag("month_title"),
                textAlign = TextAlign.Center
            )
            IconButton(onClick = { viewModel.changeMonth(1) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next month")
            }
        }
        // The shortcut back appears only when another month is shown.
        if (!isCurrentMonth) {
            TextButton(
                onClick = { viewModel.resetToCurrentMonth() },
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) {
                Text("Back to This Month")
            }
        }

        // The cards are drawn in this order from the same stats value, so they always describe the
        // same month.
        SummaryCard(stats)
        CalendarCard(stats)
        ConsistencyCard(stats)
    }
}

@Composable
private fun SummaryCard(stats: MonthlyStats) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(contentAlignment = Alignment.Center, modifier = Modifier.size(88.dp)) {
                // The ring takes a 0–1 fraction: 73 becomes 0.73. Values outside 0–100 are clamped
                // for the ring, while the label beside it shows the raw number.
                CircularProgressIndicator(
                    progress = { (stats.completionPercentage / 100f).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxSize(),
                    strokeWidth = 8.dp
                )
                Text(
                    text = "${stats.completionPercentage}%",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.testTag("stat_percentage")
                )
            }
            Spacer(Modifier.width(16.dp))
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each line reads label, value, unit. For example, Completed 87 of 150 prayers.
                StatLine("Completed", "${stats.totalCompleted}", "of ${stats.totalObligatoryPrayers} prayers", "stat_completed")
                StatLine("In Congregation", "${stats.totalCongregation}", "prayers in jamaat", "stat_congregation")
                StatLine(
                    "Current Streak",
                    "${stats.currentStreakDays}",
                    if (stats.currentStreakDays == 1) "day" else "days",
                    "stat_streak"
                )
            }
        }
    }
}

@Composable
private fun StatLine(label: String, value: String, unit: String, tag: String) {
    // Merging the children makes a screen reader read label, value and unit as one item. The tag
    // lets tests find the whole line.
    Row(
        modifier = Modifier.testTag(tag).semantics(mergeDescendants = true) {},
        verticalAlignment = Alignment.Bottom
    ) {
        // A fixed 110dp label width lines the values up in one column across the three lines.
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            modifier = Modifier.width(110.dp)
        )
        Text(
            text = value,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onPrimaryContainer
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text = unit,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onPrimaryContainer
        )
    }
}

@Composable
private fun CalendarCard(stats: MonthlyStats) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                WeekDayLabels.forEach { label ->
                    Text(
                        text = label,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.outline,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            // leadingEmptyDays blank cells put day 1 under its weekday (Monday first).
            val cells: List<DaySummary?> = List(stats.leadingEmptyDays) { null } + stats.days
            // The blanks plus the days are cut into rows of seven. For example, 2 blanks and 31
            // days make 33 cells, so there are four full rows and a last row of five.
            cells.chunked(7).forEach { week ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    week.forEach { day ->
                        Box(modifier = Modifier.weight(1f).aspectRatio(1f)) {
                            if (day != null) DayCell(day)
                        }
                    }
                    // Pads a short last row with spacers so its cells keep the same width as full
                    // rows. In the 33-cell example, two spacers are added.
                    repeat(7 - week.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}

@Composable
private fun DayCell(day: DaySummary) {
    // Clamped to 0–5 so the alpha below stays between 0.25 and 1. For example, 1 done gives alpha
    // 0.4 and 5 gives 1.0.
    val done = day.completedCount.coerceIn(0, 5)
    val shape = RoundedCornerShape(8.dp)
    // The fill deepens with each completed prayer, so a full day shows the solid primary colour.
    val fill = if (done == 0) MaterialTheme.colorScheme.surfaceVariant
    else MaterialTheme.colorScheme.primary.copy(alpha = 0.25f + 0.75f * done / 5f)
    // From three prayers on, the fill reaches alpha 0.7 or more, and the text switches to the
    // on-primary colour so it stays readable.
    val textColor = if (done >= 3) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(shape)
            .background(fill)
            // Today is outlined in gold.
            .then(if (day.isCurrentDay) Modifier.border(2.dp, KaabaGold, shape) else Modifier)
            .testTag("day_${day.dayOfMonth}")
            .semantics(mergeDescendants = true) {},
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "${day.dayOfMonth}",
                fontSize = 12.sp,
                fontWeight = if (day.isCurrentDay) FontWeight.Bold else FontWeight.Normal,
                color = textColor
            )
            // The count label uses the raw completedCount, so it is hidden on empty days and can
            // differ from the clamped value used for the fill.
            if (day.completedCount > 0) {
                Text(text = "${day.completedCount}/5", fontSize = 9.sp, color = textColor)
            }
        }
        if (day.congregationCount > 0) {
            // A gold dot marks a day with at least one prayer in congregation.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(3.dp)
                    .size(5.dp)
                    .clip(CircleShape)
                    .background(KaabaGold)
            )
        }
    }
}

@Composable
private fun ConsistencyCard(stats: MonthlyStats) {
    // Every bar shares one denominator, the number of days in the stats, so the bars can be
    // compared directly.
    val totalDays = stats.days.size
    // The five prayers are listed in a fixed order, each paired with its count field and theme
    // colour. A new prayer would need its own entry here.
    val items = listOf(
        PrayerConsistencyItem(PrayerType.FAJR.displayName, PrayerType.FAJR.arabicName, stats.fajrCount, totalDays, FajrBlue),
        PrayerConsistencyItem(PrayerType.DHUHR.displayName, PrayerType.DHUHR.arabicName, stats.dhuhrCount, totalDays, DhuhrSun),
        PrayerConsistencyItem(PrayerType.ASR.displayName, PrayerType.ASR.arabicName, stats.asrCount, totalDays, AsrOrange),
        PrayerConsistencyItem(PrayerType.MAGHRIB.displayName, PrayerType.MAGHRIB.arabicName, stats.maghribCount, totalDays, MaghribSunset),
        PrayerConsistencyItem(PrayerType.ISHA.displayName, PrayerType.ISHA.arabicName, stats.ishaCount, totalDays, IshaNight)
    )
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                text = "Prayer Consistency",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            items.forEach { ConsistencyBar(it) }
        }
    }
}

@Composable
private fun ConsistencyBar(item: PrayerConsistencyItem) {
    // PrayerConsistencyItem does not bound its counts, so the fraction is guarded here.
    val fraction = if (item.totalDays > 0) (item.completedCount.toFloat() / item.totalDays).coerceIn(0f, 1f) else 0f
    // The tag is built from the display name, for example consistency_Fajr, so renaming a prayer
    // changes the tag tests look up.
    Column(modifier = Modifier.testTag("consistency_${item.name}").semantics(mergeDescendants = true) {}) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(text = item.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(8.dp))
            Text(text = item.arabicName, style = MaterialTheme.typography.bodyMedium, color = item.color)
            Spacer(Modifier.weight(1f))
            Text(
                text = "${item.completedCount}/${item.totalDays}",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.outline
            )
        }
        Spacer(Modifier.height(4.dp))
        // The track uses the same colour at 15% alpha, so each bar's unfilled part matches its
        // prayer's colour.
        LinearProgressIndicator(
            progress = { fraction },
            modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)),
            color = item.color,
            trackColor = item.color.copy(alpha = 0.15f)
        )
    }
}
