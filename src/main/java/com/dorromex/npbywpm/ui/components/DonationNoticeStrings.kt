package com.dorromex.npbywpm.ui.components

/**
 * Holds the localized text for the donation notice, one field per label, card or button shown.
 */
data class DonationNoticeStrings(
    val badge: String,
    val title: String,
    val subtitle: String,
    val coreNotice: String,
    val shelterCardTitle: String,
    val shelterCardDesc: String,
    val educationCardTitle: String,
    val educationCardDesc: String,
    val hadithQuote: String,
    val hadithRef: String,
    val ctaJoin: String,
    val ctaDismissToday: String,
    val ctaMaybeLater: String
)
