/*
 * Holds the settings screen's state in one StateFlow and turns user actions into repository calls
 * run on viewModelScope. Reads go through launchLoad, which fetches data and merges only the
 * fields it loaded into the current state, using a counter to track overlapping loads. Writes go
 * through launchMutation, which runs a repository call, posts a success or error message and often
 * starts a reload. The Google link flow is separate: startGoogleLink stores a pending URL that
 * consumeGoogleLinkUrl later clears. Factory builds TokenStore, TimeClockApiClient and
 * SettingsRepository from the Application.
 */
package de.elronex.timeclock.ui.settings

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import de.elronex.timeclock.data.api.TimeClockApiClient
import de.elronex.timeclock.data.auth.TokenStore
import de.elronex.timeclock.data.settings.SettingsRepository
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val repository: SettingsRepository
) : ViewModel() {

    /**
     * Builds the whole dependency chain anew on each create call and returns a SettingsViewModel
     * whatever modelClass is asked for; the cast to T is unchecked, hence the suppression.
     */
    class Factory(private val application: Application) :
        ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val tokenStore = TokenStore(application)
            val apiClient = TimeClockApiClient(tokenStore)
            return SettingsViewModel(SettingsRepository(apiClient)) as T
        }
    }

    /**
     * All changes go through update, so coroutines writing at the same time each change only the
     * fields they copy and don't lose another's fields.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /** Loads started and not yet ended; viewModelScope runs them all on the main thread. */
    private var runningLoads = 0

    /**
     * Starts only the profile load; timewishes, invites and watchers are loaded by their own
     * calls.
     */
    fun loadInitialData() {
        loadProfile()
    }

    fun loadProfile() {
        launchLoad {
            // The three requests run one after another inside a single load; if any throws, none
            // of the three results is kept and only the error message is set.
            copy(profile = repository.getProfile(), states = repository.getStates(), oauthIdentities = repository.getOAuthIdentities())
        }
    }

    fun updateProfile(
        fullName: String,
        stateId: String?,
        weekWorkdays: Int,
        dailyHours: Double,
        preferredTitleType: Int
    ) {
        launchMutation("Profil gespeichert") {
            repository.updateProfile(fullName, stateId, weekWorkdays, dailyHours, preferredTitleType)
            // loadProfile launches its own coroutine and returns at its first suspension; the
            // success message set meanwhile stays when the reload finishes.
            loadProfile()
        }
    }

    /**
     * Clears any earlier URL first, so a failed attempt leaves no stale link pending; this path
     * does not touch runningLoads.
     */
    fun startGoogleLink() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null, pendingGoogleLinkUrl = null) }
            runCatching { repository.createGoogleLinkUrl() }
                .onSuccess { url ->
                    _uiState.update { it.copy(isLoading = false, pendingGoogleLinkUrl = url) }
                }
                .onFailure { error ->
                    _uiState.update {
                        // Fallback text for exceptions without a message.
                        it.copy(isLoading = false, errorMessage = error.message ?: "Google-Verknüpfung konnte nicht gestartet werden")
                    }
                }
        }
    }

    /**
     * Clears only the pending URL; messages and the loading flag are left as they are.
     */
    fun consumeGoogleLinkUrl() {
        _uiState.update { it.copy(pendingGoogleLinkUrl = null) }
    }

    fun unlinkGoogle() {
        launchMutation("Google-Verknüpfung entfernt") {
            repository.unlinkOAuthProvider("google")
            loadProfile()
        }
    }

    fun changePassword(oldPassword: String, newPassword: String, confirmPassword: String) {
        launchMutation("Passwort geändert") {
            // No reload follows, so only the message and loading flag change.
            repository.changePassword(oldPassword, newPassword, confirmPassword)
        }
    }

    fun loadTimewishes() {
        launchLoad {
            copy(timewishes = repository.getTimewishes())
        }
    }

    fun createTimewish(day: Int, wishtype: Int, hours: Double?, startDate: String, endDate: String?) {
        launchMutation("Zeitwunsch gespeichert") {
            repository.createTimewish(day, wishtype, hours, startDate, endDate)
            loadTimewishes()
        }
    }

    fun deleteTimewish(id: String) {
        launchMutation("Zeitwunsch gelöscht") {
            repository.deleteTimewish(id)
            loadTimewishes()
        }
    }

    fun loadInvites() {
        launchLoad {
            copy(invites = repository.getInvites())
        }
    }

    fun sendInvite(email: String) {
        launchMutation("Einladung gesendet") {
            repository.sendInvite(email)
            loadInvites()
        }
    }

    fun loadWatchers() {
        launchLoad {
            copy(watchers = repository.getWatchers())
        }
    }

    fun addWatcher(email: String) {
        launchMutation("Zugriff gespeichert") {
            repository.addWatcher(email)
            loadWatchers()
        }
    }

    fun deleteWatcher(id: String) {
        launchMutation("Zugriff entfernt") {
            repository.deleteWatcher(id)
            loadWatchers()
        }
    }

    private fun launchLoad(reducer: suspend SettingsUiState.() -> SettingsUiState) {
        // Undispatched, so the start below runs within the call, before a calling mutation sets its
        // success message, even when the caller runs inside the main thread's event loop.
        viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {
            // Counts before the reducer suspends, so a load started meanwhile sees this one as
            // still running.
            runningLoads++
            _uiState.update { it.copy(isLoading = true, errorMessage = null, successMessage = null) }
            try {
                // The reducer runs against the state captured after the loading flag was set; only
                // the data it loaded is taken from its result, so the results, messages and links
                // that other loads or actions set while it suspended are kept, and the loading flag
                // stays on until the last running load ends.
                val before = _uiState.value
                // Example: a profile load and a timewish load overlap, so runningLoads is 2. The
                // timewish load ends first: the count drops to 1, isLoading stays true, and only
                // timewishes take the new list, because the other fields of its result are the
                // same references as in before. Then the profile load ends, the count reaches 0,
                // and isLoading turns false.
                val updated = before.reducer()
                // Decremented before the update, so the last load to finish computes isLoading as
                // false.
                runningLoads--
                _uiState.update {
                    it.copy(
                        isLoading = runningLoads > 0,
                        profile = loaded(before.profile, updated.profile, it.profile),
                        states = loaded(before.states, updated.states, it.states),
                        oauthIdentities = loaded(before.oauthIdentities, updated.oauthIdentities, it.oauthIdentities),
                        timewishes = loaded(before.timewishes, updated.timewishes, it.timewishes),
                        invites = loaded(before.invites, updated.invites, it.invites),
                        watchers = loaded(before.watchers, updated.watchers, it.watchers),
                    )
                }
            } catch (error: Throwable) {
                // Decremented on failure too, so a failed load cannot leave isLoading on; all data
                // fields keep their current values.
                runningLoads--
                _uiState.update {
                    it.copy(isLoading = runningLoads > 0, errorMessage = error.message ?: "Daten konnten nicht geladen werden")
                }
            }
        }
    }

    /** The freshly loaded value where the load changed it, else the current one. */
    private fun <T> loaded(before: T, updated: T, current: T): T = if (updated !== before) updated else current

    /**
     * Mutations are not counted in runningLoads; their own loading flag changes overlap with any
     * reload they start.
     */
    private fun launchMutation(successMessage: String, block: suspend () -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null, successMessage = null) }
            runCatching { block() }
                .onSuccess {
                    _uiState.update { it.copy(isLoading = false, successMessage = successMessage) }
                }
                .onFailure { error ->
                    _uiState.update {
                        // The loading flag is left to the final update below, and successMessage
                        // stays null as cleared at the start.
                        it.copy(errorMessage = error.message ?: "Aktion fehlgeschlagen")
                    }
                }
            // Runs after either branch, so the flag is false once the mutation ends, whether it
            // succeeded or failed.
            _uiState.update { it.copy(isLoading = false) }
        }
    }
}
