/*
 * Serializable record of hours plus a half-day flag; absent fields decode to 0.0 or false.
 */
package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

@Serializable
data class WeekDayVacationDto(
    val hours: Double = 0.0,
    val halfDay: Boolean = false,
)
