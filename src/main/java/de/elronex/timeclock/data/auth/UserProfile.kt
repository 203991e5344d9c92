package de.elronex.timeclock.data.auth

/** Logged-in user as the UI sees it; role 1 = admin. */
data class UserProfile(
    val id: String,
    val fullName: String,
    val email: String,
    val role: Int,
)
