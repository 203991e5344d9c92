package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Antwort mit der URL, unter der das Google-Konto mit dem angemeldeten Konto verknüpft wird. */
@Serializable
data class OAuthLinkUrlResponse(
    val success: Boolean = false,
    val url: String? = null,
    val error: String? = null,
)
