package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Urlaubseintrag; type ist der Anzeigename, Daten als ISO-Text. */
@Serializable
data class VacationDto(
    val id: String,
    val type: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
)
