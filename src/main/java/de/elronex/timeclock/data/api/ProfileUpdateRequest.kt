package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Profiländerung; stateId = null entfernt das Bundesland. */
@Serializable
data class ProfileUpdateRequest(
    val fullName: String,
    val stateId: String?,
    val weekWorkdays: Int,
    val dailyHours: Double,
    val preferredTitleType: Int,
)
