package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Benutzer, der die eigenen Zeiten einsehen darf. */
@Serializable
data class WatcherDto(
    val id: String,
    val email: String,
    val createdAt: String? = null,
)
