package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Anmeldung mit E-Mail und Passwort; action wird unverändert an den Server gereicht. */
@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    val action: String = "0",
)
