package de.elronex.timeclock.ui.auth

import de.elronex.timeclock.data.auth.UserProfile

/**
 * Immutable UI state; bootstrapping starts true so the screen waits for session restore before
 * showing login.
 */
data class AuthUiState(
    val bootstrapping: Boolean = true,
    val isAuthenticated: Boolean = false,
    val user: UserProfile? = null,
    val loginInProgress: Boolean = false,
    val error: String? = null,
    val googleLoginUrl: String? = null,
    val oauthPendingToken: String? = null,
    val oauthPendingEmail: String? = null,
    val bootstrapWarn: String? = null,
)
