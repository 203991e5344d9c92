package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Hülle um die OAuth-Einträge des angemeldeten Kontos. */
@Serializable
data class OAuthIdentitiesResponse(
    val identities: List<OAuthIdentityDto> = emptyList(),
)
