package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Zeitwunsch: day 1 = Montag … 7 = Sonntag, wishtype 0 = kein Wunsch, 1 = frei, 2 = Arbeit. */
@Serializable
data class TimewishDto(
    val id: String,
    val day: Int = 0,
    val dayName: String? = null,
    val wishtype: Int = 0,
    val wishtypeName: String? = null,
    val hours: Double? = null,
    val startDate: String? = null,
    val endDate: String? = null,
)
