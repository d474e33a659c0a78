package com.dorromex.npbywpm.ui.screens

// Default content type for list items: none.
internal object CategoryItemsNullContentType : Function1<Any, Nothing?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
