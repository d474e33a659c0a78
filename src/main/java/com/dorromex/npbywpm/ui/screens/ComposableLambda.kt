package com.dorromex.npbywpm.ui.screens

/**
 * Hands back the composable block as it is; key and tracked name the compiler's grouping of the
 * lambda and change nothing here.
 */
@Suppress("UNUSED_PARAMETER")
fun <T> ComposableLambda(key: Int, tracked: Boolean, block: T): T = block
