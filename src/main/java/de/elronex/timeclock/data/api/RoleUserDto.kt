package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Benutzer in der Rechteverwaltung. */
@Serializable
data class RoleUserDto(
    val id: String,
    val fullName: String,
    val email: String,
    val role: Int = 0,
    val roleString: String? = null,
    val stateName: String? = null,
)
