package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Neuer Feiertag; date als ISO-Text, states leer = bundesweit. */
@Serializable
data class HolidayCreateRequest(
    val date: String,
    val hours: Double?,
    val description: String,
    val states: List<String>,
)
