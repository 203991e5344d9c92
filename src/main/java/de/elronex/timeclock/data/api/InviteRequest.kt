package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Einladung an eine E-Mail-Adresse. */
@Serializable
data class InviteRequest(
    val email: String,
)
