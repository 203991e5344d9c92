package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Passwortänderung; die Bestätigung prüft der Server. */
@Serializable
data class PasswordChangeRequest(
    val oldPassword: String,
    val newPassword: String,
    val confirmPassword: String,
)
