package com.dorromex.npbywpm.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class MainViewModelSpecialInlinedFlatMapLatestClosure(
    private val viewModel: MainViewModel
) : suspend FlowCollector<Map<String, SalahRecord>>.(String) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Map<String, SalahRecord>>, month: String) {
        // Emits every record map the repository flow produces for the given month until the
        // collector is cancelled.
        collector.emitAll(viewModel.repository.getRecordsForMonth(month))
    }
}
