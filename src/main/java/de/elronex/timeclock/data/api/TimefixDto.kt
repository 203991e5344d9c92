package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Zeitkorrektur: Original- und neuer Zeitpunkt eines Worklog-Eintrags. */
@Serializable
data class TimefixDto(
    val id: String,
    val originalDate: String? = null,
    val originalTime: String? = null,
    val newDate: String? = null,
    val newTime: String? = null,
    val newAction: String? = null,
)
