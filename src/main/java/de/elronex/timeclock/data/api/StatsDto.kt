package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Statistik des laufenden Jahres; Zeiten als "h:mm". */
@Serializable
data class StatsDto(
    val weekWorked: String? = null,
    val monthWorked: String? = null,
    val yearWorked: String? = null,
    val totalOvertime: String? = null,
    val vacationDaysTaken: Double = 0.0,
    val sickDays: Int = 0,
    val workedDays: Int = 0,
)
