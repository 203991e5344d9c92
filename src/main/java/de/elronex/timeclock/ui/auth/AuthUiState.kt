/*
 * Bundles authentication UI state into one immutable value whose defaults mean bootstrapping,
 * logged out and not loading, with every optional field null.
 */
package de.elronex.timeclock.ui.auth

import de.elronex.timeclock.data.auth.UserProfile

data class AuthUiState(
    val bootstrapping: Boolean = true,
    val loggedIn: Boolean = false,
    val profile: UserProfile? = null,
    val loading: Boolean = false,
    val errorMessage: String? = null,
    val googleLoginUrl: String? = null,
    val oauthPendingToken: String? = null,
    val oauthEmail: String? = null,
    val bootstrapError: String? = null,
)
