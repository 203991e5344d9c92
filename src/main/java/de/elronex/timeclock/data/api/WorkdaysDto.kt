package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Jahresstatistik der Arbeitstage. */
@Serializable
data class WorkdaysDto(
    val year: Int = 0,
    val workdays: Int = 0,
    val holidays: Int = 0,
    val vacationDays: Double = 0.0,
    val sickDays: Int = 0,
    val sickPercentage: Double = 0.0,
    val workedDays: Int = 0,
)
