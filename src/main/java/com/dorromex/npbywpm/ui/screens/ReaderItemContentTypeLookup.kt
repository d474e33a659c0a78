/*
 * Generic index-to-content-type adapter: it applies the function to items[index].
 */
package com.dorromex.npbywpm.ui.screens

class ReaderItemContentTypeLookup<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? = contentType(items[index])
}
