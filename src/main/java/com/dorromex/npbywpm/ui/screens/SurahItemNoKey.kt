/*
 * Key or content-type function that returns null for every item.
 */
package com.dorromex.npbywpm.ui.screens

object SurahItemNoKey : Function1<Any?, Nothing?> {
    override fun invoke(
        it: Any?
    ): Nothing? = null
}
