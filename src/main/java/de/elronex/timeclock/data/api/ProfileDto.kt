package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Profil des angemeldeten Benutzers. */
@Serializable
data class ProfileDto(
    val email: String? = null,
    val fullName: String = "",
    val stateId: String? = null,
    val stateName: String? = null,
    val weekWorkdays: Int? = null,
    val dailyHours: Double? = null,
    val preferredTitleType: Int? = null,
)
