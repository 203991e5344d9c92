/*
 * Holds the sign-in state for the UI as one immutable AuthUiState in a StateFlow, restoring any
 * stored session as soon as the ViewModel is created. Email/password login, Google OAuth
 * completion, linking a pending OAuth token to an existing account, logout and bootstrap retry
 * each run in viewModelScope. Each of these calls AuthRepository and writes the outcome back into
 * that state. requireOAuthLink has to run before linkExistingOAuthAccount, because the latter
 * reads the pending token the former stores. Factory wires TokenStore, TimeClockApiClient and
 * AuthRepository together for each created instance.
 */
package de.elronex.timeclock.ui.auth

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import de.elronex.timeclock.data.api.TimeClockApiClient
import de.elronex.timeclock.data.auth.AuthRepository
import de.elronex.timeclock.data.auth.TokenStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthViewModel(
    private val repository: AuthRepository,
) : ViewModel() {

    /**
     * All changes go through update with copy, so fields a step does not name keep their current
     * values.
     */
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    init {
        // Session restore runs once per ViewModel instance; retryBootstrap is the only other path
        // that reruns it.
        viewModelScope.launch { runBootstrap() }
    }

    fun googleLoginUrl(): String = repository.googleLoginUrl()

    private suspend fun runBootstrap() {
        val profile = repository.restoreSession()
        // An error is shown only when a token is stored but no profile came back; having no token
        // at all is the normal logged-out case.
        val bootstrapError =
            if (profile == null && repository.hasStoredToken()) {
                "Profil konnte nicht geladen werden. Bitte Netzwerk pr\u00fcfen oder erneut versuchen."
            } else {
                null
            }
        // Replaces the whole state instead of copying, so leftover errorMessage, loading and OAuth
        // pending fields fall back to the AuthUiState defaults.
        _uiState.value =
            AuthUiState(
                bootstrapping = false,
                loggedIn = profile != null,
                profile = profile,
                bootstrapError = bootstrapError,
            )
    }

    fun login(
        email: String,
        password: String,
        action: String,
    ) {
        // Blank input is rejected before any coroutine starts, so loading is never set and the
        // repository is not called.
        if (email.isBlank() || password.isBlank()) {
            _uiState.update { it.copy(errorMessage = "E-Mail und Passwort sind erforderlich") }
            return
        }
        viewModelScope.launch {
            // Clears the previous error before the request so a stale message is not shown beside
            // the spinner.
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            repository.login(email, password, action)
                .onSuccess { profile ->
                    _uiState.update {
                        it.copy(
                            loggedIn = true,
                            profile = profile,
                            loading = false,
                            errorMessage = null,
                            bootstrapError = null,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            loading = false,
                            errorMessage = error.message ?: "Login fehlgeschlagen",
                        )
                    }
                }
        }
    }

    fun logout() {
        viewModelScope.launch {
            repository.logout()
            // The reset happens only after repository.logout returns, and bootstrapping is set to
            // false so the UI shows the logged-out screen instead of the startup state.
            _uiState.value = AuthUiState(bootstrapping = false)
        }
    }

    fun completeOAuthToken(token: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            repository.completeOAuthLogin(token)
                .onSuccess { profile ->
                    _uiState.update {
                        it.copy(
                            loggedIn = true,
                            profile = profile,
                            loading = false,
                            errorMessage = null,
                            oauthPendingToken = null,
                            oauthEmail = null,
                            bootstrapError = null,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            loading = false,
                            errorMessage = error.message ?: "Google-Login fehlgeschlagen",
                        )
                    }
                }
        }
    }

    /**
     * Runs synchronously with no repository call; it only parks the pending token and email for
     * linkExistingOAuthAccount.
     */
    fun requireOAuthLink(pendingToken: String, email: String?) {
        _uiState.update {
            it.copy(
                loading = false,
                bootstrapping = false,
                oauthPendingToken = pendingToken,
                oauthEmail = email,
                errorMessage = null,
            )
        }
    }

    fun linkExistingOAuthAccount(email: String, password: String) {
        // The token is read once, before launching, so the request uses the value present at call
        // time.
        val token = _uiState.value.oauthPendingToken
        if (token.isNullOrBlank()) {
            _uiState.update { it.copy(errorMessage = "Keine Google-Verkn\u00fcpfung offen") }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            repository.linkExistingOAuthAccount(token, email, password)
                .onSuccess { profile ->
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loggedIn = true,
                            profile = profile,
                            oauthPendingToken = null,
                            oauthEmail = null,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            loading = false,
                            errorMessage = error.message ?: "Google-Verkn\u00fcpfung fehlgeschlagen",
                        )
                    }
                }
        }
    }

    fun retryBootstrap() {
        viewModelScope.launch {
            // Marks bootstrapping so the UI can show progress; runBootstrap then overwrites the
            // whole state when it finishes.
            _uiState.update { it.copy(bootstrapping = true) }
            runBootstrap()
        }
    }

    class Factory(
        private val application: Application,
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because modelClass is ignored and an AuthViewModel is always
         * returned.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Each create call builds a new TokenStore, API client and repository from the
            // Application context.
            val tokenStore = TokenStore(application)
            val apiClient = TimeClockApiClient(tokenStore)
            val repository = AuthRepository(apiClient, tokenStore)
            return AuthViewModel(repository) as T
        }
    }
}
