/*
 * One group of rakat: how many, their classification, timing text and an optional note.
 */
package com.dorromex.npbywpm.data.model

data class RakatSegment(
    val count: Int,
    val classification: RakatClassification,
    val timing: String,
    val note: String = ""
)
