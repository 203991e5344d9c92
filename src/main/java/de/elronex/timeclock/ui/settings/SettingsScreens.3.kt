package de.elronex.timeclock.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.components.TcTextField
import de.elronex.timeclock.ui.model.ButtonVariant
import java.time.LocalDate

@Composable
fun TimewishScreen(
    state: SettingsUiState,
    isTablet: Boolean,
    onCreate: (Int, Int, Double?, String, String?) -> Unit,
    onDelete: (String) -> Unit,
) {
    // Weekday and wish type start at 1 and 2; wish type 2 is the one that shows and sends hours.
    val weekday = rememberSaveable { mutableStateOf(1) }
    val wishtype = rememberSaveable { mutableStateOf(2) }
    val hours = rememberSaveable { mutableStateOf("8.0") }
    // Defaults to today in ISO form (for example "2024-03-05" style yyyy-MM-dd), taken once and
    // kept across recreation by rememberSaveable.
    val validFrom = rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    val validUntil = rememberSaveable { mutableStateOf("") }

    SettingsFrame(state) {
        ResponsiveSettings(isTablet) {
            FormCard("Zeitwunsch eintragen") {
                WeekdayDropdown(readTimewishWeekday(weekday)) { writeTimewishWeekday(weekday, it) }
                WishtypeDropdown(readTimewishWishtype(wishtype)) {
                    writeTimewishWishtype(wishtype, it)
                    // Switching wish type resets the hours text to "8.0" for type 2 and "0"
                    // otherwise, so a value typed for one type is never carried into another.
                    writeTimewishHours(hours, if (it == 2) "8.0" else "0")
                }
                // Only wish type 2 carries an hour value.
                if (readTimewishWishtype(wishtype) == 2) {
                    TcTextField("Stunden", readTimewishHours(hours), { writeTimewishHours(hours, it) }, placeholder = "8.0")
                }
                SettingsDateField("Gültig ab", readTimewishValidFrom(validFrom), { writeTimewishValidFrom(validFrom, it) })
                SettingsDateField(
                    "Gültig bis (optional)",
                    readTimewishValidUntil(validUntil),
                    { writeTimewishValidUntil(validUntil, it) },
                    true,
                )
                // Hours are parsed only on save; text that is not a number (for example "8,5")
                // reaches onCreate as null rather than failing, and any other wish type always
                // sends null.
                TcButton("Zeitwunsch speichern", variant = ButtonVariant.Primary, onClick = {
                    val until = readTimewishValidUntil(validUntil)
                    onCreate(
                        readTimewishWeekday(weekday),
                        readTimewishWishtype(wishtype),
                        if (readTimewishWishtype(wishtype) == 2) {
                            readTimewishHours(hours).toDoubleOrNull()
                        } else {
                            null
                        },
                        readTimewishValidFrom(validFrom),
                        until.ifBlank { null },
                    )
                })
            }
            ListCard("Zeitwünsche", state.timewishes) { item ->
                TimewishRow(item, onDelete)
            }
        }
    }
}

/**
 * These accessors only pass the state value through unchanged.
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

@Composable
fun InviteScreen(
    state: SettingsUiState,
    isTablet: Boolean,
    onSend: (String) -> Unit,
) {
    val email = rememberSaveable { mutableStateOf("") }
    SettingsFrame(state) {
        // The email state is created here so it survives recreation, and the content only reads
        // and writes it through the helpers below.
        inviteScreenContent(isTablet, state, email, onSend)
    }
}

private fun readInviteEmail(state: MutableState<String>): String = state.value

private fun writeInviteEmail(state: MutableState<String>, value: String) {
    state.value = value
}
