/*
 * Generic index-to-key adapter that applies the key function to items[index].
 */
package com.dorromex.npbywpm.ui.screens

class ReaderItemKeyLookup<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>
) : Function1<Int, Any> {
    override fun invoke(
        index: Int
    ): Any = key(items[index])
}
