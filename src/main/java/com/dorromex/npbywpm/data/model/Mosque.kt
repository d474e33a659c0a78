/*
 * Plain value holder for one mosque's identity, location, facilities and phone.
 */
package com.dorromex.npbywpm.data.model

/**
 * Omitted facility flags default to true, and distance defaults to zero.
 */
data class Mosque(
    val id: String,
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
    val distanceMeters: Float = 0f,
    val hasWuduFacility: Boolean = true,
    val hasWomenSection: Boolean = true,
    val hasParking: Boolean = true,
    val allowsJumuah: Boolean = true,
    val phone: String? = null
)
