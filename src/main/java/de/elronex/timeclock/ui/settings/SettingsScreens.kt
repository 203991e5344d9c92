/*
 * Renders the app's settings screens in Compose: a profile form, a password change, time wishes,
 * invitations and access permissions. Each public screen keeps its form input as text in
 * rememberSaveable state. Each wraps its cards in SettingsFrame, which shows the loading, error
 * and success messages from the shared SettingsUiState, and most lay the cards out through
 * ResponsiveSettings. The screens never change SettingsUiState themselves. Input is parsed only
 * when a save button is pressed, and the values go out through the caller's callbacks. Lists from
 * the state are drawn by ListCard and DataRow, and delete callbacks receive the item's id.
 */
package de.elronex.timeclock.ui.settings

import android.app.DatePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.data.api.InvitationDto
import de.elronex.timeclock.data.api.ProfileDto
import de.elronex.timeclock.data.api.StateDto
import de.elronex.timeclock.data.api.TimewishDto
import de.elronex.timeclock.data.api.WatcherDto
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.components.TcCard
import de.elronex.timeclock.ui.components.TcError
import de.elronex.timeclock.ui.components.TcLoading
import de.elronex.timeclock.ui.components.TcTextField
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcColors
import de.elronex.timeclock.ui.theme.TcRadius
import de.elronex.timeclock.ui.theme.TcSpacing
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Edits the profile with plain text fields and three radio buttons. Save passes the trimmed name
 * and state code, plus numbers that are null when the text does not parse. For example, "8,5"
 * hours becomes 8.5, while "fünf" workdays becomes null instead of a default. The save button
 * stays disabled while state.savingProfile is true.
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
    // Fields hold text so that half-typed numbers survive recomposition and configuration changes.
    // The defaults shown here apply until a profile is loaded.
    var fullName by rememberSaveable { mutableStateOf("") }
    var stateId by rememberSaveable { mutableStateOf("") }
    var weekWorkdays by rememberSaveable { mutableStateOf("5") }
    var dailyHours by rememberSaveable { mutableStateOf("8.0") }
    var preferredTitleType by rememberSaveable { mutableStateOf(2) }

    // Fill the form fields from the loaded profile, with defaults for missing values.
    LaunchedEffect(profile) {
        // The effect is keyed on the profile, so each new profile object overwrites whatever the
        // user has typed. A null profile leaves the fields as they are.
        profile?.let {
            fullName = it.fullName
            stateId = it.stateId.orEmpty()
            weekWorkdays = (it.weekWorkdays ?: 5).toString()
            dailyHours = (it.dailyHours ?: 8.0).toString()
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
                // The chosen value is the int stored in preferredTitleType. Its default of 2
                // preselects the second button before any profile arrives.
                Text("Titel-Anrede")
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = preferredTitleType == 1,
                        onClick = { preferredTitleType = 1 }
                    )
                    Text("1 – Herr", modifier = Modifier.padding(start = TcSpacing.sm))
                }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = preferredTitleType == 2,
                        onClick = { preferredTitleType = 2 }
                    )
                    Text("2 – Frau", modifier = Modifier.padding(start = TcSpacing.sm))
                }
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = preferredTitleType == 3,
                        onClick = { preferredTitleType = 3 }
                    )
                    Text("3 – Divers", modifier = Modifier.padding(start = TcSpacing.sm))
                }

                // Values are read and parsed at click time. A blank state code stays an empty
                // string here instead of becoming null, and unparsable numbers reach onSave as
                // null.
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

            // Shows the profile as loaded, not the edited fields, so this card only changes after
            // a new profile reaches the state.
            ProfileDetails(profile = profile)
        }
    }
}

/**
 * Profile screen built on ProfileFormContent, which shows the Google link and matches
 * SettingsViewModel.updateProfile. The fields are filled from the loaded profile.
 */
