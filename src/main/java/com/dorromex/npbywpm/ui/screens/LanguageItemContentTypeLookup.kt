/*
 * Turns a list index into a content type by running the given function on that language.
 */
package com.dorromex.npbywpm.ui.screens

import com.dorromex.npbywpm.data.model.SupportedLanguage

class LanguageItemContentTypeLookup(
    private val contentType: Function1<SupportedLanguage, Any?>,
    private val items: Array<SupportedLanguage>
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int
    ): Any? = contentType(items[index])
}
