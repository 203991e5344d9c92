package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Antwort auf die Sitzungsprüfung; success = false heißt, das Token gilt nicht mehr. */
@Serializable
data class MeResponse(
    val success: Boolean = false,
    val user: UserDto? = null,
    val error: String? = null,
)
