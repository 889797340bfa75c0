/*
 * Pairs a value with state and source strings; reason defaults to null.
 */
package com.welrovel.android.mapper

data class EvidenceField(
    val value: Any?,
    val state: String,
    val source: String,
    val reason: String? = null
)
