package com.dorromex.npbywpm.ui.screens

// Default key selector: items without an explicit key get none.
internal object NullItemKey : (Any?) -> Nothing? {
    /**
     * Always null whatever the item; the Nothing? return type allows no other result.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
