/*
 * Nearest-first ordering that LiveOsmMosquesFetch applies before caching the mosques it fetches.
 */
package com.dorromex.npbywpm.data.repository

import com.dorromex.npbywpm.data.model.Mosque

// Orders mosques by ascending distance
class MosqueDistanceComparator : Comparator<Mosque> {
    override fun compare(a: Mosque, b: Mosque): Int =
        compareValues(a.distanceMeters, b.distanceMeters)
}
