package com.dorromex.npbywpm.data.repository

// Mosque Prayer Schedule Data Class
data class MosquePrayerSchedule(
    val fajrAdhan: String = "04:25 AM",
    val fajrSalah: String = "04:55 AM",
    val dhuhrAdhan: String = "12:30 PM",
    val dhuhrSalah: String = "01:00 PM",
    val asrAdhan: String = "03:45 PM",
    val asrSalah: String = "04:00 PM",
    val maghribAdhan: String = "05:24 PM",
    val maghribSalah: String = "05:24 PM",
    val ishaAdhan: String = "07:15 PM",
    val ishaSalah: String = "07:45 PM",
    val jumahAdhan: String = "12:00 PM",
    val jumahSalah: String = "12:30 PM"
)
