package de.elronex.timeclock.ui.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * onSave receives trimmed name, state code, workdays, daily hours and title type in that order;
 * the two numbers are null when their text does not parse.
 */
@Composable
fun ProfileScreen(
    state: SettingsUiState,
    isTablet: Boolean,
    onSave: (String, String, Int?, Double?, Int?) -> Unit,
    onLinkGoogle: () -> Unit,
    onUnlinkGoogle: () -> Unit
) {
    val profile = state.profile
    // rememberSaveable keeps typed text across configuration changes such as rotation until the
    // profile is loaded again.
    var fullName by rememberSaveable { mutableStateOf("") }
    var stateId by rememberSaveable { mutableStateOf("") }
    var weekWorkdays by rememberSaveable { mutableStateOf("5") }
    var dailyHours by rememberSaveable { mutableStateOf("8.0") }
    var preferredTitleType by rememberSaveable { mutableStateOf(2) }

    // Fill the form fields from the loaded profile, with defaults for missing values.
    LaunchedEffect(profile) {
        profile?.let {
            fullName = it.fullName
            stateId = it.stateId.orEmpty()
            weekWorkdays = (it.weekWorkdays ?: 5).toString()
            dailyHours = (it.dailyHours ?: 8.0).toString()
            // Title type 2 is the fallback both here and in the initial state, so a profile
            // without a value leaves "Frau" selected.
            preferredTitleType = it.preferredTitleType ?: 2
        }
    }

    SettingsFrame(state = state) {
        ResponsiveSettings(isTablet = isTablet) {
            FormCard(title = "Persönliche Daten") {
                OutlinedTextField(
                    value = fullName,
                    onValueChange = { fullName = it },
                    label = { Text("Vollständiger Name") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = stateId,
                    onValueChange = { stateId = it },
                    label = { Text("Bundesland (Code)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = weekWorkdays,
                    onValueChange = { weekWorkdays = it },
                    label = { Text("Wochenarbeitstage") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = dailyHours,
                    onValueChange = { dailyHours = it },
                    label = { Text("Tägliche Arbeitsstunden") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    modifier = Modifier.fillMaxWidth()
                )
                Text("Titel-Anrede")
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = preferredTitleType == 1,
                        onClick = { preferredTitleType = 1 }
                    )
                    Text("1 – Herr", modifier = Modifier.padding(start = 8.dp))
                }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = preferredTitleType == 2,
                        onClick = { preferredTitleType = 2 }
                    )
                    Text("2 – Frau", modifier = Modifier.padding(start = 8.dp))
                }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = preferredTitleType == 3,
                        onClick = { preferredTitleType = 3 }
                    )
                    Text("3 – Divers", modifier = Modifier.padding(start = 8.dp))
                }

                Button(
                    onClick = {
                        onSave(
                            fullName.trim(),
                            stateId.trim().ifBlank { "" },
                            weekWorkdays.toIntOrNull(),
                            dailyHours.replace(',', '.').toDoubleOrNull(),
                            preferredTitleType
                        )
                    },
                    enabled = !state.savingProfile
                ) {
                    Text("Profil speichern")
                }
            }

            ProfileDetails(profile = profile)
        }
    }
}

/**
 * Fixed pattern and German locale, e.g. 3 March 2024 is shown as "03.03.2024" regardless of device
 * settings.
 */
private val germanDateFormatter =
    java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy", java.util.Locale.GERMANY)
