package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Neuer Zeitwunsch; Daten als ISO-Text, endDate = null heißt unbefristet. */
@Serializable
data class TimewishCreateRequest(
    val day: Int,
    val wishtype: Int,
    val hours: Double?,
    val startDate: String,
    val endDate: String?,
)
