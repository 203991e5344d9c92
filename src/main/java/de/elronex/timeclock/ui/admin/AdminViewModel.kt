/*
 * Backs the admin screens for holidays and user roles, keeping everything in one StateFlow of
 * AdminUiState that is updated with copy(). Each public action starts a coroutine in
 * viewModelScope through launchLoad or launchMutation. Both helpers set loading and clear old
 * messages, run the block, record an error or success text, then clear loading. Mutations call the
 * API first and then re-fetch the list they changed, so the screen shows server data rather than a
 * local edit.
 */
package de.elronex.timeclock.ui.admin

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import de.elronex.timeclock.data.api.HolidayCreateRequest
import de.elronex.timeclock.data.api.HolidayDto
import de.elronex.timeclock.data.api.RoleUserDto
import de.elronex.timeclock.data.api.StateDto
import de.elronex.timeclock.data.api.TimeClockApiClient
import de.elronex.timeclock.data.auth.TokenStore
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * One immutable state for both admin screens. Holidays are split into upcoming (today included,
 * soonest first) and past ones (most recent first).
 */
data class AdminUiState(
    val loading: Boolean = false,
    val error: String? = null,
    val success: String? = null,
    val futureHolidays: List<HolidayDto> = emptyList(),
    val pastHolidays: List<HolidayDto> = emptyList(),
    val holidayStates: List<StateDto> = emptyList(),
    val users: List<RoleUserDto> = emptyList(),
)

class AdminViewModel(
    private val api: TimeClockApiClient,
) : ViewModel() {
    /**
     * Only this class writes the flow. update() retries its copy on contention, so coroutines
     * changing different fields do not overwrite each other.
     */
    private val _uiState = MutableStateFlow(AdminUiState())
    val uiState: StateFlow<AdminUiState> = _uiState.asStateFlow()

    fun loadHolidays() = launchLoad { fetchHolidays() }

    fun createHoliday(date: String, hours: Double?, description: String, states: List<String>) {
        launchMutation("Feiertag gespeichert") {
            // date is sent as given and not parsed here. If this call throws, fetchHolidays is
            // skipped and the lists stay as they were.
            api.createHoliday(HolidayCreateRequest(date = date, hours = hours, description = description, states = states))
            fetchHolidays()
        }
    }

    fun deleteHoliday(id: String) {
        launchMutation("Feiertag gelöscht") {
            // If the delete succeeds but the reload throws, the screen shows the error text rather
            // than the success message.
            api.deleteHoliday(id)
            fetchHolidays()
        }
    }

    fun loadUsers() = launchLoad { fetchUsers() }

    fun updateRole(id: String, role: Int) {
        launchMutation("Rolle geändert") {
            // The role number is forwarded unchanged. Only the users list is reloaded, not the
            // holidays.
            api.updateRole(id, role)
            fetchUsers()
        }
    }

    private suspend fun fetchHolidays() {
        // Both requests run one after the other; if either throws, neither list is updated.
        val holidays = api.getHolidays()
        val states = api.getStates()
        // Today comes from the system clock in the default time zone. A holiday dated today goes
        // to the future list because isBefore(today) is false.
        val today = LocalDate.now()
        // A missing or unparseable date counts as past.
        val (future, past) = holidays.partition { holiday ->
            holiday.localDate()?.let { !it.isBefore(today) } ?: false
        }
        _uiState.update {
            it.copy(
                futureHolidays = future.sortedBy { holiday -> holiday.localDate() },
                pastHolidays = past.sortedByDescending { holiday -> holiday.localDate() },
                holidayStates = states,
            )
        }
    }

    private suspend fun fetchUsers() {
        val users = api.getRoleUsers()
        _uiState.update { it.copy(users = users) }
    }

    /**
     * LocalDate.parse accepts only ISO yyyy-MM-dd, so any other format becomes null.
     */
    private fun HolidayDto.localDate(): LocalDate? =
        date?.let { runCatching { LocalDate.parse(it) }.getOrNull() }

    private fun launchLoad(block: suspend () -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null, success = null) }
            // runCatching does not rethrow, so the loading reset below runs whether the block
            // succeeds or fails.
            runCatching { block() }
                .onFailure { error ->
                    _uiState.update { it.copy(error = error.message ?: "Daten konnten nicht geladen werden") }
                }
            _uiState.update { it.copy(loading = false) }
        }
    }

    // The reload runs inside the mutation, so the lists are fresh when the success message shows.
    private fun launchMutation(successMessage: String, block: suspend () -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null, success = null) }
            runCatching { block() }
                .onSuccess { _uiState.update { it.copy(success = successMessage) } }
                .onFailure { error -> _uiState.update { it.copy(error = error.message ?: "Aktion fehlgeschlagen") } }
            _uiState.update { it.copy(loading = false) }
        }
    }

    /**
     * Builds its own TokenStore and API client; modelClass is ignored and the cast assumes
     * AdminViewModel was requested.
     */
    class Factory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Each create call builds a new TokenStore and client, so ViewModel instances share no
            // client object.
            val tokenStore = TokenStore(application)
            return AdminViewModel(TimeClockApiClient(tokenStore)) as T
        }
    }
}
