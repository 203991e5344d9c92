package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Krankheitseintrag. */
@Serializable
data class SickEntryDto(
    val id: String,
    val sickTypeName: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
)
