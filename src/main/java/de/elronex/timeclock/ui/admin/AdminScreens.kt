/*
 * Renders the administration screens for public holidays and user roles, built from shared status,
 * card and row helpers and driven by an AdminUiState. The holiday screen holds its form fields as
 * saveable text and passes them down to a stateless HolidayForm. On create it turns the date text
 * into ISO form, reads the hours with a comma accepted as the decimal mark, splits the selected
 * state ids and hands all of it to the caller's onCreate. Both screens put their content inside
 * AdminFrame, so loading, error and success messages appear above it, and every list goes through
 * ListCard and DataRow. The date helpers share one dd.MM.yyyy formatter and accept either ISO or
 * German input.
 */
package de.elronex.timeclock.ui.admin

import android.app.DatePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.data.api.HolidayDto
import de.elronex.timeclock.data.api.RoleUserDto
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

@Composable
fun HolidaysAdminScreen(
    state: AdminUiState,
    isTablet: Boolean,
    onCreate: (String, Double?, String, List<String>) -> Unit,
    onDelete: (String) -> Unit,
) {
    // The date is kept as text rather than LocalDate so the user can type freely in either
    // accepted format; rememberSaveable keeps all four fields across configuration changes.
    var date by rememberSaveable { mutableStateOf(LocalDate.now().toGermanDate()) }
    var hours by rememberSaveable { mutableStateOf("8") }
    var description by rememberSaveable { mutableStateOf("") }
    // Holds selected state ids as one raw string; toggling through the buttons rewrites it in
    // comma-joined form.
    var stateIds by rememberSaveable { mutableStateOf("") }

    AdminFrame(state) {
        // On tablets the form and the two lists sit side by side with weights 0.9 and 1.1;
        // otherwise everything stacks. Each branch has its own copy of the create lambda, so a
        // change to one must be made in the other.
        if (isTablet) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(TcSpacing.xl),
                verticalAlignment = Alignment.Top,
            ) {
                HolidayForm(
                    state = state,
                    date = date,
                    onDate = { date = it },
                    hours = hours,
                    onHours = { hours = it },
                    description = description,
                    onDescription = { description = it },
                    stateIds = stateIds,
                    onStateIds = { stateIds = it },
                    onCreate = {
                        normalizeHolidayDate(date)?.let { isoDate ->
                            onCreate(isoDate, hours.replace(',', '.').toDoubleOrNull() ?: 8.0, description, parseStateIds(stateIds))
                            // After a successful create the date is shown again in dd.MM.yyyy form
                            // even if it was typed as ISO, and the description is cleared, while
                            // hours and selected states stay for the next entry.
                            date = LocalDate.parse(isoDate).toGermanDate()
                            description = ""
                        }
                    },
                    modifier = Modifier.weight(0.9f),
                )
                Column(
                    modifier = Modifier.weight(1.1f),
                    verticalArrangement = Arrangement.spacedBy(TcSpacing.lg),
                    horizontalAlignment = Alignment.Start,
                ) {
                    HolidayList("Zukünftige Feiertage", state.futureHolidays, onDelete)
                    HolidayList("Vergangene Feiertage", state.pastHolidays, onDelete)
                }
            }
        } else {
            HolidayForm(
                state = state,
                date = date,
                onDate = { date = it },
                hours = hours,
                onHours = { hours = it },
                description = description,
                onDescription = { description = it },
                stateIds = stateIds,
                onStateIds = { stateIds = it },
                onCreate = {
                    normalizeHolidayDate(date)?.let { isoDate ->
                        onCreate(isoDate, hours.replace(',', '.').toDoubleOrNull() ?: 8.0, description, parseStateIds(stateIds))
                        // Same reset as the tablet branch: the date is redrawn from the ISO value
                        // and only the description is cleared.
                        date = LocalDate.parse(isoDate).toGermanDate()
                        description = ""
                    }
                },
            )
            HolidayList("Zukünftige Feiertage", state.futureHolidays, onDelete)
            HolidayList("Vergangene Feiertage", state.pastHolidays, onDelete)
        }
    }
}

@Composable
fun RolesAdminScreen(
    state: AdminUiState,
    onUpdateRole: (String, Int) -> Unit,
) {
    // The role-5 notice is only text; the actual lock is applied per row in UserRoleRow.
    AdminFrame(state) {
        TcCard {
            Text(
                text = "Administratorrollen",
                color = TcColors.text,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "Rolle 5 bleibt geschützt und wird wie im Web-Client gesperrt.",
                modifier = Modifier.padding(top = TcSpacing.sm),
                color = TcColors.textMuted,
                fontSize = 14.sp,
            )
        }

        ListCard(
            title = "Benutzer",
            items = state.users,
            row = { user ->
                UserRoleRow(user, onUpdateRole)
            },
        )
    }
}

