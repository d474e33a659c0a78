/*
 * Defines the app's navigation tabs in declaration order, each with a display title, a Material
 * icon and a test tag for UI tests.
 */
package com.dorromex.npbywpm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.ui.graphics.vector.ImageVector

enum class AppNavTab(
    val title: String,
    val icon: ImageVector,
    val testTag: String,
) {
    PRAYERS("Prayers", Icons.Filled.AccessTime, "nav_tab_prayers"),
    /**
     * Titles need not match constant names: DASHBOARD shows "Progress" and QURAN shows "Sacred".
     */
    DASHBOARD("Progress", Icons.Filled.TrendingUp, "nav_tab_dashboard"),
    QIBLA("Qibla", Icons.Filled.Explore, "nav_tab_qibla"),
    MOSQUES("Mosques", Icons.Filled.Mosque, "nav_tab_mosques"),
    QURAN("Sacred", Icons.Filled.AutoStories, "nav_tab_quran")
}
