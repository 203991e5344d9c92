package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Zugriff für einen Benutzer per E-Mail freigeben. */
@Serializable
data class WatcherRequest(
    val email: String,
)