/**
 * Owns no state: every value and every change goes through the caller's parameters, so the caller
 * decides what happens on create.
 */
@Composable
private fun HolidayForm(
    state: AdminUiState,
    date: String,
    onDate: (String) -> Unit,
    hours: String,
    onHours: (String) -> Unit,
    description: String,
    onDescription: (String) -> Unit,
    stateIds: String,
    onStateIds: (String) -> Unit,
    onCreate: () -> Unit,
    modifier: Modifier = Modifier,
) {
    FormCard(title = "Feiertag hinzufügen", modifier = modifier) {
        HolidayDateInput(date, onDate)
        TcTextField(
            label = "Freie Stunden",
            value = hours,
            onValueChange = onHours,
            placeholder = "8",
        )
        TcTextField(
            label = "Beschreibung",
            value = description,
            onValueChange = onDescription,
            placeholder = "z.B. Tag der Deutschen Einheit",
        )
        // The state picker appears only when the state lists selectable states; otherwise stateIds
        // is sent as whatever the caller holds.
        if (state.holidayStates.isNotEmpty()) {
            Text(
                text = "Bundesländer",
                color = TcColors.textMuted,
                fontSize = 13.sp,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm),
                verticalArrangement = Arrangement.spacedBy(TcSpacing.sm),
            ) {
                // The selection set is parsed again from the raw string on each recomposition, so
                // typed and clicked ids are treated the same.
                val selected = parseStateIds(stateIds).toSet()
                // Each button flips its own id in the raw string; with "a,b" selected, clicking b
                // yields "a".
                state.holidayStates.forEach { item ->
                    TcButton(
                        text = item.name,
                        variant = if (item.id in selected) ButtonVariant.Primary else ButtonVariant.Default,
                        onClick = { onStateIds(toggleStateId(stateIds, item.id)) },
                    )
                }
            }
        }
        // The check only rejects blank fields; a non-blank date that fails to parse still reaches
        // onCreate, where normalizeHolidayDate returns null and nothing is sent, without any
        // message.
        TcButton(
            text = "Feiertag hinzufügen",
            variant = ButtonVariant.Primary,
            onClick = {
                if (date.isNotBlank() && description.isNotBlank()) onCreate()
            },
        )
    }
}

@Composable
private fun HolidayDateInput(
    value: String,
    onValueChange: (String) -> Unit,
) {
    val context = LocalContext.current
    // Seeds the picker with the typed date, or with today when the text does not parse.
    val currentDate = parseHolidayDate(value) ?: LocalDate.now()
    Row(
        horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm),
        verticalAlignment = Alignment.Bottom,
    ) {
        TcTextField(
            label = "Datum",
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            placeholder = "TT.MM.JJJJ oder YYYY-MM-DD",
        )
        // DatePickerDialog uses zero-based months, hence the minus one when opening and plus one
        // in the callback; the chosen date is written back in German form.
        TcButton(
            text = "Auswählen",
            variant = ButtonVariant.Default,
            onClick = {
                DatePickerDialog(
                    context,
                    { _, year, month, day ->
                        onValueChange(LocalDate.of(year, month + 1, day).toGermanDate())
                    },
                    currentDate.year,
                    currentDate.monthValue - 1,
                    currentDate.dayOfMonth,
                ).show()
            },
        )
    }
}

@Composable
private fun HolidayList(
    title: String,
    holidays: List<HolidayDto>,
    onDelete: (String) -> Unit,
) {
    ListCard(title = title, items = holidays) { holiday ->
        HolidayRow(holiday, onDelete)
    }
}

/**
 * The detail line shows date, hours and either the joined state names or "Bundesfeiertag" when the
 * holiday is federal or lists no states.
 */
@Composable
private fun HolidayRow(
    holiday: HolidayDto,
    onDelete: (String) -> Unit,
) {
    DataRow(
        title = holiday.description,
        details = "${holiday.date.toDisplayDate()} - ${holiday.hours} h - ${if (holiday.isFederal || holiday.states.isEmpty()) "Bundesfeiertag" else holiday.states.joinToString()}",
        action = "Löschen",
        variant = ButtonVariant.Danger,
        onAction = { onDelete(holiday.id) },
    )
}

@Composable
private fun UserRoleRow(
    user: RoleUserDto,
    onUpdateRole: (String, Int) -> Unit,
) {
    // A user counts as admin if either the numeric role is 1 or the role string is "admin"; the
    // toggle then sends 0 or 1 accordingly. The protected role 5 is locked: its button sends nothing.
    val isAdmin = user.role == 1 || user.roleString == "admin"
    val isLocked = user.role == 5
    // Label and button style check the lock first, so a locked user shows "Gesperrt" whatever the
    // admin flag says.
    DataRow(
        title = user.fullName,
        details = "${user.stateName ?: "-"} - ${if (isAdmin) "Administrator" else "Benutzer"}",
        action = if (isLocked) "Gesperrt" else if (isAdmin) "Zu Benutzer" else "Zu Admin",
        variant = if (isLocked) ButtonVariant.Default else if (isAdmin) ButtonVariant.Secondary else ButtonVariant.Primary,
        onAction = { if (!isLocked) onUpdateRole(user.id, if (isAdmin) 0 else 1) },
    )
}

