/*
 * Content-type function that ignores its item and always returns null.
 */
package com.dorromex.npbywpm.ui.screens

internal object DuasItemsNullContentType : Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
