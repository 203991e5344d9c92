package de.elronex.timeclock.ui.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcSpacing
import java.time.LocalDate

private val Color333 = Color(0xFF333333)

@Composable
fun VacationScreen(
    state: BookingUiState,
    isTablet: Boolean,
    onCreate: (Int, String, String) -> Unit,
    onDelete: (String) -> Unit,
) {
    // "0" = date range, "1" = half day
    var mode by rememberSaveable { mutableStateOf("0") }
    // Dates are kept as ISO strings (for example 2024-05-03) so rememberSaveable can restore them.
    // Both default to today, so the initial range is a single day.
    var startDate by rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    var endDate by rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    Phase4Frame(state.vacationLoading, state.vacationError) {
        FormCard("Urlaub eintragen", isTablet) {
            FieldLabel("Umfang")
            Row(horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm)) {
                TcButton(
                    "Zeitraum",
                    variant = if (mode == "0") ButtonVariant.Primary else ButtonVariant.Default,
                    onClick = { mode = "0" },
                )
                // Setting endDate to startDate here means a later end date picked in range mode
                // does not remain hidden while in half-day mode.
                TcButton(
                    "Halber Tag",
                    variant = if (mode == "1") ButtonVariant.Primary else ButtonVariant.Default,
                    onClick = {
                        mode = "1"
                        endDate = startDate
                    },
                )
            }
            DateField("Urlaubsbeginn", startDate) {
                startDate = it
                // A half day always ends on its start date
                if (mode == "1") endDate = it
            }
            // The end field is hidden in half-day mode because endDate follows startDate there.
            if (mode != "1") {
                DateField("Urlaubsende", endDate) { endDate = it }
            }
            // Any mode that doesn't parse as a number is sent as a date range (0). A half day
            // sends its start date twice, so endDate cannot leak into it.
            TcButton(
                "Urlaub eintragen",
                variant = ButtonVariant.Primary,
                onClick = {
                    val type = mode.toIntOrNull() ?: 0
                    onCreate(type, startDate, if (type == 1) startDate else endDate)
                },
            )
        }
        ListCard("Urlaubseintr\u00e4ge", state.vacations) { item ->
            VacationRow(item, onDelete)
        }
    }
}
