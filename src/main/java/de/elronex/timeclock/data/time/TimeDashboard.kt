package de.elronex.timeclock.data.time

import de.elronex.timeclock.data.api.DashboardStatsDto

/**
 * Clock state and figures for the status card. state is the last clock action of today ("start
 * work", "start pause", "stop pause", "stop work") or null when there is none.
 */
data class TimeDashboard(val state: String?, val stats: DashboardStatsDto)
