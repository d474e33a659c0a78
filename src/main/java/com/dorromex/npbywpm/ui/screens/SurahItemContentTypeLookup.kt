/*
 * Maps a list index to a content type by applying the function to that surah.
 */
package com.dorromex.npbywpm.ui.screens

import com.dorromex.npbywpm.data.model.Surah

class SurahItemContentTypeLookup(
    private val contentType: Function1<Surah, Any?>,
    private val items: List<Surah>
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? = contentType(items[index])
}
