package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Kalendertag; holiday ist die Feiertagsbezeichnung, vacation "full" oder "half", workedHours in Stunden. */
@Serializable
data class CalendarDayDto(
    val date: String,
    val day: Int,
    val isToday: Boolean = false,
    val isCurrentMonth: Boolean = true,
    val holiday: String? = null,
    val sick: Boolean = false,
    val vacation: String? = null,
    val workedHours: Double? = null,
)
