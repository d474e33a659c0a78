/*
 * Maps a list index to its item's key; out-of-range indices throw.
 */
package com.dorromex.npbywpm.ui.screens

internal class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
