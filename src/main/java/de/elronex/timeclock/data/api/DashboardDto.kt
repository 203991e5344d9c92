package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Stempelzustand (letzte Aktion heute, null = keine) und Kennzahlen. */
@Serializable
data class DashboardDto(
    val state: String? = null,
    val stats: DashboardStatsDto = DashboardStatsDto(),
)
