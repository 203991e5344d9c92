/*
 * Serializable record of hours plus an optional type string; absent fields decode to 0.0 or null.
 */
package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

@Serializable
data class WeekDaySickDto(
    val hours: Double = 0.0,
    val type: String? = null,
)
