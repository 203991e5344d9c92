/*
 * Holds one week's summary for kotlinx.serialization; every field has a default, so keys missing
 * from the input decode to null, zero or empty lists.
 */
package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/**
 * Dates and totals stay as strings, and nothing in this class parses them.
 */
@Serializable
data class WeekOverviewDto(
    val weekStart: String? = null,
    val weekEnd: String? = null,
    val weekTotal: String? = null,
    val totalAll: String? = null,
    val nonWorkingTotal: String? = null,
    val nonWorkingDays: Int = 0,
    val nonWorkingDetails: List<NonWorkingDetailDto> = emptyList(),
    val days: List<WeekDayDto> = emptyList(),
)
