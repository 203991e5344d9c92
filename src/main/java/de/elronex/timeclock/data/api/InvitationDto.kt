package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Versendete Einladung; status z. B. "offen", expiresAt als ISO-Datum. */
@Serializable
data class InvitationDto(
    val email: String,
    val status: String? = null,
    val expiresAt: String? = null,
)