@Composable
fun ProfileFormContent(
    state: SettingsUiState,
    isTablet: Boolean,
    onSaveProfile: (String, String?, Int, Double, Int) -> Unit,
    onLinkGoogle: () -> Unit,
    onUnlinkGoogle: () -> Unit
) {
    val profile = state.profile
    // Each field is a MutableState object rather than a delegated var, so the private content
    // composable and saveProfile can read and write the same state directly.
    val name = rememberSaveable { mutableStateOf("") }
    val stateId = rememberSaveable { mutableStateOf("") }
    val workdays = rememberSaveable { mutableStateOf("5") }
    val hours = rememberSaveable { mutableStateOf("8.0") }
    val titleType = rememberSaveable { mutableStateOf(2) }

    // Same refill rule as ProfileScreen: a new profile replaces unsaved edits, and a null profile
    // changes nothing.
    LaunchedEffect(profile) {
        profile?.let {
            name.value = it.fullName
            stateId.value = it.stateId.orEmpty()
            workdays.value = (it.weekWorkdays ?: 5).toString()
            hours.value = (it.dailyHours ?: 8.0).toString()
            titleType.value = it.preferredTitleType ?: 2
        }
    }

    SettingsFrame(state) {
        ResponsiveSettings(isTablet) {
            FormCard("Persönliche Daten") {
                // FormCard's content has a ColumnScope receiver, so this ten-argument call
                // resolves to the private ColumnScope extension below, not back to this function.
                ProfileFormContent(name, state, profile, stateId, workdays, hours, titleType, onUnlinkGoogle, onLinkGoogle, onSaveProfile)
            }
            ProfileDetails(profile)
        }
    }
}

// Content of the profile form card: profile fields, Google link status and the save button.
@Composable
private fun ColumnScope.ProfileFormContent(
    name: MutableState<String>,
    state: SettingsUiState,
    profile: ProfileDto?,
    stateId: MutableState<String>,
    workdays: MutableState<String>,
    hours: MutableState<String>,
    titleType: MutableState<Int>,
    onUnlinkGoogle: () -> Unit,
    onLinkGoogle: () -> Unit,
    onSaveProfile: (String, String?, Int, Double, Int) -> Unit
) {
    TcTextField("Name", name.value, { name.value = it })
    // The dropdown reports "no state" as null, which is stored as an empty string. saveProfile
    // turns a blank id back into null.
    StateDropdown(state.states, stateId.value, profile?.stateName) { stateId.value = it ?: "" }
    TcTextField("Arbeitstage pro Woche", workdays.value, { workdays.value = it }, placeholder = "5")
    TcTextField("Stunden pro Tag", hours.value, { hours.value = it }, placeholder = "8.0")
    // Unlike the radio buttons in ProfileScreen, this dropdown offers all title types from 0 to 7.
    TitleTypeDropdown(titleType.value) { titleType.value = it }
    FieldLabel("Google-Anmeldung")
    // Linked means at least one OAuth identity has a provider equal to exactly "google". The
    // button below switches between unlink and link based on that flag.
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
    // The name is passed untrimmed. Each click sends the current field values, with no check that
    // anything changed.
    TcButton("Speichern", variant = ButtonVariant.Primary, onClick = {
        saveProfile(onSaveProfile, name, stateId, workdays, hours, titleType)
    })
}

/**
 * Takes the MutableState holders rather than their values, so it reads whatever the fields contain
 * at the moment of the click.
 */
private fun saveProfile(
    onSaveProfile: (String, String?, Int, Double, Int) -> Unit,
    name: MutableState<String>,
    stateId: MutableState<String>,
    workdays: MutableState<String>,
    hours: MutableState<String>,
    titleType: MutableState<Int>
) {
    // Empty or unparsable numeric input falls back to the placeholder defaults, e.g. "abc"
    // workdays saves as 5 and "" hours as 8.0; a blank state is sent as null rather than an empty
    // id.
    onSaveProfile(
        name.value,
        stateId.value.ifBlank { null },
        workdays.value.toIntOrNull() ?: 5,
        hours.value.replace(',', '.').toDoubleOrNull() ?: 8.0,
        titleType.value
    )
}

