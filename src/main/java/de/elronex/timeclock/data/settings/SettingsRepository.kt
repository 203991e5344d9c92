/*
 * Wraps the time-clock API client for the settings area: profile and state list, Google account
 * linking, password change, timewishes, invitations and watchers. Each method is a suspend call
 * that forwards to one client method, packing loose arguments into request objects where needed,
 * and returns the client's result. Only createGoogleLinkUrl inspects the response; the others pass
 * results and exceptions through unchanged.
 */
package de.elronex.timeclock.data.settings

import de.elronex.timeclock.data.api.InvitationDto
import de.elronex.timeclock.data.api.InviteRequest
import de.elronex.timeclock.data.api.MessageResponse
import de.elronex.timeclock.data.api.OAuthIdentityDto
import de.elronex.timeclock.data.api.PasswordChangeRequest
import de.elronex.timeclock.data.api.ProfileDto
import de.elronex.timeclock.data.api.ProfileUpdateRequest
import de.elronex.timeclock.data.api.StateDto
import de.elronex.timeclock.data.api.TimeClockApiClient
import de.elronex.timeclock.data.api.TimewishCreateRequest
import de.elronex.timeclock.data.api.TimewishDto
import de.elronex.timeclock.data.api.WatcherDto
import de.elronex.timeclock.data.api.WatcherRequest

class SettingsRepository(private val api: TimeClockApiClient) {
    suspend fun getProfile(): ProfileDto = api.getProfile()
    suspend fun getStates(): List<StateDto> = api.getStates()
    /**
     * Uses named arguments, so a reordered ProfileUpdateRequest constructor still maps each value
     * correctly; a null stateId is forwarded as is.
     */
    suspend fun updateProfile(fullName: String, stateId: String?, weekWorkdays: Int, dailyHours: Double, preferredTitleType: Int): MessageResponse =
        api.updateProfile(ProfileUpdateRequest(fullName = fullName, stateId = stateId, weekWorkdays = weekWorkdays, dailyHours = dailyHours, preferredTitleType = preferredTitleType))
    /**
     * Fails with IllegalStateException when success is false or url is null or blank, using the
     * server's error text or a fixed German fallback.
     */
    suspend fun createGoogleLinkUrl(): String = api.createGoogleLinkUrl().let { response ->
        if (!response.success || response.url.isNullOrBlank()) {
            throw IllegalStateException(response.error ?: "Google-Verknüpfung konnte nicht gestartet werden")
        }
        response.url
    }
    /**
     * Only the identities list is returned; other response fields are dropped.
     */
    suspend fun getOAuthIdentities(): List<OAuthIdentityDto> = api.getOAuthIdentities().identities
    suspend fun unlinkOAuthProvider(provider: String): MessageResponse = api.unlinkOAuthProvider(provider)
    /**
     * Arguments are positional and must match PasswordChangeRequest's order; new and confirm
     * passwords are not compared here.
     */
    suspend fun changePassword(oldPassword: String, newPassword: String, confirmPassword: String): MessageResponse =
        api.changePassword(PasswordChangeRequest(oldPassword, newPassword, confirmPassword))
    suspend fun getTimewishes(): List<TimewishDto> = api.getTimewishes()
    /**
     * Positional as well; hours and endDate may be null.
     */
    suspend fun createTimewish(day: Int, wishtype: Int, hours: Double?, startDate: String, endDate: String?): MessageResponse =
        api.createTimewish(TimewishCreateRequest(day, wishtype, hours, startDate, endDate))
    suspend fun deleteTimewish(id: String) = api.deleteTimewish(id)
    suspend fun getInvites(): List<InvitationDto> = api.getInvites()
    suspend fun sendInvite(email: String): InvitationDto = api.sendInvite(InviteRequest(email))
    suspend fun getWatchers(): List<WatcherDto> = api.getWatchers()
    suspend fun addWatcher(email: String): WatcherDto = api.addWatcher(WatcherRequest(email))
    suspend fun deleteWatcher(id: String) = api.deleteWatcher(id)
}
