package com.dorromex.npbywpm.ui

import com.dorromex.npbywpm.data.repository.AppPreferences
import com.dorromex.npbywpm.data.repository.MosqueRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Each emitted preferences value publishes the nearby list immediately, then starts a live fetch
 * that may replace it later, unless a newer value comes first.
 */
internal class NearbyMosquesCollector(
    private val viewModel: MainViewModel,
    private val scope: CoroutineScope
) : FlowCollector<AppPreferences> {
    private var liveFetch: Job? = null

    override suspend fun emit(value: AppPreferences) {
        viewModel._nearbyMosques.value = MosqueRepository.getNearbyMosques(
            value.location.latitude, value.location.longitude,
            value.location.cityName, value.location.country
        )
        // Fetch live mosque data in the background and refresh the list once it arrives; a newer
        // value cancels the fetch for the older one, so it can't republish a stale list
        liveFetch?.cancel()
        liveFetch = scope.launch {
            val liveMosques = MosqueRepository.fetchLiveOsmMosques(
                value.location.latitude,
                value.location.longitude
            )
            // An empty live result leaves the list as published above; otherwise the list is
            // rebuilt from the repository, not from liveMosques directly.
            if (liveMosques.isNotEmpty()) {
                viewModel._nearbyMosques.value = MosqueRepository.getNearbyMosques(
                    value.location.latitude, value.location.longitude,
                    value.location.cityName, value.location.country
                )
            }
        }
    }
}
