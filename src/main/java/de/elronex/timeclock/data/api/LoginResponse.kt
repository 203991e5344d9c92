package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Antwort auf Login und OAuth-Verknüpfung: Token und Benutzer nur bei success. */
@Serializable
data class LoginResponse(
    val success: Boolean = false,
    val token: String? = null,
    val user: UserDto? = null,
    val error: String? = null,
)
