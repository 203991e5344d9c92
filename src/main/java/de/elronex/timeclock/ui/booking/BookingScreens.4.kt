package de.elronex.timeclock.ui.booking

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcColors

@Composable
fun TimefixScreen(state: BookingUiState, onOriginalDateChange: (String) -> Unit, onSubmit: (String, String, String, String) -> Unit, onTimefixChange: (String) -> Unit) {
    // These fields are saveable so the form survives configuration changes.
    var selectedId by rememberSaveable { mutableStateOf("") }
    var newDate by rememberSaveable { mutableStateOf("") }
    var selectedTime by rememberSaveable { mutableStateOf("") }
    var selectedAction by rememberSaveable { mutableStateOf("") }
    val highlighted = state.timefixPermissions.canModifyOwnEntries
    Phase4Frame(state.timefixLoading, state.timefixError) {
        FormCard("Zeitkorrektur", highlighted) {
            DateField("Datum des Original-Eintrags", state.timefixDate, onOriginalDateChange)
            // Picking an entry prefills the new time and action from it.
            WorklogDropdown(state.worklogEntries, selectedId) { entry ->
                selectedId = entry.id
                // A null time or action keeps whatever was entered before instead of clearing the
                // field.
                entry.time?.let { selectedTime = it }
                entry.action?.let { selectedAction = it }
            }
            DateField("Neues Datum", newDate) { newDate = it }
            TimeField("Neue Uhrzeit", selectedTime) { selectedTime = it }
            ActionDropdown(selectedAction) { selectedAction = it }
            // Clicking without a selected entry does nothing; the new date, time and action are
            // passed as they are, even blank.
            TcButton("Korrektur erstellen", variant = ButtonVariant.Primary, onClick = {
                if (selectedId.isNotBlank()) {
                    onSubmit(selectedId, newDate, selectedTime, selectedAction)
                }
            })
            if (state.worklogEntries.isEmpty()) {
                Text("Für dieses Datum sind keine Worklog-Einträge vorhanden.", color = TcColors.textMuted, fontSize = 13.sp)
            }
        }
        ListCard("Worklog-Einträge am Datum", state.worklogEntries) { entry ->
            Text(listOfNotNull(entry.time, entry.action).joinToString(" "), color = TcColors.textMuted, fontSize = 13.sp)
        }
        ListCard("Zeitkorrekturen heute", state.timefixes) { item ->
            TimefixRow(item, onTimefixChange)
        }
    }
}

@Composable
fun WorkdaysScreen(state: BookingUiState, onYear: (Int) -> Unit) {
    val selectedYear = rememberSaveable { mutableStateOf(state.workdaysYear) }
    // The saved year is only seeded once, so this effect copies every new state.workdaysYear into
    // it; without it a year changed from outside would not show in the dropdown.
    androidx.compose.runtime.LaunchedEffect(state.workdaysYear) { selectedYear.value = state.workdaysYear }
    Phase4Frame(state.workdaysLoading, state.workdaysError) {
        FormCard("Arbeitstage", false) {
            YearDropdown(selectedYear.value) {
                // The local year is set before calling onYear so the dropdown shows the choice
                // right away, before state catches up.
                selectedYear.value = it
                onYear(it)
            }
        }
        WorkdaysCard(state.workdays)
    }
}

@Composable
fun CalendarScreen(state: BookingUiState, onMonth: (Int) -> Unit) {
    Phase4Frame(state.calendarLoading, state.calendarError) {
        CalendarCard(state, onMonth)
    }
}
