/*
 * Holds one BookingUiState flow for the booking screen, which covers vacations, sick entries,
 * timefixes, workdays and a monthly calendar, and gives each section its own loading flag and
 * error. Loads go through launchSection: it applies a start transition, runs the repository call
 * in viewModelScope, then folds either the result or the error message into state. Create and
 * delete actions go through launchMutation, which wraps the repository call in the general loading
 * flag and then triggers the matching section reload. Factory builds the repository and API client
 * chain from the Application.
 */
package de.elronex.timeclock.ui.booking

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import de.elronex.timeclock.data.api.TimeClockApiClient
import de.elronex.timeclock.data.auth.TokenStore
import de.elronex.timeclock.data.booking.BookingRepository
import java.time.YearMonth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BookingViewModel(private val repository: BookingRepository) : ViewModel() {
    private val _uiState = MutableStateFlow(BookingUiState())
    val uiState: StateFlow<BookingUiState> = _uiState.asStateFlow()

    /**
     * Only vacations are fetched here, so the other sections stay empty until their own load
     * functions are called.
     */
    fun loadInitialData() {
        loadVacations()
    }

    fun loadVacations() = launchSection(
        start = { it.copy(vacationsLoading = true, vacationsError = null) },
        success = { state, vacations -> state.copy(vacationsLoading = false, vacationsError = null, vacations = vacations) },
        failure = { state, message -> state.copy(vacationsLoading = false, vacationsError = message) },
    ) {
        repository.getVacations()
    }

    fun createVacation(type: Int, start: String, end: String?) = launchMutation {
        repository.createVacation(type, start, end)
        // The reload starts its own coroutine, so generalLoading can drop to false before the new
        // list arrives. If the create call throws, this line is never reached and no reload
        // happens.
        loadVacations()
    }

    fun deleteVacation(id: String) = launchMutation {
        repository.deleteVacation(id)
        loadVacations()
    }

    fun loadSick() = launchSection(
        start = { it.copy(sickLoading = true, sickError = null) },
        success = { state, result ->
            state.copy(
                sickLoading = false,
                sickError = null,
                sickEntries = result.first,
                sickTypes = result.second,
            )
        },
        failure = { state, message -> state.copy(sickLoading = false, sickError = message) },
    ) {
        // Both calls run one after the other. If either throws, neither list changes and sickError
        // takes the message.
        repository.getSickEntries() to repository.getSickTypes()
    }

    fun createSick(typeId: String, start: String, end: String?) = launchMutation {
        repository.createSick(typeId, start, end)
        loadSick()
    }

    fun deleteSick(id: String) = launchMutation {
        repository.deleteSick(id)
        loadSick()
    }

    fun setTimefixDate(date: String) {
        _uiState.update { it.copy(timefixDate = date) }
        loadTimefix(date)
    }

    /**
     * The default is read when the function is called, so a call with no argument reloads for
     * whatever date is in state at that moment.
     */
    fun loadTimefix(date: String = _uiState.value.timefixDate) = launchSection(
        start = { it.copy(timefixLoading = true, timefixError = null) },
        success = { state, result ->
            state.copy(
                timefixLoading = false,
                timefixError = null,
                timefixes = result.first,
                worklogEntries = result.second,
            )
        },
        failure = { state, message -> state.copy(timefixLoading = false, timefixError = message) },
    ) {
        repository.getTimefixes() to repository.getWorklogEntries(date)
    }

    fun createTimefix(worklogId: String, date: String, time: String, action: String) = launchMutation {
        repository.createTimefix(worklogId, date, time, action)
        // This reloads for the date that was passed in, and timefixDate in state is left
        // unchanged.
        loadTimefix(date)
    }

    fun deleteTimefix(id: String) = launchMutation {
        repository.deleteTimefix(id)
        // No date is passed, so the reload uses the timefixDate currently in state.
        loadTimefix()
    }

    fun loadWorkdays(year: Int) = launchSection(
        start = { it.copy(workdaysLoading = true, workdaysError = null, workdaysYear = year) },
        success = { state, workdays -> state.copy(workdaysLoading = false, workdaysError = null, workdays = workdays) },
        failure = { state, message -> state.copy(workdaysLoading = false, workdaysError = message) },
    ) {
        repository.getWorkdays(year)
    }

    fun changeCalendarMonth(delta: Int) {
        // YearMonth carries the year over when it adds months: month 12 with delta 1 becomes month
        // 1 of the next year, and month 1 with delta -13 becomes month 12 two years back.
        val next = YearMonth.of(_uiState.value.calendarYear, _uiState.value.calendarMonth).plusMonths(delta.toLong())
        loadCalendar(next.year, next.monthValue)
    }

    /**
     * Year and month are written into state before the request, so a failed load still moves the
     * visible month and the next delta counts from it. An answer for a month that is no longer
     * shown, because a newer load moved on, is dropped.
     */
    fun loadCalendar(year: Int, month: Int) = launchSection(
        start = { it.copy(calendarLoading = true, calendarError = null, calendarYear = year, calendarMonth = month) },
        success = { state, calendar ->
            if (state.calendarYear != year || state.calendarMonth != month) state
            else state.copy(calendarLoading = false, calendarError = null, calendar = calendar)
        },
        failure = { state, message ->
            if (state.calendarYear != year || state.calendarMonth != month) state
            else state.copy(calendarLoading = false, calendarError = message)
        },
    ) {
        repository.getCalendar(year, month)
    }

    // Runs a section load, applying the start, success or failure state transition.
    private fun <T> launchSection(
        start: (BookingUiState) -> BookingUiState,
        success: (BookingUiState, T) -> BookingUiState,
        failure: (BookingUiState, String) -> BookingUiState,
        block: suspend () -> T,
    ) {
        viewModelScope.launch {
            // Every section load also clears generalError, so a mutation error disappears once any
            // section reload starts.
            _uiState.update { start(it).copy(generalError = null) }
            // runCatching catches every Throwable that block throws, so each failure reaches the
            // failure transition with the exception message or the fallback text.
            runCatching { block() }
                .onSuccess { value -> _uiState.update { success(it, value) } }
                .onFailure { error ->
                    _uiState.update { failure(it, error.message ?: "Daten konnten nicht geladen werden") }
                }
        }
    }

    // Runs a create/delete action with the general loading flag and error message.
    private fun launchMutation(block: suspend () -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(generalLoading = true, generalError = null) }
            runCatching { block() }
                .onFailure { error -> _uiState.update { it.copy(generalError = error.message ?: "Aktion fehlgeschlagen") } }
            // This runs after both success and failure, so the general loading flag is always
            // cleared once block finishes.
            _uiState.update { it.copy(generalLoading = false) }
        }
    }

    class Factory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Every create call builds a new TokenStore, API client and repository. modelClass is
            // ignored, and the result is cast to T without a check.
            val tokenStore = TokenStore(application)
            return BookingViewModel(BookingRepository(TimeClockApiClient(tokenStore))) as T
        }
    }
}
