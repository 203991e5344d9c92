package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Neue Rolle eines Benutzers: 1 = Administrator, 0 = Benutzer. */
@Serializable
data class RoleUpdateRequest(
    val role: Int,
)
