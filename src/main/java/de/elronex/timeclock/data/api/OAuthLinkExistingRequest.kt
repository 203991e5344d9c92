package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Vorhandenes TimeClock-Konto mit E-Mail und Passwort verknüpfen. */
@Serializable
data class OAuthLinkExistingRequest(
    val pendingToken: String,
    val email: String,
    val password: String
)
