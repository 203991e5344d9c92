package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Tag der Wochenübersicht; worked und pause als "h:mm", start und end als "HH:mm". */
@Serializable
data class WeekDayDto(
    val date: String,
    val weekday: String? = null,
    val worked: String? = null,
    val start: String? = null,
    val end: String? = null,
    val pause: String? = null,
    val holiday: WeekDayHolidayDto? = null,
    val sick: WeekDaySickDto? = null,
    val vacation: WeekDayVacationDto? = null,
)
