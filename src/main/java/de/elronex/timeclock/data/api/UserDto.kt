package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Angemeldeter Benutzer, wie ihn der Server in Login- und Profilantworten liefert; role 1 = Administrator. */
@Serializable
data class UserDto(
    val id: String,
    val fullName: String,
    val email: String,
    val role: Int = 0,
)
