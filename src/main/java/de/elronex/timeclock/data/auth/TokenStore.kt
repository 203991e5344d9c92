package de.elronex.timeclock.data.auth

import android.content.Context

/**
 * Keeps the session token in the SharedPreferences "timeclock_auth". Every read goes to the
 * preferences, so several instances see each other's changes.
 */
class TokenStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val token: String?
        get() = prefs.getString(KEY_TOKEN, null)

    fun saveToken(token: String) {
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // request already sends the new token.
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    fun clearToken() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    private companion object {
        const val PREFS_NAME = "timeclock_auth"
        const val KEY_TOKEN = "token"
    }
}
