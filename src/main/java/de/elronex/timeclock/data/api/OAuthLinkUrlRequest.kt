package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Request body for requesting an OAuth link URL. */
@Serializable
data class OAuthLinkUrlRequest(
    /** Client platform; defaults to "android". */
    val platform: String = "android",
)
