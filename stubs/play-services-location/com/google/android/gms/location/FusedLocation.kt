// Stand-in for Google Play services' fused location provider, built in place of the
// play-services-location package: without the Play services app the real package never answers.
// This provider has no fix of its own and answers null, so the app's LocationManager fallback runs.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import com.google.android.gms.tasks.Task

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = FusedLocationProviderClient()
}

class FusedLocationProviderClient internal constructor() {
    val lastLocation: Task<Location?> get() = Task(null)

    fun getCurrentLocation(priority: Int, cancellationToken: Any?): Task<Location?> = Task(null)
}

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
}
