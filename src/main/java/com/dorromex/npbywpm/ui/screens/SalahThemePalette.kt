/*
 * Groups four colours for one salah theme, compared field by field.
 */
package com.dorromex.npbywpm.ui.screens

import androidx.compose.ui.graphics.Color

internal data class SalahThemePalette(
    val bgTop: Color,
    val bgMid: Color,
    val accentColor: Color,
    val cardBg: Color
)
