/*
 * Looks up a city and country name for a latitude/longitude pair with the platform Geocoder,
 * falling back to fixed labels, then passes the result to the view model on the main thread.
 */
package com.dorromex.npbywpm.ui

import android.content.Context
import android.location.Geocoder
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DetectedLocationGeocoder(
    private val context: Context,
    private val lat: Double,
    private val lng: Double,
    private val viewModel: MainViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // These defaults survive when no geocoder is present, when no address comes back, or when
        // the lookup throws.
        var city = "Current Location"
        var country = "GPS"
        try {
            if (Geocoder.isPresent()) {
                val geocoder = Geocoder(context, Locale.getDefault())
                val addresses = geocoder.getFromLocation(lat, lng, 1)
                if (!addresses.isNullOrEmpty()) {
                    val address = addresses[0]
                    // Takes the most specific area name available; for example, a null locality
                    // falls through to subAdminArea.
                    city = address.locality ?: address.subAdminArea ?: address.adminArea ?: "My Location"
                    country = address.countryName ?: "GPS"
                }
            }
        } catch (_: Exception) {
        }
        withContext(Dispatchers.Main) {
            viewModel.updateLocation(city, country, lat, lng, true)
        }
    }
}
