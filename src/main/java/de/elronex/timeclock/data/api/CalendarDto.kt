package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Kalendermonat als Wochen (Montag bis Sonntag) mit Tagen auch aus den Nachbarmonaten. */
@Serializable
data class CalendarDto(
    val weeks: List<List<CalendarDayDto>> = emptyList(),
)
