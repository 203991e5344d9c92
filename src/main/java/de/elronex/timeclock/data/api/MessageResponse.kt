package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Einfache Antwort auf ändernde Aufrufe. */
@Serializable
data class MessageResponse(
    val success: Boolean = true,
    val message: String? = null,
    val error: String? = null,
)
