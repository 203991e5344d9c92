package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Feiertag; states leer = bundesweit. */
@Serializable
data class HolidayDto(
    val id: String,
    val date: String? = null,
    val hours: Double = 0.0,
    val description: String = "",
    val isFederal: Boolean = false,
    val states: List<String> = emptyList(),
)