/**
 * The three texts go to onChange as typed, and new and repeat are not compared here. All fields
 * are cleared right after the call, whatever the outcome of the change.
 */
@Composable
fun PasswordScreen(state: SettingsUiState, onChange: (String, String, String) -> Unit) {
    val current = rememberSaveable { mutableStateOf("") }
    val new = rememberSaveable { mutableStateOf("") }
    val repeat = rememberSaveable { mutableStateOf("") }
    SettingsFrame(state) {
        FormCard("Passwort ändern") {
            TcTextField("Aktuelles Passwort", current.value, { current.value = it }, secure = true)
            TcTextField("Neues Passwort", new.value, { new.value = it }, secure = true)
            TcTextField("Neues Passwort wiederholen", repeat.value, { repeat.value = it }, secure = true)
            TcButton("Passwort ändern", variant = ButtonVariant.Primary, onClick = {
                onChange(current.value, new.value, repeat.value)
                current.value = ""
                new.value = ""
                repeat.value = ""
            })
        }
    }
}

/**
 * Builds one time wish per save: a weekday from 1 to 7, a wish type from 0 to 2, optional hours, a
 * start date and an optional end date. Dates are ISO strings in the yyyy-MM-dd form that
 * LocalDate.toString produces.
 */
@Composable
fun TimewishScreen(
    state: SettingsUiState,
    isTablet: Boolean,
    onCreate: (Int, Int, Double?, String, String?) -> Unit,
    onDelete: (String) -> Unit,
) {
    val weekday = rememberSaveable { mutableStateOf(1) }
    val wishtype = rememberSaveable { mutableStateOf(2) }
    val hours = rememberSaveable { mutableStateOf("8.0") }
    // Starts at today's date in ISO form. It is taken on first composition and then restored from
    // saved state, not refreshed.
    val validFrom = rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    // An empty string means no end date, and it is sent to onCreate as null.
    val validUntil = rememberSaveable { mutableStateOf("") }

    SettingsFrame(state) {
        ResponsiveSettings(isTablet) {
            FormCard("Zeitwunsch eintragen") {
                WeekdayDropdown(readTimewishWeekday(weekday)) { writeTimewishWeekday(weekday, it) }
                WishtypeDropdown(readTimewishWishtype(wishtype)) {
                    writeTimewishWishtype(wishtype, it)
                    // Each type pick resets the hours, even when the same type is picked again.
                    // Type 2 gets "8.0" and every other type gets "0", so earlier hour input is
                    // dropped.
                    writeTimewishHours(hours, if (it == 2) "8.0" else "0")
                }
                // Only wish type 2 carries an hour value.
                if (readTimewishWishtype(wishtype) == 2) {
                    TcTextField("Stunden", readTimewishHours(hours), { writeTimewishHours(hours, it) }, placeholder = "8.0")
                }
                SettingsDateField("Gültig ab", readTimewishValidFrom(validFrom), { writeTimewishValidFrom(validFrom, it) })
                // allowBlank set to true adds the "Leeren" button and shows "Kein Enddatum" while
                // the value is empty.
                SettingsDateField(
                    "Gültig bis (optional)",
                    readTimewishValidUntil(validUntil),
                    { writeTimewishValidUntil(validUntil, it) },
                    true,
                )
                // Hours are parsed only on save, with a decimal comma read as a point ("8,5" is 8.5);
                // text that is not a number reaches onCreate as null rather than failing, and any
                // other wish type always sends null.
                TcButton("Zeitwunsch speichern", variant = ButtonVariant.Primary, onClick = {
                    val until = readTimewishValidUntil(validUntil)
                    onCreate(
                        readTimewishWeekday(weekday),
                        readTimewishWishtype(wishtype),
                        if (readTimewishWishtype(wishtype) == 2) {
                            readTimewishHours(hours).replace(',', '.').toDoubleOrNull()
                        } else {
                            null
                        },
                        readTimewishValidFrom(validFrom),
                        until.ifBlank { null },
                    )
                })
            }
            // Each row deletes by the wish's id. The list comes from state and is not filtered
            // here.
            ListCard("Zeitwünsche", state.timewishes) { item ->
                TimewishRow(item, onDelete)
            }
        }
    }
}

