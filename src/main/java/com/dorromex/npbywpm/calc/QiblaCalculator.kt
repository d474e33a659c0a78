package com.dorromex.npbywpm.calc

import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Qibla bearing (degrees [0,360)) and distance to the Kaaba, on a spherical Earth.
 */
object QiblaCalculator {
    /** Coordinates of the Kaaba */
    const val KAABA_LATITUDE = 21.4224779
    const val KAABA_LONGITUDE = 39.8261818

    private fun d2r(deg: Double): Double = deg * PI / 180.0
    private fun r2d(rad: Double): Double = rad * 180.0 / PI

    fun calculateQiblaBearing(latitude: Double, longitude: Double): Double {
        val lat1 = d2r(latitude)
        val lat2 = d2r(KAABA_LATITUDE)
        // Longitude difference from here to the Kaaba; a positive value means the Kaaba lies to
        // the east.
        val deltaLon = d2r(KAABA_LONGITUDE - longitude)

        val x = sin(deltaLon) * cos(lat2)
        val y = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(deltaLon)

        // atan2(x, y) measures clockwise from north; values in (-180, 0] wrap to [180, 360).
        val bearingRad = atan2(x, y)
        var bearingDeg = r2d(bearingRad)
        if (bearingDeg < 0) bearingDeg += 360.0
        return bearingDeg
    }

    /**
     * Approx. great-circle distance (km) to the Kaaba from the given lat/lon (mean Earth radius).
     */
    fun calculateDistanceToKaabaKm(latitude: Double, longitude: Double): Double {
        val radiusKm = 6371.0
        val dLat = d2r(KAABA_LATITUDE - latitude)
        val dLon = d2r(KAABA_LONGITUDE - longitude)
        val a = sin(dLat / 2.0) * sin(dLat / 2.0) +
            cos(d2r(latitude)) * cos(d2r(KAABA_LATITUDE)) * sin(dLon / 2.0) * sin(dLon / 2.0)
        // Haversine form, which stays accurate for short distances where the cosine law loses
        // precision.
        val c = 2.0 * atan2(sqrt(a), sqrt(1.0 - a))
        return radiusKm * c
    }

    /** 16-point compass label for [bearing] in degrees. */
    fun getCompassDirectionText(bearing: Double): String {
        val directions = arrayOf("N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW")
        // The 11.25 offset centres each 22.5 degree sector on its label, so 350 to 11.25 reads N.
        // A negative bearing below -11.25 gives a negative index and throws.
        val index = ((bearing + 11.25) % 360.0 / 22.5).toInt()
        return directions[index]
    }
}
