/*
 * Maps a list index to its item's content type via the per-item selector.
 */
package com.dorromex.npbywpm.ui.screens

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
