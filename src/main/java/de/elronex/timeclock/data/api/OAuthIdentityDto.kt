package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/**
 * OAuth-Eintrag eines Kontos.
 */
@Serializable
data class OAuthIdentityDto(
    val provider: String,
    val identity: String? = null,
    val id: Int? = null
)
