package com.dorromex.npbywpm.ui.screens

// Maps an item index to the key of the category at that index.
internal class CategoryItemKey(
    private val key: Function1<String, Any>,
    private val items: List<String>
) : Function1<Int, Any> {
    /**
     * Index must be within items; the key function receives the category string.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
