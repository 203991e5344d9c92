package de.elronex.timeclock.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.data.api.ProfileDto
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.components.TcTextField
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcColors

// Content of the profile form card: profile fields, Google link status and the save button.
@Composable
private fun ColumnScope.ProfileFormContent(
    name: MutableState<String>,
    state: SettingsUiState,
    profile: ProfileDto?,
    stateName: MutableState<String>,
    workdays: MutableState<String>,
    hours: MutableState<String>,
    titleType: MutableState<Int>,
    onUnlinkGoogle: () -> Unit,
    onLinkGoogle: () -> Unit,
    onSaveProfile: (String, String?, Int, Double, Int) -> Unit
) {
    TcTextField("Name", name.value, { name.value = it })
    // Clearing the selection yields null, stored as "" so the field stays non-null; saveProfile
    // turns it back into null.
    StateDropdown(state.states, stateName.value, profile?.stateName) { stateName.value = it ?: "" }
    TcTextField("Arbeitstage pro Woche", workdays.value, { workdays.value = it }, placeholder = "5")
    TcTextField("Stunden pro Tag", hours.value, { hours.value = it }, placeholder = "8.0")
    TitleTypeDropdown(titleType.value) { titleType.value = it }
    FieldLabel("Google-Anmeldung")
    // Linked status depends only on a "google" entry among the OAuth identities, so the text and
    // the button below always agree.
    val googleLinked = state.oauthIdentities.any { it.provider == "google" }
    Text(
        text = if (googleLinked) "Google-Konto ist verknüpft" else "Kein Google-Konto verknüpft",
        color = if (googleLinked) TcColors.success else TcColors.textMuted,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
    if (googleLinked) {
        TcButton("Google-Verknüpfung entfernen", variant = ButtonVariant.Danger, onClick = onUnlinkGoogle)
    } else {
        TcButton("Mit Google-Konto verknüpfen", variant = ButtonVariant.Default, onClick = onLinkGoogle)
    }
    // Reads the state values at click time, not at composition, so the latest edits are saved.
    TcButton("Speichern", variant = ButtonVariant.Primary, onClick = {
        saveProfile(onSaveProfile, name, stateName, workdays, hours, titleType)
    })
}

private fun saveProfile(
    onSaveProfile: (String, String?, Int, Double, Int) -> Unit,
    name: MutableState<String>,
    stateName: MutableState<String>,
    workdays: MutableState<String>,
    hours: MutableState<String>,
    titleType: MutableState<Int>
) {
    // Empty or unparsable numeric input falls back to the placeholder defaults, e.g. "abc"
    // workdays saves as 5 and "" hours as 8.0; a blank state is sent as null rather than an empty
    // name.
    onSaveProfile(
        name.value,
        stateName.value.ifBlank { null },
        workdays.value.toIntOrNull() ?: 5,
        hours.value.toDoubleOrNull() ?: 8.0,
        titleType.value
    )
}

@Composable
fun PasswordScreen(state: SettingsUiState, onChange: (String, String, String) -> Unit) {
    // rememberSaveable keeps typed passwords across configuration changes and process recreation,
    // until the button clears them.
    val current = rememberSaveable { mutableStateOf("") }
    val new = rememberSaveable { mutableStateOf("") }
    val repeat = rememberSaveable { mutableStateOf("") }
    SettingsFrame(state) {
        FormCard("Passwort ändern") {
            TcTextField("Aktuelles Passwort", current.value, { current.value = it }, secure = true)
            TcTextField("Neues Passwort", new.value, { new.value = it }, secure = true)
            TcTextField("Neues Passwort wiederholen", repeat.value, { repeat.value = it }, secure = true)
            // Fields are cleared right after the callback, whatever the outcome, so a failed
            // change requires retyping all three; the callback receives the values before they are
            // reset.
            TcButton("Passwort ändern", variant = ButtonVariant.Primary, onClick = {
                onChange(current.value, new.value, repeat.value)
                current.value = ""
                new.value = ""
                repeat.value = ""
            })
        }
    }
}
