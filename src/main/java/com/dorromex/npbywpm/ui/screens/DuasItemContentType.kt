/*
 * Maps a list index to its dua's content type by passing items[index] to the given lambda.
 */
package com.dorromex.npbywpm.ui.screens

internal class DuasItemContentType(
    private val contentType: (item: Any) -> Any?,
    private val items: List<DailyDua>
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        return contentType(items[it])
    }
}
