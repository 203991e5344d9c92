/*
 * Holds an immutable snapshot of the settings screen: flags for loading and saving, an optional
 * error and success message, and the profile and lists built from the API's data types.
 */
package de.elronex.timeclock.ui.settings

import de.elronex.timeclock.data.api.InvitationDto
import de.elronex.timeclock.data.api.OAuthIdentityDto
import de.elronex.timeclock.data.api.ProfileDto
import de.elronex.timeclock.data.api.StateDto
import de.elronex.timeclock.data.api.TimewishDto
import de.elronex.timeclock.data.api.WatcherDto

/**
 * Every default is null, false or empty, so SettingsUiState() represents nothing loaded yet; as a
 * data class, fields can be changed one at a time with copy.
 */
data class SettingsUiState(
  val isLoading: Boolean = false,
  val errorMessage: String? = null,
  val successMessage: String? = null,
  val profile: ProfileDto? = null,
  val states: List<StateDto> = emptyList(),
  val timewishes: List<TimewishDto> = emptyList(),
  val invites: List<InvitationDto> = emptyList(),
  val watchers: List<WatcherDto> = emptyList(),
  val pendingGoogleLinkUrl: String? = null,
  val savingProfile: Boolean = false,
  val oauthIdentities: List<OAuthIdentityDto> = emptyList()
)
