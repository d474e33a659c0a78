package com.dorromex.npbywpm.data.repository

import com.dorromex.npbywpm.data.model.Mosque
import kotlin.comparisons.compareValues

class MosqueRepositoryGetNearbyMosquesInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(
        first: T,
        second: T
    ): Int {
        // Orders mosques by ascending distance; any element that is not a Mosque throws
        // ClassCastException.
        return compareValues((first as Mosque).distanceMeters, (second as Mosque).distanceMeters)
    }
}
