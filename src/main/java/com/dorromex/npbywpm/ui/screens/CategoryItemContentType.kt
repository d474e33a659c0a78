package com.dorromex.npbywpm.ui.screens

// Maps an item index to the content type of the category at that index.
internal class CategoryItemContentType(
    private val contentType: Function1<String, Any?>,
    private val items: List<String>
) : Function1<Int, Any?> {
    /**
     * Index must be within items; returns whatever contentType yields, including null.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
