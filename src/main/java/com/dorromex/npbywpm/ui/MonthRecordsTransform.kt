/*
 * Maps a month key to that month's prayer records by passing everything the repository's month
 * query emits on to the collector.
 */
package com.dorromex.npbywpm.ui

import com.dorromex.npbywpm.data.model.PrayerRecord
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class MonthRecordsTransform(
    private val viewModel: MainViewModel
) : suspend (FlowCollector<List<PrayerRecord>>, String) -> Unit {
    override suspend fun invoke(collector: FlowCollector<List<PrayerRecord>>, month: String) {
        collector.emitAll(viewModel.repository.getRecordsForMonth(month))
    }
}
