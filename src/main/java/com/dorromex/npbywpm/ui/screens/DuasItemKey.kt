/*
 * Turns an index into a list key by applying the key lambda to items[index].
 */
package com.dorromex.npbywpm.ui.screens

internal class DuasItemKey(private val key: (item: DailyDua) -> Any, private val items: List<DailyDua>) :
    Function1<Int, Any> {
    override fun invoke(it: Int): Any {
        return key(items[it])
    }
}
