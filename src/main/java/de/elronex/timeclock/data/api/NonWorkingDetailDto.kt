package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Arbeitsfreier Anteil eines Tages in der Wochenübersicht (Feiertag, Urlaub, Krankheit). */
@Serializable
data class NonWorkingDetailDto(
    val date: String? = null,
    val type: String? = null,
    val hours: Double = 0.0,
    val description: String? = null,
)
