/*
 * The two outcomes a parsed OAuth deep link can carry.
 */
package de.elronex.timeclock

internal sealed class OAuthCallback {
    data class Token(val token: String) : OAuthCallback()
    data class Pending(val pendingToken: String, val email: String?) : OAuthCallback()
}
