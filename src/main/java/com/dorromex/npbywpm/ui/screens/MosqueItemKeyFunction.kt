/*
 * Adapts a per-mosque key function to an index-based one by looking up items[index].
 */
package com.dorromex.npbywpm.ui.screens

import com.dorromex.npbywpm.data.model.Mosque

class MosqueItemKeyFunction(
    private val key: (Mosque) -> Any,
    private val items: List<Mosque>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
