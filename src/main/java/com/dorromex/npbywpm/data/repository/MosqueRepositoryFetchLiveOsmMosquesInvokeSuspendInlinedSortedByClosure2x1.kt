package com.dorromex.npbywpm.data.repository

import com.dorromex.npbywpm.data.model.Mosque

// Orders mosques by ascending distance
class MosqueRepositoryFetchLiveOsmMosquesInvokeSuspendInlinedSortedByClosure2x1<T> : Comparator<T> {
    /**
     * Both arguments are cast to Mosque, so comparing any other type throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((a as Mosque).distanceMeters, (b as Mosque).distanceMeters)
}
