package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Kennzahlen des Tages; Dauern als "h:mm" (negativ mit "-"), Uhrzeiten als "HH:mm" oder ein Text mit "erreicht". */
@Serializable
data class DashboardStatsDto(
    val currentlyWorked: String? = null,
    val open: String? = null,
    val regularEnd: String? = null,
    val overtime: String? = null,
    val totalOvertime: String? = null,
    val weekWorktime: String? = null,
    val nonWorkingHours: String? = null,
    val openForWeek: String? = null,
    val adjustedEndTodayGeneral: String? = null,
    val adjustedEndTodayWeek: String? = null,
)
