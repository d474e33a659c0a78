/*
 * Adapts a per-mosque content-type function to the index-based form a lazy list calls, reading
 * items[index].
 */
package com.dorromex.npbywpm.ui.screens

import com.dorromex.npbywpm.data.model.Mosque

class MosqueItemContentTypeFunction(
    private val contentType: (Mosque) -> Any?,
    private val items: List<Mosque>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
