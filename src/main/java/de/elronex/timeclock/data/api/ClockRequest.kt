package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Stempeln; time (ISO-Zeitpunkt) nur für nachgereichte Offline-Stempelungen. */
@Serializable
data class ClockRequest(
    val action: String,
    val time: String? = null,
)
