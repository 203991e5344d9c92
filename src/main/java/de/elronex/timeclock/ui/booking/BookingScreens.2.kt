package de.elronex.timeclock.ui.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcSpacing
import java.time.LocalDate

/*
 * The sick-leave screen lets the user pick dates and a sickness type,
 * list earlier entries and create or delete them.
 */
@Composable
fun SickScreen(
    state: BookingUiState,
    isTablet: Boolean,
    onCreate: (String, String, String) -> Unit,
    onDelete: (String) -> Unit,
) {
    // Dates are held as ISO strings (for example "2024-03-05") so rememberSaveable can keep them
    // across recreation; both default to today, giving a one-day entry.
    var dateFrom by rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    var dateTo by rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    var typeId by rememberSaveable { mutableStateOf(state.sickTypes.firstOrNull()?.id ?: "") }
    // sickTypes may still be empty on first composition, so typeId starts blank; once the list
    // arrives this picks its first id. A type the user already chose is kept because only a blank
    // id is replaced.
    LaunchedEffect(state.sickTypes) { if (typeId.isBlank()) typeId = state.sickTypes.firstOrNull()?.id ?: "" }
    Phase4Frame(state.sickLoading, state.sickError) {
        FormCard("Erkrankung eintragen", isTablet) {
            DateField("Erster Krankheitstag", dateFrom) { dateFrom = it }
            DateField("Letzter Krankheitstag", dateTo) { dateTo = it }
            FieldLabel("Krankheitstyp")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm), verticalArrangement = Arrangement.spacedBy(TcSpacing.sm)) {
                state.sickTypes.forEach { type -> TcButton(type.name, variant = if (type.id == typeId) ButtonVariant.Primary else ButtonVariant.Default, onClick = { typeId = type.id }) }
            }
            // Nothing is created while no type is selected, and a blank end date falls back to the
            // start date, making it a single day.
            TcButton("Erkrankung eintragen", variant = ButtonVariant.Primary, onClick = {
                if (typeId.isNotBlank()) onCreate(typeId, dateFrom, dateTo.ifBlank { dateFrom })
            })
        }
        ListCard("Krankheitseinträge", state.sickEntries) { entry -> SickRow(entry, onDelete) }
    }
}
