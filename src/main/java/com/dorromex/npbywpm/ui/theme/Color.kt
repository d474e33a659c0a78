/*
 * Defines fixed Compose colours as top-level values: matching light and dark sets for the primary,
 * secondary, tertiary, background, surface and outline roles, plus standalone accent colours. Each
 * literal is an ARGB Long whose leading 0xFF byte makes the colour fully opaque.
 */
package com.dorromex.npbywpm.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each base colour is followed by its On counterpart and a Container and OnContainer pair, and the
 * gold and teal groups repeat this pattern.
 */
val EmeraldPrimaryLight = Color(0xFF0F5A47)
val EmeraldOnPrimaryLight = Color(0xFFFFFFFF)
val EmeraldPrimaryContainerLight = Color(0xFFC7EBDD)
val EmeraldOnPrimaryContainerLight = Color(0xFF032018)

val GoldSecondaryLight = Color(0xFF996B00)
val GoldOnSecondaryLight = Color(0xFFFFFFFF)
val GoldSecondaryContainerLight = Color(0xFFFFDF9E)
val GoldOnSecondaryContainerLight = Color(0xFF2C1C00)

val TealTertiaryLight = Color(0xFF2B6B67)
val TealOnTertiaryLight = Color(0xFFFFFFFF)
val TealTertiaryContainerLight = Color(0xFFB1EDE8)
val TealOnTertiaryContainerLight = Color(0xFF00201E)

val BackgroundLight = Color(0xFFF7FAF8)
val OnBackgroundLight = Color(0xFF181D1A)
val SurfaceLight = Color(0xFFFFFFFF)
val OnSurfaceLight = Color(0xFF181D1A)
val SurfaceVariantLight = Color(0xFFDCEDE5)
val OnSurfaceVariantLight = Color(0xFF3F4E46)
val OutlineLight = Color(0xFF6F7E76)

val EmeraldPrimaryDark = Color(0xFF55D8AC)
val EmeraldOnPrimaryDark = Color(0xFF00382A)
/**
 * The dark primary container reuses the light primary value, and its On colour reuses the light
 * primary container value.
 */
val EmeraldPrimaryContainerDark = Color(0xFF0F5A47)
val EmeraldOnPrimaryContainerDark = Color(0xFFC7EBDD)

val GoldSecondaryDark = Color(0xFFFFBA38)
val GoldOnSecondaryDark = Color(0xFF432C00)
val GoldSecondaryContainerDark = Color(0xFF634200)
val GoldOnSecondaryContainerDark = Color(0xFFFFDF9E)

val TealTertiaryDark = Color(0xFF95D1CC)
val TealOnTertiaryDark = Color(0xFF003734)
val TealTertiaryContainerDark = Color(0xFF1B524E)
val TealOnTertiaryContainerDark = Color(0xFFB1EDE8)

val BackgroundDark = Color(0xFF0C1613)
val OnBackgroundDark = Color(0xFFE0E5E1)
val SurfaceDark = Color(0xFF12211C)
val OnSurfaceDark = Color(0xFFE0E5E1)
val SurfaceVariantDark = Color(0xFF1E352D)
val OnSurfaceVariantDark = Color(0xFFBFCAC2)
val OutlineDark = Color(0xFF89958D)

/**
 * These accent colours have a single value, with no Light or Dark counterpart.
 */
val KaabaGold = Color(0xFFECC54B)
val KaabaBlack = Color(0xFF1E1E1E)
val QiblaGreen = Color(0xFF10B981)

val FajrBlue = Color(0xFF38BDF8)
val DhuhrSun = Color(0xFFF59E0B)
val AsrOrange = Color(0xFFFB923C)
val MaghribSunset = Color(0xFFF43F5E)
val IshaNight = Color(0xFF818CF8)
