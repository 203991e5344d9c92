/*
 * Wraps the time clock API for sign-in and keeps the session token in the token store. Password
 * login and account linking store a token only when the server reports success and returns a
 * non-blank token and a user. OAuth completion stores its token first and then checks it through
 * restoreSession, which reuses the stored token with getMe. Failures come back as Result.failure
 * or null instead of being thrown, and logout clears the token whatever the server answers.
 */
package de.elronex.timeclock.data.auth

import de.elronex.timeclock.data.api.ApiException
import de.elronex.timeclock.data.api.LoginRequest
import de.elronex.timeclock.data.api.TimeClockApiClient
import de.elronex.timeclock.data.api.UserDto

class AuthRepository(
	private val api: TimeClockApiClient,
	private val tokenStore: TokenStore
) {
	fun hasStoredToken(): Boolean = tokenStore.token != null

	/**
	 * Returns null without a server call when no token is stored; a server answer without success
	 * or user clears the stored token.
	 */
	suspend fun restoreSession(): UserProfile? {
		tokenStore.token ?: return null
		return try {
			val response = api.getMe()
			val user = response.user
			if (response.success && user != null) {
				user.toProfile()
			} else {
				tokenStore.clearToken()
				null
			}
		} catch (_: Exception) {
			// Bei Fehlern bleibt das Token gespeichert.
			null
		}
	}

	/**
	 * The email is trimmed but the password is not, and action is passed through unchanged.
	 */
	suspend fun login(email: String, password: String, action: String = "0"): Result<UserProfile> {
		return try {
			val response = api.postLogin(LoginRequest(email = email.trim(), password = password, action = action))
			if (response.success && !response.token.isNullOrBlank() && response.user != null) {
				tokenStore.saveToken(response.token)
				Result.success(response.user.toProfile())
			} else {
				Result.failure(Exception(response.error ?: "Login fehlgeschlagen"))
			}
		} catch (error: ApiException) {
			// An ApiException is rewrapped as a plain Exception carrying only its message, while
			// other exceptions are returned as they are.
			Result.failure(Exception(error.message ?: "Login fehlgeschlagen"))
		} catch (error: Exception) {
			Result.failure(error)
		}
	}

	fun googleLoginUrl(): String = api.googleLoginUrl()

	suspend fun createGoogleLinkUrl(): Result<String> {
		return try {
			val response = api.createGoogleLinkUrl()
			if (response.success && !response.url.isNullOrBlank()) {
				Result.success(response.url)
			} else {
				Result.failure(Exception(response.error ?: "Google-Verknüpfung konnte nicht gestartet werden"))
			}
		} catch (error: Exception) {
			Result.failure(error)
		}
	}

	/**
	 * Because the token is saved before checking, a rejected token is cleared by restoreSession,
	 * while a network error leaves it stored and still yields failure.
	 */
	suspend fun completeOAuthLogin(token: String): Result<UserProfile> {
		tokenStore.saveToken(token)
		return restoreSession()?.let { Result.success(it) }
			?: Result.failure(Exception("Google-Login konnte nicht abgeschlossen werden"))
	}

	suspend fun linkExistingOAuthAccount(pendingToken: String, email: String, password: String): Result<UserProfile> {
		return try {
			val response = api.linkExistingOAuthAccount(
				pendingToken = pendingToken,
				email = email.trim(),
				password = password
			)
			if (response.success && !response.token.isNullOrBlank() && response.user != null) {
				tokenStore.saveToken(response.token)
				Result.success(response.user.toProfile())
			} else {
				Result.failure(Exception(response.error ?: "Google-Verknüpfung fehlgeschlagen"))
			}
		} catch (error: Exception) {
			Result.failure(error)
		}
	}

	suspend fun logout() {
		try {
			api.postLogout()
		} catch (_: Exception) {
			// Fehler beim Abmelden am Server werden ignoriert.
		} finally {
			// Runs even when postLogout throws, so the local session always ends.
			tokenStore.clearToken()
		}
	}

	private fun UserDto.toProfile() = UserProfile(
		id = id,
		fullName = fullName,
		email = email,
		role = role
	)
}
