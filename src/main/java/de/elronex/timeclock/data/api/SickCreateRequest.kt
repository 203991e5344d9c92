package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Neue Erkrankung; endDate = null heißt ein Tag. */
@Serializable
data class SickCreateRequest(
    val sickTypeId: String,
    val startDate: String,
    val endDate: String?,
)
