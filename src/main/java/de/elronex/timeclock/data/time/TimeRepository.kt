package de.elronex.timeclock.data.time

import de.elronex.timeclock.data.api.ApiException
import de.elronex.timeclock.data.api.ClockRequest
import de.elronex.timeclock.data.api.DashboardDto
import de.elronex.timeclock.data.api.DashboardStatsDto
import de.elronex.timeclock.data.api.StatsDto
import de.elronex.timeclock.data.api.TimeClockApiClient
import de.elronex.timeclock.data.api.WeekOverviewDto
import de.elronex.timeclock.data.api.WorklogEntryDto
import de.elronex.timeclock.data.offline.OfflineClockQueue
import java.io.IOException
import java.net.HttpURLConnection
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * Dashboard, clocking, week, entries and statistics. Clock actions that cannot reach the server
 * wait in the OfflineClockQueue and are handed over, oldest first and with the time they were made,
 * before the next clock action or dashboard load.
 */
class TimeRepository(
    private val api: TimeClockApiClient,
    private val queue: OfflineClockQueue,
) {
    // Figures of the last dashboard the server sent, shown while clocking offline.
    private var lastStats = DashboardStatsDto()

    suspend fun loadDashboard(): TimeDashboard {
        try {
            // Replaying first makes the dashboard below include the queued actions.
            sendQueued()
        } catch (_: IOException) {
            // Still offline: the queue keeps its actions and the load below reports the failure.
        }
        return api.getDashboard().keepStats()
    }

    suspend fun clock(action: String): TimeDashboard {
        // Taken before any network attempt, so a queued action keeps the moment of the tap, not
        // the end of a timeout. The time is whole seconds with an offset.
        val madeAt = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        return try {
            // A 401 from the replay propagates from here. The new action is then neither sent nor
            // queued.
            sendQueued()
            api.clock(ClockRequest(action = action)).keepStats()
        } catch (_: IOException) {
            // Queued behind any older actions, so the server gets them in the order they were made.
            queue.add(action, madeAt)
            // state is the tapped action as if it were booked; stats are the last figures the
            // server sent.
            TimeDashboard(state = action, stats = lastStats)
        }
    }

    suspend fun loadWeek(offset: Int): WeekOverviewDto = api.getWeek(offset)
    suspend fun loadEntries(): List<WorklogEntryDto> = api.getEntries()
    suspend fun deleteEntry(id: String) {
        api.deleteEntry(id)
    }
    suspend fun loadStats(): StatsDto = api.getStats()

    /**
     * Hands the queued actions over in order. An IOException stops it with the rest still queued;
     * an action the server refuses (for example an invalid state change) is dropped, because it can
     * never be booked, except on 401, where the session must be renewed first.
     */
    private suspend fun sendQueued() {
        while (true) {
            val next = queue.peek() ?: return
            try {
                api.clock(ClockRequest(action = next.action, time = next.time)).keepStats()
            } catch (error: ApiException) {
                // Any other refusal falls through to removeFirst.
                if (error.status == HttpURLConnection.HTTP_UNAUTHORIZED) throw error
            }
            // Removed only after the server answered, so an action cut off by an IOException is
            // sent again next time.
            queue.removeFirst()
        }
    }

    private fun DashboardDto.keepStats(): TimeDashboard {
        lastStats = stats
        return TimeDashboard(state = state, stats = stats)
    }
}