/**
 * Loading, error and success are checked independently, so more than one of them can show at once
 * above the content.
 */
@Composable
private fun AdminFrame(
    state: AdminUiState,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.lg)) {
        if (state.loading) TcLoading("Lade Daten...")
        state.error?.let { TcError(it) }
        state.success?.let {
            TcCard {
                Text(
                    text = it,
                    color = TcColors.success,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
        content()
    }
}

/**
 * Wraps form fields in a titled card with medium spacing between them.
 */
@Composable
private fun FormCard(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    TcCard(modifier = modifier) {
        SectionTitle(title)
        Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.md)) {
            content()
        }
    }
}

/**
 * An empty list shows a placeholder text instead of rows, so the card and its title stay visible.
 */
@Composable
private fun <T> ListCard(
    title: String,
    items: List<T>,
    row: @Composable (T) -> Unit,
) {
    TcCard {
        SectionTitle(title)
        if (items.isEmpty()) {
            Text(
                text = "Keine Einträge vorhanden.",
                color = TcColors.textMuted,
                fontSize = 14.sp,
            )
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.sm)) {
                items.forEach { item -> row(item) }
            }
        }
    }
}

/**
 * Shared row layout: the text column takes all width left after the action button, which sits at
 * the end.
 */
@Composable
internal fun DataRow(
    title: String,
    details: String,
    action: String,
    variant: ButtonVariant,
    onAction: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TcColors.background, RoundedCornerShape(TcRadius.medium))
            .border(1.dp, TcColors.border, RoundedCornerShape(TcRadius.medium))
            .padding(TcSpacing.md),
        horizontalArrangement = Arrangement.spacedBy(TcSpacing.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = TcColors.text,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = details,
                color = TcColors.textMuted,
                fontSize = 13.sp,
            )
        }
        TcButton(text = action, variant = variant, onClick = onAction)
    }
}

@Composable
private fun SectionTitle(title: String) {
    Text(
        text = title,
        color = TcColors.text,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(bottom = TcSpacing.sm),
    )
}

/**
 * Commas, semicolons and spaces all separate ids and empty pieces are dropped, so "a, b;;c" gives
 * [a, b, c]; duplicates are kept.
 */
private fun parseStateIds(raw: String): List<String> =
    raw.split(',', ';', ' ')
        .map { it.trim() }
        .filter { it.isNotBlank() }

/**
 * Adds the id if absent, otherwise removes its first occurrence, and always returns the
 * comma-joined form; "a b" toggled with c gives "a,b,c".
 */
private fun toggleStateId(raw: String, id: String): String {
    val ids = parseStateIds(raw).toMutableList()
    if (ids.contains(id)) ids.remove(id) else ids.add(id)
    return ids.joinToString(",")
}

/**
 * The two-digit pattern is shared by formatting and parsing, so German input needs two-digit day
 * and month.
 */
private val germanDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY)

private fun LocalDate.toGermanDate(): String = format(germanDateFormatter)

// Accepts ISO (yyyy-MM-dd) first, then the German dd.MM.yyyy form.
private fun parseHolidayDate(raw: String): LocalDate? {
    val trimmed = raw.trim()
    if (trimmed.isBlank()) return null
    // If ISO parsing fails the German formatter is tried; when both fail the result is null rather
    // than an exception.
    return runCatching { LocalDate.parse(trimmed) }
        .recoverCatching { LocalDate.parse(trimmed, germanDateFormatter) }
        .getOrNull()
}

/**
 * Returns the ISO yyyy-MM-dd text from LocalDate.toString, or null when the input is blank or
 * matches neither format.
 */
private fun normalizeHolidayDate(raw: String): String? =
    parseHolidayDate(raw)?.toString()

/**
 * Null or blank gives "-"; ISO text is shown as dd.MM.yyyy; any other text is returned unchanged
 * because the parse failure falls back to the original string.
 */
private fun String?.toDisplayDate(): String {
    if (this == null || isBlank()) return "-"
    return runCatching {
        LocalDate.parse(this).let { date -> "%02d.%02d.%04d".format(date.dayOfMonth, date.monthValue, date.year) }
    }.getOrDefault(this)
}

// Card content explaining the permissions section to administrators.
internal val rightsCardContent: @Composable ColumnScope.() -> Unit = {
    SectionTitle("Rechte")
    Text(
        "Als Administrator k\u00f6nnen Sie hier die Berechtigungen anderer Benutzer verwalten.",
        color = TcColors.textMuted,
        fontSize = 14.sp)
}
