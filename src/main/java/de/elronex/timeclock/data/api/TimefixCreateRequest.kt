package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Korrektur eines Worklog-Eintrags auf neues Datum, neue Uhrzeit (HH:mm) und neue Aktion. */
@Serializable
data class TimefixCreateRequest(
    val worklogId: String,
    val date: String,
    val time: String,
    val action: String,
)
