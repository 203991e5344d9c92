package de.elronex.timeclock.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.data.api.StateDto
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.components.TcCard
import de.elronex.timeclock.ui.components.TcError
import de.elronex.timeclock.ui.components.TcLoading
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcColors
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Pinned to Locale.GERMANY so the output never varies with the device locale, e.g. 2024-03-05
 * becomes 05.03.2024.
 */
private val germanDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY)

@Composable
private fun StateDropdown(
    states: List<StateDto>,
    selectedId: String,
    selectedName: String?,
    onSelect: (String?) -> Unit
) {
    // Saveable so an open menu survives configuration changes such as rotation.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // A blank or unknown selectedId yields null here, so the label falls through to the stored
    // name or the placeholder.
    val selected = states.firstOrNull { it.id == selectedId }
    FieldLabel("Bundesland")
    Box(modifier = Modifier.fillMaxWidth()) {
        // Fall back to the stored name only while an id is set
        val label = selected?.name ?: selectedName?.takeIf { selectedId.isNotBlank() } ?: "Kein Bundesland ausgewählt"
        TcButton(text = label, modifier = Modifier.fillMaxWidth(), variant = ButtonVariant.Default) { expanded = true }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // This first entry passes null so the caller can clear the selection; it is always
            // listed before the states.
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

private fun wishtypeLabel(value: Int): String = when (value) {
    0 -> "Kein Wunsch"
    1 -> "Frei"
    else -> "Arbeit"
}

private fun LocalDate.toGermanDate(): String = format(germanDateFormatter)

@Composable
private fun SettingsFrame(state: SettingsUiState, content: @Composable () -> Unit) {
    // Loading, error and success are checked independently, so several can show at once and
    // content always renders below them.
    if (state.loading) TcLoading("Lade Daten...")
    state.error?.let { TcError(it) }
    state.success?.let { TcCard { Text(it, color = TcColors.success, fontSize = 14.sp, fontWeight = FontWeight.Medium) } }
    content()
}

@Composable
private fun SettingsCard(title: String, helpText: String, content: @Composable () -> Unit) {
    TcCard(modifier = Modifier.fillMaxWidth()) {
        Text(title, color = TcColors.text, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Text(helpText, color = TcColors.textSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(8.dp))
        content()
    }
}
