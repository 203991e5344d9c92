/*
 * Serializable record of hours plus an optional description; absent fields decode to 0.0 or null.
 */
package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

@Serializable
data class WeekDayHolidayDto(
    val hours: Double = 0.0,
    val description: String? = null,
)
