package de.elronex.timeclock.ui.time

import de.elronex.timeclock.data.api.StatsDto
import de.elronex.timeclock.data.api.WeekOverviewDto
import de.elronex.timeclock.data.api.WorklogEntryDto
import de.elronex.timeclock.data.time.TimeDashboard
import de.elronex.timeclock.ui.model.StatusAction
import de.elronex.timeclock.ui.model.StatusRow

/**
 * Immutable state of the time screens: dashboard with its status rows and buttons, the week, the
 * entries and the statistics, each with its own loading flag and error.
 */
data class TimeUiState(
    val dashboard: TimeDashboard? = null,
    val statusRows: List<StatusRow> = emptyList(),
    val primaryAction: StatusAction? = null,
    val secondaryAction: StatusAction? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val isClocking: Boolean = false,
    val weekOffset: Int = 0,
    val week: WeekOverviewDto? = null,
    val isWeekLoading: Boolean = false,
    val weekError: String? = null,
    val entries: List<WorklogEntryDto> = emptyList(),
    val isEntriesLoading: Boolean = false,
    val entriesError: String? = null,
    val stats: StatsDto? = null,
    val isStatsLoading: Boolean = false,
    val statsError: String? = null,
)
