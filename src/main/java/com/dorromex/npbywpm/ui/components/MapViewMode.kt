package com.dorromex.npbywpm.ui.components

/**
 * Supported map view modes.
 */
enum class MapViewMode {
    STREET,
    SATELLITE,
    /**
     * The WebView start-up passes only "satellite" or "street", so RADAR opens as street.
     */
    RADAR
}
