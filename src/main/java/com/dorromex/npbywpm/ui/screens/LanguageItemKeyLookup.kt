/*
 * Turns a list index into that language's key; an index outside items throws.
 */
package com.dorromex.npbywpm.ui.screens

import com.dorromex.npbywpm.data.model.SupportedLanguage

class LanguageItemKeyLookup(
    private val key: Function1<SupportedLanguage, Any>,
    private val items: Array<SupportedLanguage>
) : Function1<Int, Any> {
    override fun invoke(
        index: Int
    ): Any = key(items[index])
}
