/*
 * Maps a list index to that surah's key; the index must be within items.
 */
package com.dorromex.npbywpm.ui.screens

import com.dorromex.npbywpm.data.model.Surah

class SurahItemKeyLookup(
    private val key: Function1<Surah, Any>,
    private val items: List<Surah>
) : Function1<Int, Any> {
    override fun invoke(
        index: Int
    ): Any = key(items[index])
}