/**
 * These read and write helpers only get and set the holder's value. They add no validation, so any
 * Int or text passes through unchanged.
 */
private fun readTimewishWeekday(state: MutableState<Int>): Int = state.value

private fun writeTimewishWeekday(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readTimewishWishtype(state: MutableState<Int>): Int = state.value

private fun writeTimewishWishtype(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readTimewishHours(state: MutableState<String>): String = state.value

private fun writeTimewishHours(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTimewishValidFrom(state: MutableState<String>): String = state.value

private fun writeTimewishValidFrom(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readTimewishValidUntil(state: MutableState<String>): String = state.value

private fun writeTimewishValidUntil(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readInviteEmail(state: MutableState<String>): String = state.value

private fun writeInviteEmail(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * A whitespace-only email is ignored. Otherwise the untrimmed text goes to onInvite and the field
 * is cleared at once. Invitations are listed without a delete action.
 */
@Composable
fun InviteScreen(
    state: SettingsUiState,
    isTablet: Boolean,
    onInvite: (String) -> Unit,
) {
    val email = rememberSaveable { mutableStateOf("") }
    SettingsFrame(state) {
        ResponsiveSettings(isTablet) {
            FormCard("Einladen") {
                TcTextField("E-Mail", email.value, { email.value = it }, placeholder = "name@example.com")
                TcButton("Einladung senden", variant = ButtonVariant.Primary, onClick = {
                    if (email.value.isNotBlank()) {
                        onInvite(email.value)
                        email.value = ""
                    }
                })
            }
            ListCard("Einladungen", state.invites) { invite -> InviteRow(invite) }
        }
    }
}

/**
 * Follows the same blank check and clear-after-send pattern as InviteScreen. Existing watchers can
 * be removed, and their id goes to onDelete.
 */
@Composable
fun PermissionsScreen(
    state: SettingsUiState,
    isTablet: Boolean,
    onAdd: (String) -> Unit,
    onDelete: (String) -> Unit,
) {
    val email = rememberSaveable { mutableStateOf("") }
    SettingsFrame(state) {
        ResponsiveSettings(isTablet) {
            FormCard("Zugriff hinzufügen") {
                TcTextField("E-Mail", email.value, { email.value = it }, placeholder = "name@example.com")
                TcButton("Zugriff speichern", variant = ButtonVariant.Primary, onClick = {
                    if (email.value.isNotBlank()) {
                        onAdd(email.value)
                        email.value = ""
                    }
                })
            }
            ListCard("Aktuelle Zugriffe", state.watchers) { watcher -> WatcherRow(watcher, onDelete) }
        }
    }
}

/**
 * The button shows the current label, and the menu lists the eight values 0 to 7 through
 * titleTypeLabel. Picking an entry reports its number and closes the menu. expanded is saveable,
 * so an open menu stays open across a configuration change.
 */
@Composable
private fun TitleTypeDropdown(value: Int, onValueChange: (Int) -> Unit) {
    var expanded by rememberSaveable { mutableStateOf(false) }
    FieldLabel("Anzeige in Seitentitel")
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        TcButton(
            text = titleTypeLabel(value),
            onClick = { expanded = true },
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Default,
        )
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            for (i in 0..7) {
                DropdownMenuItem(
                    text = { Text(titleTypeLabel(i), color = TcColors.text) },
                    onClick = {
                        onValueChange(i)
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * Weekdays run from 1 for Montag to 7 for Sonntag. That numbering is what the form stores and what
 * onCreate receives.
 */
@Composable
private fun WeekdayDropdown(value: Int, onValueChange: (Int) -> Unit) {
    var expanded by rememberSaveable { mutableStateOf(false) }
    FieldLabel("Wochentag")
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        TcButton(
            text = weekdayLabel(value),
            onClick = { expanded = true },
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Default,
        )
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            for (i in 1..7) {
                DropdownMenuItem(
                    text = { Text(weekdayLabel(i), color = TcColors.text) },
                    onClick = {
                        onValueChange(i)
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * The menu offers 0 (Kein Wunsch), 1 (Frei) and 2 (Arbeit). The trailing lambda on TcButton is its
 * click handler, which opens the menu.
 */
@Composable
private fun WishtypeDropdown(value: Int, onValueChange: (Int) -> Unit) {
    var expanded by rememberSaveable { mutableStateOf(false) }
    FieldLabel("Typ")
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        TcButton(wishtypeLabel(value), modifier = Modifier.fillMaxWidth(), variant = ButtonVariant.Default) {
            expanded = true
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            (0..2).forEach { type ->
                DropdownMenuItem(
                    text = { Text(wishtypeLabel(type), color = TcColors.text) },
                    onClick = {
                        onValueChange(type)
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * The value is an ISO date string or blank, and a picked date is written back as ISO text through
 * LocalDate.toString.
 */
@Composable
private fun SettingsDateField(label: String, value: String, onValueChange: (String) -> Unit, allowBlank: Boolean = false) {
    val context = LocalContext.current
    // Unparseable or empty values fall back to today's date for display and the picker.
    val parsed = runCatching { LocalDate.parse(value) }.getOrDefault(LocalDate.now())
    FieldLabel(label)
    Row(horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm), verticalAlignment = Alignment.CenterVertically) {
        // A blank value shows "Kein Enddatum" only when allowBlank is true. A blank required field
        // instead displays today's date, while its stored value stays empty.
        TcButton(
            if (allowBlank && value.isBlank()) "Kein Enddatum" else parsed.toGermanDate(),
            modifier = Modifier.weight(1f),
            variant = ButtonVariant.Default,
        ) {
            // DatePickerDialog uses zero-based months.
            DatePickerDialog(
                context,
                { _, year, month, day -> onValueChange(LocalDate.of(year, month + 1, day).toString()) },
                parsed.year,
                parsed.monthValue - 1,
                parsed.dayOfMonth,
            ).show()
        }
        // Clearing writes an empty string, which the time wish screen maps to a null end date.
        if (allowBlank) {
            TcButton("Leeren", variant = ButtonVariant.Default) {
                onValueChange("")
            }
        }
    }
}

/**
 * Formats dates as day.month.year with two-digit day and month and a four-digit year, using German
 * locale rules.
 */
private val germanDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY)

/**
 * The button label is resolved in order. It is the matching state's name, then the caller's stored
 * name (only while an id is set), then the placeholder. For example, an id whose state is missing
 * from states, perhaps because the list has not loaded yet, still shows the profile's state name.
 */
@Composable
private fun StateDropdown(
    states: List<StateDto>,
    selectedId: String,
    selectedName: String?,
    onSelect: (String?) -> Unit
) {
    var expanded by rememberSaveable { mutableStateOf(false) }
    val selected = states.firstOrNull { it.id == selectedId }
    FieldLabel("Bundesland")
    Box(modifier = Modifier.fillMaxWidth()) {
        // Fall back to the stored name only while an id is set
        val label = selected?.name ?: selectedName?.takeIf { selectedId.isNotBlank() } ?: "Kein Bundesland ausgewählt"
        TcButton(text = label, modifier = Modifier.fillMaxWidth(), variant = ButtonVariant.Default) { expanded = true }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The first entry always clears the selection by reporting null. The states follow in
            // list order and report their ids.
            DropdownMenuItem(
                text = { Text("Kein Bundesland ausgewählt", color = TcColors.text) },
                onClick = {
                    onSelect(null)
                    expanded = false
                }
            )
            states.forEach { state ->
                DropdownMenuItem(
                    text = { Text(state.name, color = TcColors.text) },
                    onClick = {
                        onSelect(state.id)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * Any value outside 0 to 7 gets the same label as 2, which is also the form's default title type.
 */
private fun titleTypeLabel(value: Int): String = when (value) {
    0 -> "Restzeit für Tag ohne Korrektur"
    1 -> "Restzeit für Tag, korrigiert nach Wochenarbeitszeit"
    2 -> "Restzeit für Tag, korrigiert nach Gesamtarbeitszeit"
    3 -> "Heute gearbeitete Zeit"
    4 -> "Uhrzeit für Arbeitsende ohne Korrektur"
    5 -> "Uhrzeit für Arbeitsende, korrigiert nach Wochenarbeitszeit"
    6 -> "Uhrzeit für Arbeitsende, korrigiert nach Gesamtarbeitszeit"
    7 -> "Nur App-Name"
    else -> "Restzeit für Tag, korrigiert nach Gesamtarbeitszeit"
}

/**
 * Values outside 1 to 7 display as Montag, the same label as 1.
 */
private fun weekdayLabel(value: Int): String = when (value) {
    1 -> "Montag"
    2 -> "Dienstag"
    3 -> "Mittwoch"
    4 -> "Donnerstag"
    5 -> "Freitag"
    6 -> "Samstag"
    7 -> "Sonntag"
    else -> "Montag"
}

/**
 * Every value other than 0 and 1 shows "Arbeit", including 2 and any out-of-range number.
 */
private fun wishtypeLabel(value: Int): String = when (value) {
    0 -> "Kein Wunsch"
    1 -> "Frei"
    else -> "Arbeit"
}

private fun LocalDate.toGermanDate(): String = format(germanDateFormatter)

/**
 * The content is always composed, even while loading or when an error is shown. Messages stack
 * above it in this order: loading, then error, then success.
 */
@Composable
private fun SettingsFrame(state: SettingsUiState, content: @Composable () -> Unit) {
    if (state.isLoading) TcLoading("Lade Daten...")
    state.errorMessage?.let { TcError(it) }
    state.successMessage?.let { TcCard { Text(it, color = TcColors.success, fontSize = 14.sp, fontWeight = FontWeight.Medium) } }
    content()
}

/**
 * Lays out a card with a large title, a secondary help text and a small gap before the content.
 */
@Composable
private fun SettingsCard(title: String, helpText: String, content: @Composable () -> Unit) {
    TcCard(modifier = Modifier.fillMaxWidth()) {
        Text(title, color = TcColors.text, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Text(helpText, color = TcColors.textSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(TcSpacing.sm))
        content()
    }
}

/**
 * On tablets, the content goes into a single weighted column inside a full-width row, so cards
 * still stack vertically. Phones use a plain column. Both layouts use the same large spacing
 * between cards.
 */
@Composable
private fun ResponsiveSettings(
    isTablet: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    if (isTablet) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(TcSpacing.xl),
            verticalAlignment = Alignment.Top,
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(TcSpacing.lg), content = content)
        }
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.lg), content = content)
    }
}

/** Card wrapper for settings forms. */
@Composable
private fun FormCard(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Puts the title above a column whose children are spaced by the medium step. That column is
    // the ColumnScope the form content runs in.
    TcCard {
        SectionTitle(title)
        Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.md), content = content)
    }
}

/** Generic card for lists. */
@Composable
private fun <T> ListCard(
    title: String,
    items: List<T>,
    row: @Composable (T) -> Unit,
) {
    TcCard {
        ListCardContent(title, items, row)
    }
}

// Card body of a titled list: a placeholder text when empty, otherwise one row per item.
@Composable
private fun <T> ListCardContent(
    title: String,
    items: List<T>,
    row: @Composable (T) -> Unit
) {
    SectionTitle(title)
    // An empty list shows the placeholder text instead of an empty column, so the card never
    // renders with only a title.
    if (items.isEmpty()) {
        Text("Keine Einträge vorhanden.", color = TcColors.textMuted, fontSize = 14.sp)
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.sm)) {
            items.forEach { row(it) }
        }
    }
}

/**
 * Each missing value shows "-", and a null profile shows dashes in every row. Numbers use their
 * default toString, so 8.0 hours displays as "8.0".
 */
@Composable
private fun ProfileDetails(profile: ProfileDto?) {
    TcCard {
        SectionTitle("Konto")
        Detail("E-Mail", profile?.email ?: "-")
        Detail("Bundesland", profile?.stateName ?: "-")
        Detail("Wochenarbeitstage", profile?.weekWorkdays?.toString() ?: "-")
        Detail("Tagesstunden", profile?.dailyHours?.toString() ?: "-")
    }
}

@Composable
private fun TimewishRow(item: TimewishDto, onDelete: (String) -> Unit) {
    // Missing names fall back to "Tag <day>" and "Typ <wishtype>", and null hours show as 0.0. For
    // example, a free-day wish with no dates reads "Frei - 0.0 h - - bis -".
    DataRow(
        item.dayName ?: "Tag ${item.day}",
        "${item.wishtypeName ?: "Typ ${item.wishtype}"} - ${item.hours ?: 0.0} h - ${item.startDate ?: "-"} bis ${item.endDate ?: "-"}",
        { onDelete(item.id) }
    )
}

@Composable
private fun InviteRow(item: InvitationDto) {
    // A null status displays as "offen". No delete callback is passed, so this row never shows a
    // delete button.
    DataRow(
        item.email,
        "${item.status ?: "offen"} - gültig bis ${item.expiresAt ?: "-"}"
    )
}

@Composable
private fun WatcherRow(item: WatcherDto, onDelete: (String) -> Unit) {
    // The detail line shows createdAt as delivered, or "-" when it is missing. Delete passes the
    // watcher's id.
    DataRow(item.email, "Seit ${item.createdAt ?: "-"}", { onDelete(item.id) })
}

/**
 * Bordered row with a title and details; shows a delete button only when [onDelete] is given.
 */
@Composable
private fun DataRow(title: String, details: String, onDelete: (() -> Unit)? = null) {
    // Background and border share the same rounded shape. Padding comes after the border in the
    // chain, so the content sits inside the outline.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TcColors.background, RoundedCornerShape(TcRadius.medium))
            .border(1.dp, TcColors.border, RoundedCornerShape(TcRadius.medium))
            .padding(TcSpacing.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TcSpacing.md)
    ) {
        // weight(1f) makes the texts take the remaining width, which keeps the delete button
        // pushed to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = TcColors.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(details, color = TcColors.textMuted, fontSize = 13.sp)
        }
        if (onDelete != null) {
            TcButton(text = "Löschen", variant = ButtonVariant.Danger, onClick = onDelete)
        }
    }
}

@Composable
private fun SectionTitle(title: String) {
    // The bottom padding separates the title from the content that follows, on top of any spacing
    // the parent column adds.
    Text(title, color = TcColors.text, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = TcSpacing.sm))
}

@Composable
private fun FieldLabel(label: String) {
    Text(label, color = TcColors.text, fontSize = 14.sp, fontWeight = FontWeight.Medium)
}

@Composable
private fun Detail(label: String, value: String) {
    // SpaceBetween puts the label at the start and the value at the end of the full-width row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = TcColors.textMuted, fontSize = 14.sp)
        Text(value, color = TcColors.text, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * ComposableSingletons
 * 
 * Helper composable lambda singletons for SettingsScreens.kt
 */
internal object ComposableSingletonsSettingsScreensKt {
  /**
   * Singleton lambda for InviteRow(item)
   */
  internal val inviteRowLambda: @Composable (InvitationDto) -> Unit = {
    InviteRow(item = it)
  }

  /**
   * Singleton lambda for "Kein Bundesland ausgewählt"
   */
  internal val noStateLambda: @Composable () -> Unit = { Text(
                    text = "Kein Bundesland ausgewählt",
                    color = TcColors.text,
                ) }
}
