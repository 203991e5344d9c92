/*
 * Backs the time-clock screen with a single StateFlow of TimeUiState and changes it only from
 * coroutines in viewModelScope. Each public action sets its own loading flag and clears its error,
 * calls TimeRepository, then merges either the result or a fallback German error message into a
 * copy of the current state. start() runs one refresh and then polls the dashboard until stop()
 * cancels the loop and resets the state. Each dashboard result is turned into display rows and up
 * to two action buttons chosen from its state string. Factory builds the repository from a token
 * store, an API client and an offline clock queue.
 */
package de.elronex.timeclock.ui.time

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import de.elronex.timeclock.data.api.TimeClockApiClient
import de.elronex.timeclock.data.auth.TokenStore
import de.elronex.timeclock.data.offline.OfflineClockQueue
import de.elronex.timeclock.data.time.TimeDashboard
import de.elronex.timeclock.data.time.TimeRepository
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.model.StatusAction
import de.elronex.timeclock.ui.model.StatusRow

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TimeViewModel(
    private val repository: TimeRepository,
) : ViewModel() {
    /**
     * Every write goes through update { copy(...) } so coroutines that run at the same time each
     * change only their own fields and keep the fields set by the others.
     */
    private val _uiState = MutableStateFlow(TimeUiState())
    val uiState: StateFlow<TimeUiState> = _uiState.asStateFlow()
    /**
     * A non-null value means the polling loop is running. start() checks it and stop() clears it.
     */
    private var refreshJob: Job? = null

    fun start() {
        // Calling start again while polling is already running does nothing, so only one loop runs
        // at a time.
        if (refreshJob != null) return
        // The loop ends only when stop() cancels the job or viewModelScope is cancelled when the
        // ViewModel is cleared.
        refreshJob = viewModelScope.launch {
            refreshAll()
            // Poll the dashboard every 30 seconds until stopped.
            while (true) {
                // The wait is 30,000 ms, which is 30 seconds. Cancellation takes effect at this
                // suspension point.
                delay(30_000)
                refreshDashboard()
            }
        }
    }

    fun stop() {
        refreshJob?.cancel()
        refreshJob = null
        // Returns to a fresh TimeUiState, so the dashboard, week, entries and stats are dropped
        // and weekOffset goes back to its default.
        _uiState.value = TimeUiState()
    }

    fun refreshAll() {
        refreshDashboard()
        // Reloads whichever week is currently selected, not the default week.
        loadWeek(_uiState.value.weekOffset)
    }

    fun refreshDashboard() {
        viewModelScope.launch {
            _uiState.update {
                it.copy(isLoading = true, error = null)
            }
            // Both the success and the failure branch set isLoading back to false, so the spinner
            // always clears.
            runCatching { repository.loadDashboard() }
                .onSuccess { dashboard ->
                    _uiState.update {
                        it.copy(
                            dashboard = dashboard,
                            statusRows = dashboard.toStatusRows(),
                            primaryAction = dashboard.primaryAction(),
                            secondaryAction = dashboard.secondaryAction(),
                            isLoading = false,
                            error = null,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = error.message ?: "Status konnte nicht geladen werden",
                        )
                    }
                }
        }
    }

    fun clock(action: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isClocking = true, error = null) }
            // The repository returns the updated dashboard from the clock call, so the status rows
            // and buttons are rebuilt from it without a separate refreshDashboard.
            runCatching { repository.clock(action) }
                .onSuccess { dashboard ->
                    _uiState.update {
                        it.copy(
                            dashboard = dashboard,
                            statusRows = dashboard.toStatusRows(),
                            primaryAction = dashboard.primaryAction(),
                            secondaryAction = dashboard.secondaryAction(),
                            isClocking = false,
                            error = null,
                        )
                    }
                    // A successful booking changes the weekly totals, so the selected week is
                    // reloaded. A failed booking leaves the week unchanged.
                    loadWeek(_uiState.value.weekOffset)
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isClocking = false,
                            error = error.message ?: "Stempeln fehlgeschlagen",
                        )
                    }
                }
        }
    }

    fun loadWeek(weekOffset: Int) {
        viewModelScope.launch {
            // The new offset is stored before the request finishes. If the request fails,
            // weekOffset keeps the new value while week still holds the previously loaded data.
            _uiState.update { it.copy(isWeekLoading = true, weekOffset = weekOffset, weekError = null) }
            runCatching { repository.loadWeek(weekOffset) }
                .onSuccess { week ->
                    _uiState.update { it.copy(week = week, isWeekLoading = false, weekError = null) }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isWeekLoading = false,
                            weekError = error.message ?: "Wochenübersicht konnte nicht geladen werden",
                        )
                    }
                }
        }
    }

    fun loadEntries() {
        viewModelScope.launch {
            // Loading and deleting share isEntriesLoading and entriesError, so the list screen
            // shows one spinner and one error for both.
            _uiState.update { it.copy(isEntriesLoading = true, entriesError = null) }
            runCatching { repository.loadEntries() }
                .onSuccess { entries ->
                    _uiState.update { it.copy(entries = entries, isEntriesLoading = false) }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isEntriesLoading = false,
                            entriesError = error.message ?: "Einträge konnten nicht geladen werden",
                        )
                    }
                }
        }
    }

    fun deleteEntry(id: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isEntriesLoading = true, entriesError = null) }
            // The delete and the reload run in one runCatching. If the delete throws, the reload
            // is skipped. If the reload fails after a successful delete, the delete error text is
            // shown even though the entry is gone.
            runCatching {
                repository.deleteEntry(id)
                repository.loadEntries()
            }
                .onSuccess { entries ->
                    _uiState.update { it.copy(entries = entries, isEntriesLoading = false) }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isEntriesLoading = false,
                            entriesError = error.message ?: "Eintrag konnte nicht gelöscht werden",
                        )
                    }
                }
        }
    }

    fun loadStats() {
        viewModelScope.launch {
            _uiState.update { it.copy(isStatsLoading = true, statsError = null) }
            runCatching { repository.loadStats() }
                .onSuccess { stats ->
                    _uiState.update { it.copy(stats = stats, isStatsLoading = false) }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isStatsLoading = false,
                            statsError = error.message ?: "Statistiken konnten nicht geladen werden",
                        )
                    }
                }
        }
    }

    /**
     * The rows come out in a fixed order: hours, open time, end of day, two overtime rows, then
     * weekly figures. The row built with isSection = true and no value acts as a heading for the
     * two "-" rows below it.
     */
    private fun TimeDashboard.toStatusRows(): List<StatusRow> {
        return buildList {
            add(StatusRow("Derzeit gearbeitet", stats.currentlyWorked.toHoursLabel()))
            add(StatusRow("Offen", stats.open.toHoursLabel()))
            add(StatusRow("Normales Arbeitsende", stats.regularEnd.toClockLabel()))
            addOvertimeRow("Woche", stats.overtime)
            addOvertimeRow("Gesamt", stats.totalOvertime)
            add(StatusRow("Wochenarbeitszeit", stats.weekWorktime.toHoursLabel()))
            add(StatusRow("Arbeitsfreie Stunden", stats.nonWorkingHours.toHoursLabel()))
            add(StatusRow("Offen für Woche", stats.openForWeek.toHoursLabel()))
            add(StatusRow("Bereinigtes Arbeitsende (heute)", isSection = true))
            add(StatusRow("- Generell", stats.adjustedEndTodayGeneral.toClockLabel()))
            add(StatusRow("- Woche", stats.adjustedEndTodayWeek.toClockLabel()))
        }
    }

    /**
     * The state holds the last action taken. "start pause" means on break, so there is no primary
     * button. "start work" or "stop pause" means working, so the primary button is stop. Any other
     * value, including a missing or unknown one, offers start.
     */
    private fun TimeDashboard.primaryAction(): StatusAction? {
        return when (state) {
            "start pause" -> null
            "start work", "stop pause" -> StatusAction(
                label = "Arbeit beenden",
                variant = ButtonVariant.Danger,
                action = "stop work",
            )
            else -> StatusAction(
                label = "Arbeit beginnen",
                variant = ButtonVariant.Success,
                action = "start work",
            )
        }
    }

    /**
     * This mirrors primaryAction. For example, state "stop work" gives only the start button and
     * no secondary button, while "start pause" gives only "Pause beenden".
     */
    private fun TimeDashboard.secondaryAction(): StatusAction? {
        return when (state) {
            "start pause" -> StatusAction(
                label = "Pause beenden",
                variant = ButtonVariant.Secondary,
                action = "stop pause",
            )
            "start work", "stop pause" -> StatusAction(
                label = "Pause beginnen",
                variant = ButtonVariant.Secondary,
                action = "start pause",
            )
            else -> null
        }
    }

    private fun MutableList<StatusRow>.addOvertimeRow(scope: String, value: String?) {
        // Null, blank and "—" all become "—". That value does not start with "-", so it shows as
        // "Überstunden (…)" with "—".
        val displayValue = value?.takeUnless { it.isBlank() || it == "—" } ?: "—"
        val isNegative = displayValue.startsWith("-")
        // The sign decides the label. For example, "-2:30" becomes "Fehlzeit (Woche)" with "2:30
        // h", and "1:15" becomes "Überstunden (Woche)" with "1:15 h".
        val label = if (isNegative) "Fehlzeit ($scope)" else "Überstunden ($scope)"
        val rowValue = if (isNegative) displayValue.removePrefix("-").toHoursLabel() else displayValue.toHoursLabel()
        add(StatusRow(label, rowValue))
    }

    private fun String?.toHoursLabel(): String {
        // Null or blank becomes "—". Text that is "—", contains "erreicht" or already ends with "
        // h" is returned unchanged, so the suffix is never doubled. For example, "7:30" becomes
        // "7:30 h" and "7:30 h" stays the same.
        val text = this?.takeIf { it.isNotBlank() } ?: return "—"
        if (text == "—" || text.contains("erreicht") || text.endsWith(" h")) return text
        return "$text h"
    }

    private fun String?.toClockLabel(): String {
        val text = this?.takeIf { it.isNotBlank() } ?: return "—"
        // Works the same way as toHoursLabel with " Uhr". For example, "16:45" becomes "16:45 Uhr"
        // and null becomes "—".
        if (text == "—" || text.contains("erreicht") || text.endsWith(" Uhr")) return text
        return "$text Uhr"
    }

    class Factory(
        private val application: Application,
    ) : ViewModelProvider.Factory {
        /**
         * modelClass is ignored and a TimeViewModel is always returned, so the unchecked cast is
         * correct only when the factory is asked for TimeViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Each create call builds a new TokenStore, API client and offline queue from the
            // application context.
            val tokenStore = TokenStore(application)
            val apiClient = TimeClockApiClient(tokenStore)
            val repository = TimeRepository(apiClient, OfflineClockQueue(application))
            return TimeViewModel(repository) as T
        }
    }
}
