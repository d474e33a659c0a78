package com.dorromex.npbywpm.ui.screens

// Default per-item value for the mosque list: always null.
object MosqueItemsNullKey : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every item gets the same null value.
     */
    override fun invoke(item: Any?): Nothing? = null
}
