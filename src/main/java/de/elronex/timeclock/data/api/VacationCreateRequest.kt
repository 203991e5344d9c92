package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Neuer Urlaub: type 0 = Zeitraum, 1 = halber Tag (nur startDate zählt). */
@Serializable
data class VacationCreateRequest(
    val type: Int,
    val startDate: String,
    val endDate: String?,
)
