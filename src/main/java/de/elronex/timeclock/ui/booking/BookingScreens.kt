/*
 * Compose screens for booking vacation, sick leave and time corrections, plus a yearly workday
 * statistic and a monthly calendar. Each public screen reads a BookingUiState, keeps its form
 * inputs in rememberSaveable state, and reports user actions only through the callbacks it is
 * given. Every screen wraps its content in BookingFrame, builds its form with FormCard and the
 * date, time and dropdown pickers below, and lists existing entries through ListCard with
 * DataRow-based rows. Dates are held as ISO strings made by LocalDate.toString and are reformatted
 * for display by the private extension helpers at the end.
 */
@file:Suppress("unused")

package de.elronex.timeclock.ui.booking

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.data.api.CalendarDayDto
import de.elronex.timeclock.data.api.CalendarDto
import de.elronex.timeclock.data.api.SickEntryDto
import de.elronex.timeclock.data.api.TimefixDto
import de.elronex.timeclock.data.api.VacationDto
import de.elronex.timeclock.data.api.WorkdaysDto
import de.elronex.timeclock.data.api.WorklogEntryDto
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.components.TcCard
import de.elronex.timeclock.ui.components.TcError
import de.elronex.timeclock.ui.components.TcLoading
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcColors
import de.elronex.timeclock.ui.theme.TcRadius
import de.elronex.timeclock.ui.theme.TcSpacing
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Text colour used only by FieldLabel for the labels above the inputs.
 */
private val Color333 = Color(0xFF333333)

/**
 * Vacation form and list. onCreate receives the mode as an Int, then the start and end dates as
 * ISO strings. onDelete receives the id of a listed vacation.
 */
@Composable
fun VacationScreen(
    state: BookingUiState,
    isTablet: Boolean,
    onCreate: (Int, String, String) -> Unit,
    onDelete: (String) -> Unit,
) {
    // "0" = date range, "1" = half day
    var mode by rememberSaveable { mutableStateOf("0") }
    // Both dates start as today and survive configuration changes as ISO strings, so a new form
    // books a single day unless the user changes it.
    var startDate by rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    var endDate by rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    BookingFrame(state.vacationsLoading, state.vacationsError) {
        FormCard("Urlaub eintragen", isTablet) {
            FieldLabel("Umfang")
            Row(horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm)) {
                TcButton(
                    "Zeitraum",
                    variant = if (mode == "0") ButtonVariant.Primary else ButtonVariant.Default,
                    onClick = { mode = "0" },
                )
                // Switching to half day also copies the start date into endDate. The hidden end
                // field then never keeps an older, different value.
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
            if (mode != "1") {
                DateField("Urlaubsende", endDate) { endDate = it }
            }
            // The mode string is parsed back to an Int, and anything unparsable counts as 0. For
            // type 1 the start date is sent twice, so a half day always has equal start and end,
            // whatever endDate holds.
            TcButton(
                "Urlaub eintragen",
                variant = ButtonVariant.Primary,
                onClick = {
                    val type = mode.toIntOrNull() ?: 0
                    onCreate(type, startDate, if (type == 1) startDate else endDate)
                },
            )
        }
        // Each vacation becomes a VacationRow with a delete button wired to its id.
        ListCard("Urlaubseintr\u00e4ge", state.vacations) { item ->
            VacationRow(item, onDelete)
        }
    }
}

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
    // Both dates default to today and are kept as ISO strings across recreation.
    var dateFrom by rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    var dateTo by rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    // Preselects the first sick type's id. It falls back to an empty string when the types have
    // not arrived yet.
    var typeId by rememberSaveable { mutableStateOf(state.sickTypes.firstOrNull()?.id ?: "") }
    // When the sick types load after the first composition, the still-blank selection is filled
    // with the first type. A selection the user already made is kept.
    LaunchedEffect(state.sickTypes) { if (typeId.isBlank()) typeId = state.sickTypes.firstOrNull()?.id ?: "" }
    BookingFrame(state.sickLoading, state.sickError) {
        FormCard("Erkrankung eintragen", isTablet) {
            DateField("Erster Krankheitstag", dateFrom) { dateFrom = it }
            DateField("Letzter Krankheitstag", dateTo) { dateTo = it }
            FieldLabel("Krankheitstyp")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm), verticalArrangement = Arrangement.spacedBy(TcSpacing.sm)) {
                // One button per sick type. The selected type is drawn as Primary, which makes the
                // buttons act as a single-choice group.
                state.sickTypes.forEach { type -> TcButton(type.name, variant = if (type.id == typeId) ButtonVariant.Primary else ButtonVariant.Default, onClick = { typeId = type.id }) }
            }
            // Nothing is sent while no type is selected. A blank end date falls back to the start
            // date, so the range covers at least one day.
            TcButton("Erkrankung eintragen", variant = ButtonVariant.Primary, onClick = {
                if (typeId.isNotBlank()) onCreate(typeId, dateFrom, dateTo.ifBlank { dateFrom })
            })
        }
        ListCard("Krankheitseinträge", state.sickEntries) { entry -> SickRow(entry, onDelete) }
    }
}

// Screen for fixing bookings of one day. The input fields live in saveable state; the effects
// preselect the first worklog entry and fill in the date when it is still blank.
@Composable
fun TimefixScreen(
    state: BookingUiState,
    isTablet: Boolean,
    onDate: (String) -> Unit,
    onCreate: (String, String, String, String) -> Unit,
    onDelete: (String) -> Unit
) {
    // Id of the worklog entry being corrected. Empty means nothing is chosen yet.
    var worklogId by rememberSaveable { mutableStateOf("") }
    // Starts from the date of the original entry and is then edited independently of it.
    var newDate by rememberSaveable { mutableStateOf(state.timefixDate) }
    var time by rememberSaveable { mutableStateOf("08:00") }
    var action by rememberSaveable { mutableStateOf("start work") }

    // Runs whenever the entry list changes. If the chosen id is blank or no longer in the list,
    // the first entry is selected and its time and action are copied into the form. An empty list
    // clears the id and leaves time and action as they are.
    LaunchedEffect(state.worklogEntries) {
        if (worklogId.isBlank() || state.worklogEntries.none { it.id == worklogId }) {
            val first = state.worklogEntries.firstOrNull()
            worklogId = first?.id.orEmpty()
            first?.time?.let { time = it }
            first?.action?.let { action = it }
        }
    }
    // Only fills newDate while it is still blank. A date the user picked is not overwritten when
    // the original date changes.
    LaunchedEffect(state.timefixDate) {
        if (newDate.isBlank()) newDate = state.timefixDate
    }

    BookingFrame(state.timefixLoading, state.timefixError) {
        // The field values are passed down with setter lambdas, so timefixContent stays stateless
        // and this screen keeps ownership of the saved values.
        timefixContent(
            isTablet = isTablet,
            state = state,
            onDate = onDate,
            worklogId = worklogId,
            onWorklogIdChange = { worklogId = it },
            time = time,
            onTimeChange = { time = it },
            action = action,
            onActionChange = { action = it },
            newDate = newDate,
            onNewDateChange = { newDate = it },
            onCreate = onCreate,
            onDelete = onDelete
        )
    }
}

// The form and lists of TimefixScreen; the field values live in the caller, which preselects them.
@Composable
private fun timefixContent(
    isTablet: Boolean,
    state: BookingUiState,
    onDate: (String) -> Unit,
    worklogId: String,
    onWorklogIdChange: (String) -> Unit,
    time: String,
    onTimeChange: (String) -> Unit,
    action: String,
    onActionChange: (String) -> Unit,
    newDate: String,
    onNewDateChange: (String) -> Unit,
    onCreate: (String, String, String, String) -> Unit,
    onDelete: (String) -> Unit,
) {
    // The isTablet flag is forwarded to FormCard.
    FormCard("Zeitkorrektur", isTablet) {
        // Changing the original date goes straight to onDate and is not stored locally. The caller
        // is expected to reload the entries, which then retriggers the preselection effect.
        DateField("Datum des Original-Eintrags", state.timefixDate, onDate)
        // Picking an entry prefills the new time and action from it.
        WorklogDropdown(state.worklogEntries, worklogId) { entry ->
            onWorklogIdChange(entry.id)
            // Null time or action fields leave the current form value untouched.
            entry.time?.let(onTimeChange)
            entry.action?.let(onActionChange)
        }
        DateField("Neues Datum", newDate, onNewDateChange)
        TimeField("Neue Uhrzeit", time, onTimeChange)
        ActionDropdown(action, onActionChange)
        // The four values are sent as they stand, including an empty worklogId when nothing is
        // selected.
        TcButton("Korrektur erstellen", variant = ButtonVariant.Primary, onClick = { onCreate(worklogId, newDate, time, action) })
    }
    // Rows come from the shared ComposableSingletons lambda, so worklog entries get no delete
    // button.
    ListCard("Worklog-Einträge am Datum", state.worklogEntries, ComposableSingletons.worklogRow)
    ListCard("Zeitkorrekturen heute", state.timefixes) { item -> TimefixRow(item, onDelete) }
}

/**
 * Alternative time-correction screen with the same form and lists. It starts with all fields empty
 * and keeps them in its own saveable state, with no preselection effects.
 */
@Composable
fun TimefixScreen(state: BookingUiState, onOriginalDateChange: (String) -> Unit, onSubmit: (String, String, String, String) -> Unit, onDelete: (String) -> Unit) {
    var selectedId by rememberSaveable { mutableStateOf("") }
    var newDate by rememberSaveable { mutableStateOf("") }
    var selectedTime by rememberSaveable { mutableStateOf("") }
    var selectedAction by rememberSaveable { mutableStateOf("") }
    // The permission flag is passed as FormCard's second argument.
    val highlighted = state.timefixPermissions.canModifyOwnEntries
    BookingFrame(state.timefixLoading, state.timefixError) {
        FormCard("Zeitkorrektur", highlighted) {
            DateField("Datum des Original-Eintrags", state.timefixDate, onOriginalDateChange)
            // Picking an entry prefills the new time and action from it.
            WorklogDropdown(state.worklogEntries, selectedId) { entry ->
                selectedId = entry.id
                entry.time?.let { selectedTime = it }
                entry.action?.let { selectedAction = it }
            }
            DateField("Neues Datum", newDate) { newDate = it }
            TimeField("Neue Uhrzeit", selectedTime) { selectedTime = it }
            ActionDropdown(selectedAction) { selectedAction = it }
            // The correction is only submitted once an entry has been picked. Blank date, time or
            // action values are still forwarded unchanged.
            TcButton("Korrektur erstellen", variant = ButtonVariant.Primary, onClick = {
                if (selectedId.isNotBlank()) {
                    onSubmit(selectedId, newDate, selectedTime, selectedAction)
                }
            })
            // A hint shown under the form when the chosen original date has no worklog entries.
            if (state.worklogEntries.isEmpty()) {
                Text("Für dieses Datum sind keine Worklog-Einträge vorhanden.", color = TcColors.textMuted, fontSize = 13.sp)
            }
        }
        // A plain text line per entry with time and raw action. Null parts are dropped, for
        // example an entry without an action shows only its time.
        ListCard("Worklog-Einträge am Datum", state.worklogEntries) { entry ->
            Text(listOfNotNull(entry.time, entry.action).joinToString(" "), color = TcColors.textMuted, fontSize = 13.sp)
        }
        ListCard("Zeitkorrekturen heute", state.timefixes) { item ->
            TimefixRow(item, onDelete)
        }
    }
}

/**
 * Yearly statistics screen. onYear reports the year picked in the dropdown.
 */
@Composable
fun WorkdaysScreen(state: BookingUiState, onYear: (Int) -> Unit) {
    // A local copy of the year, so the dropdown shows a new choice immediately, before the state
    // catches up.
    val selectedYear = rememberSaveable { mutableStateOf(state.workdaysYear) }
    // Whenever the state's year changes, the local copy is reset to it, which keeps the two from
    // drifting apart.
    LaunchedEffect(state.workdaysYear) { selectedYear.value = state.workdaysYear }
    BookingFrame(state.workdaysLoading, state.workdaysError) {
        FormCard("Arbeitstage", false) {
            // Updates the local value first, then asks the caller to load that year.
            YearDropdown(selectedYear.value) {
                selectedYear.value = it
                onYear(it)
            }
        }
        WorkdaysCard(state.workdays)
    }
}

/* ----------------- Dienstkalender ----------------- */

@Composable
fun CalendarScreen(
    state: BookingUiState,
    onMonthChange: (Int) -> Unit,
) = BookingFrame(state.calendarLoading, state.calendarError) {
    // Header card with previous and next buttons around the month title. The buttons only send a
    // step of -1 or +1; the caller computes the new month.
    TcCard {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            TcButton("←", variant = ButtonVariant.Secondary, onClick = { onMonthChange(-1) })
            // YearMonth.of requires calendarMonth in 1..12 and throws otherwise. The title is
            // formatted as the full German month name and year.
            val ym = YearMonth.of(state.calendarYear, state.calendarMonth)
            Text(
                ym.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.GERMANY)),
                color = TcColors.text, fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
            )
            TcButton("→", variant = ButtonVariant.Secondary, onClick = { onMonthChange(1) })
        }
    }
    // The grid below draws whatever calendar the state currently holds, or a placeholder when it
    // is null.
    CalendarGrid(state.calendar)
}

@Composable
private fun BookingFrame(loading: Boolean, error: String?, content: @Composable () -> Unit) {
    // Loading indicator, error and content are not exclusive. All three can be shown at once, and
    // the content is always composed even while loading or after an error.
    if (loading) TcLoading("Lade Daten...")
    if (error != null) TcError(error)
    content()
}

/**
 * A card with a title and a column of inputs spaced by TcSpacing.md. The isTablet parameter is
 * accepted but does not affect the layout.
 */
@Composable
private fun FormCard(title: String, isTablet: Boolean, content: @Composable ColumnScope.() -> Unit) {
    TcCard {
        SectionTitle(title)
        Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.md)) { content() }
    }
}

/** Datepicker-getriggerter Textfeld-Ersatz. */
@Composable
private fun DateField(label: String, value: String, onValueChange: (String) -> Unit) {
    // The context is read here because DatePickerDialog is a platform dialog that needs a Context,
    // not a composable.
    val ctx = LocalContext.current
    // An empty or unparsable value falls back to today, both for the button text and as the
    // dialog's start date.
    val initial = runCatching { LocalDate.parse(value) }.getOrDefault(LocalDate.now())
    FieldLabel(label)
    TcButton(
        initial.format(DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY)),
        modifier = Modifier.fillMaxWidth(),
        variant = ButtonVariant.Default,
    ) {
        // DatePickerDialog uses zero-based months, so one is subtracted on open and added back on
        // pick. Picking day 5 of month index 2 yields LocalDate.of(y, 3, 5), stored as an ISO
        // string.
        DatePickerDialog(
            ctx,
            { _, y, m, d -> onValueChange(LocalDate.of(y, m + 1, d).toString()) },
            initial.year, initial.monthValue - 1, initial.dayOfMonth,
        ).show()
    }
}

/**
 * Time picker shown as a button with "HH:mm" text. The value is stored as that same string.
 */
@Composable
private fun TimeField(label: String, value: String, onValueChange: (String) -> Unit) {
  val context = LocalContext.current
  // A missing or non-numeric hour or minute falls back to 8 and 0. For example "" shows 08:00, and
  // "7:5" shows 07:05.
  val parts = value.split(":")
  val hour = parts.getOrNull(0)?.toIntOrNull() ?: 8
  val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
  FieldLabel(label)
  TcButton(
    text = String.format("%02d:%02d", hour, minute),
    modifier = Modifier.fillMaxWidth(),
    variant = ButtonVariant.Default,
  ) {
    // The true argument selects a 24-hour dialog. The picked time is written back zero-padded, so
    // the string always has the form HH:mm.
    TimePickerDialog(
      context,
      { _, selectedHour, selectedMinute ->
        onValueChange(String.format("%02d:%02d", selectedHour, selectedMinute))
      },
      hour,
      minute,
      true,
    ).show()
  }
}

/**
 * Dropdown for choosing a worklog entry. It hands the whole entry to onSelect so the caller can
 * copy its time and action.
 */
@Composable
private fun WorklogDropdown(
  entries: List<WorklogEntryDto>,
  selectedId: String,
  onSelect: (WorklogEntryDto) -> Unit,
) {
  // Open state is saveable, so an open menu stays open after recreation.
  var expanded by rememberSaveable { mutableStateOf(false) }
  // If selectedId matches no entry, the button falls back to a hint text instead of a label.
  val current = entries.firstOrNull { it.id == selectedId }
  FieldLabel("Eintrag")
  Box(modifier = Modifier.fillMaxWidth()) {
    TcButton(
      text = current?.toWorklogLabel()
        ?: if (entries.isEmpty()) "Keine Einträge für dieses Datum" else "Bitte wählen",
      modifier = Modifier.fillMaxWidth(),
      variant = ButtonVariant.Default,
    ) {
      // With no entries the menu is never opened, so an empty DropdownMenu is not shown.
      if (entries.isNotEmpty()) expanded = true
    }
    DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
      entries.forEach { entry ->
        DropdownMenuItem(
          text = { Text(entry.toWorklogLabel(), color = TcColors.text) },
          onClick = {
            onSelect(entry)
            expanded = false
          },
        )
      }
    }
  }
}

// Two dropdown pickers, one for the action type and one for the year,
// each a button that opens a menu.
@Composable
private fun ActionDropdown(
    value: String,
    onValueChange: (String) -> Unit,
) {
    // Action picker. It stores the raw English keys and shows their German labels.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // The four keys match the cases handled by toActionLabel. A value outside this list is still
    // shown on the button unchanged.
    val options = listOf("start work", "stop work", "start pause", "stop pause")

    FieldLabel("Neuer Eintrags-Typ")
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The button shows the current value's label, or the raw value when it is not one of the
        // four keys.
        TcButton(
            value.toActionLabel(),
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Default,
            onClick = { expanded = true },
        )
        // Picking an option reports its raw key, not the label, and closes the menu.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.toActionLabel(), color = TcColors.text) },
                    onClick = {
                        onValueChange(option)
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * Year picker with a fixed list of years.
 */
@Composable
private fun YearDropdown(
    value: Int,
    onValueChange: (Int) -> Unit,
) {
    var expanded by rememberSaveable { mutableStateOf(false) }
    // 101 selectable years, from 2000 to 2100 inclusive. A value outside this range is still
    // displayed on the button but cannot be picked again.
    val years = (2000..2100)
    FieldLabel("Jahr")
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        TcButton(
            value.toString(),
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Default,
            onClick = { expanded = true },
        )
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            years.forEach { year ->
                DropdownMenuItem(
                    text = { Text(year.toString(), color = TcColors.text) },
                    onClick = {
                        onValueChange(year)
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * Row used by all list entries: a bold title, a muted detail line, and an optional delete button.
 */
@Composable
private fun DataRow(
    title: String,
    details: String,
    onDelete: (() -> Unit)? = null
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TcColors.background, RoundedCornerShape(TcRadius.medium))
            .border(1.dp, TcColors.border, RoundedCornerShape(TcRadius.medium))
            .padding(TcSpacing.md),
        horizontalArrangement = Arrangement.spacedBy(TcSpacing.md),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted column takes the width left over, so long text wraps instead of pushing the
        // delete button out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, color = TcColors.text)
            Text(details, fontSize = 13.sp, color = TcColors.textMuted)
        }
        // Rows without an onDelete, such as worklog rows, get no delete button.
        if (onDelete != null) {
            TcButton(text = "Löschen", variant = ButtonVariant.Danger, onClick = onDelete)
        }
    }
}

/**
 * Yearly statistics card, or a placeholder text while dto is null.
 */
@Composable
private fun WorkdaysCard(dto: WorkdaysDto?) {
    TcCard {
        SectionTitle("Jahresstatistik")
        if (dto == null) {
            Text("Keine Statistik geladen.", color = TcColors.textMuted)
        } else {
            Detail("Jahr", dto.year.toString())
            Detail("Werktage", dto.workdays.toString())
            Detail("Feiertage", dto.holidays.toString())
            Detail("Urlaubstage", dto.vacationDays.toString())
            // Sick days are shown together with their percentage in parentheses, for example 4
            // (2.5%).
            Detail("Krankheitstage", "${dto.sickDays} (${dto.sickPercentage}%)")
            Detail("Gearbeitete Tage", dto.workedDays.toString())
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        fontSize = 18.sp,
        color = TcColors.text,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(bottom = TcSpacing.md),
    )
}

/**
 * Draws the calendar week by week. A null calendar shows a placeholder instead.
 */
@Composable
private fun CalendarGrid(calendar: CalendarDto?) {
    TcCard {
        SectionTitle("Kalender")
        if (calendar == null) {
            Text(
                text = "Kein Kalender geladen.",
                color = TcColors.textMuted,
            )
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(TcSpacing.sm),
            ) {
                // Each week is its own FlowRow, so a week whose 92 dp cells do not fit the width
                // wraps onto further lines instead of being cut off.
                calendar.weeks.forEach { week ->
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm),
                        verticalArrangement = Arrangement.spacedBy(TcSpacing.sm),
                    ) {
                        week.forEach { day ->
                            CalendarCell(day)
                        }
                    }
                }
            }
        }
    }
}

/**
 * One calendar day with its weekday, day number and any holiday, sick, vacation and worked-hours
 * lines.
 */
@Composable
private fun CalendarCell(day: CalendarDayDto) {
    // Today takes precedence, so today's cell keeps its highlight even if it is flagged as outside
    // the current month.
    val cellBg = when {
        day.isToday -> TcColors.activeMenu
        day.isCurrentMonth.not() -> TcColors.card
        else -> TcColors.background
    }
    Column(
        modifier = Modifier
            .width(92.dp)
            .background(cellBg, RoundedCornerShape(TcRadius.medium))
            .border(1.dp, TcColors.border, RoundedCornerShape(TcRadius.medium))
            .padding(TcSpacing.sm),
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(TcSpacing.xs),
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = day.toWeekdayLabel(),
                color = TcColors.textMuted,
                fontSize = 11.sp,
            )
            Text(
                text = day.day.toString(),
                color = TcColors.text,
                fontWeight = FontWeight.SemiBold,
                fontSize = 16.sp,
            )
        }
        day.holiday?.let {
            Text(
                text = it,
                color = TcColors.danger,
                fontSize = 11.sp,
            )
        }
        if (day.sick) {
            Text(
                text = "Krank",
                color = TcColors.secondary,
                fontSize = 11.sp,
            )
        }
        // Any non-null vacation value shows a line. Only "half" is shown as a half day; every
        // other value counts as a full vacation day.
        if (day.vacation != null) {
            Text(
                text = when (day.vacation) {
                    "half" -> "Urlaub 1/2"
                    else -> "Urlaub"
                },
                color = TcColors.primary,
                fontSize = 11.sp,
            )
        }
        // Worked hours are given as a decimal number of hours and shown as h:mm.
        day.workedHours?.let {
            Text(
                text = it.toHourMinuteLabel(),
                color = TcColors.textMuted,
                fontSize = 11.sp,
            )
        }
    }
}

// Detail row composable and the small helpers that format dates, action labels,
// weekdays and hour values for display.

@Composable
private fun Detail(label: String, value: String) {
    // Label and value pushed to opposite ends of a full-width row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label + ":", color = TcColors.textMuted, fontSize = 14.sp)
        Text(value, color = TcColors.text, fontSize = 14.sp)
    }
}

// ─── Helper functions ─────────────────────────────────────────────────────────

private fun String?.toDisplayDate(): String {
    // Null or blank input is shown as a dash.
    if (this.isNullOrBlank()) return "—"
    return try {
        // Only the first ten characters, the yyyy-MM-dd part, are parsed, so timestamps with a
        // time part work as well. Shorter or malformed strings throw, are caught, and are returned
        // unchanged.
        val date = LocalDate.parse(this.substring(0, 10))
        date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY))
    } catch (_: Throwable) { this }
}

/**
 * Maps the four known action keys to German labels. Any other string is returned as is.
 */
private fun String.toActionLabel(): String = when (this) {
    "start work"  -> "Arbeit beginnen"
    "start pause" -> "Pause beginnen"
    "stop pause"  -> "Pause beenden"
    "stop work"   -> "Arbeit beenden"
    else          -> this
}

/** Worklog entry as "time - action label" */
private fun WorklogEntryDto.toWorklogLabel(): String {
    // Missing time or action become a dash, so the label always has the "time - action" shape.
    val time   = this.time ?: "—"
    val action = this.action ?: "—"
    return "$time - ${action.toActionLabel()}"
}

/**
 * Short German weekday name of the day's date.
 */
private fun CalendarDayDto.toWeekdayLabel(): String {
    return try {
        // An unparsable date leads to an empty label instead of an exception.
        val date = LocalDate.parse(this.date)
        date.format(DateTimeFormatter.ofPattern("EEE", Locale.GERMANY))
    } catch (_: Throwable) { "" }
}

/**
 * Converts decimal hours to h:mm.
 */
private fun Double.toHourMinuteLabel(): String {
    // Rounded to whole minutes and clamped at zero. For example 7.75 h gives 465 minutes, so 7 and
    // 45, shown as "7:45". Any negative input shows "0:00".
    val totalMinutes = (this * 60).roundToInt().coerceAtLeast(0)
    val h = totalMinutes / 60
    val m = totalMinutes % 60
    return "%d:%02d".format(h, m)
}

/**
 * Label placed above each form input.
 */
@Composable
private fun FieldLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(bottom = TcSpacing.sm),
        color = Color333,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
    )
}

// --- Shared content ---
@Composable
private fun <T> ListCard(title: String, entries: List<T>, render: @Composable (T) -> Unit) {
    // Shows a fixed text for an empty list, otherwise calls render once per entry in list order.
    TcCard {
        SectionTitle(title)
        if (entries.isEmpty()) {
            Text(text = "Keine Eintr\u00e4ge vorhanden.", color = TcColors.textMuted, fontSize = 14.sp)
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.sm)) {
                entries.forEach { render(it) }
            }
        }
    }
}

/**
 * Vacation list row. Its delete action passes the vacation's id.
 */
@Composable
private fun VacationRow(entry: VacationDto, onDelete: (String) -> Unit) {
    // Entries without a type are titled with the generic vacation text.
    val typeName = entry.type ?: "Urlaub"
    // Both ends are formatted through toDisplayDate, so a missing date shows as a dash.
    val dates = "${entry.startDate.toDisplayDate()} - ${entry.endDate.toDisplayDate()}"
    // Keyed on entry and onDelete, so the click lambda is rebuilt only when either changes and
    // never captures a stale id; other recompositions reuse it and DataRow gets a stable onDelete.
    DataRow(title = typeName, details = dates, onDelete = remember(entry, onDelete) { { onDelete(entry.id) } })
}

@Composable
private fun SickRow(entry: SickEntryDto, onDelete: (String) -> Unit) {
    // Entries without a type name fall back to a generic sickness title.
    val typeName = entry.sickTypeName ?: "Krankheit"
    val dates = "${entry.startDate.toDisplayDate()} - ${entry.endDate.toDisplayDate()}"
    DataRow(title = typeName, details = dates, onDelete = remember(entry, onDelete) { { onDelete(entry.id) } })
}

@Composable
private fun TimefixRow(entry: TimefixDto, onDelete: (String) -> Unit) {
    val title = entry.newAction?.toActionLabel() ?: "Zeitkorrektur"
    // Shows original date and time, an arrow, then the new date and time, with a dash for each
    // missing part.
    val subtitle = "${entry.originalDate.toDisplayDate()} ${entry.originalTime ?: "\u2014"} \u2192 ${entry.newDate.toDisplayDate()} ${entry.newTime ?: "\u2014"}"
    DataRow(title = title, details = subtitle, onDelete = remember(entry, onDelete) { { onDelete(entry.id) } })
}

@Composable
private fun WorklogRow(entry: WorklogEntryDto) {
    val title = entry.action?.toActionLabel() ?: "Eintrag"
    // The raw tstamp is shown in parentheses after the time, with a dash when either is missing.
    val subtitle = "${entry.time ?: "\u2014"} (${entry.tstamp ?: "\u2014"})"
    // No onDelete is passed, unlike the vacation, sick and timefix rows, which hand the entry id to
    // onDelete.
    DataRow(title = title, details = subtitle)
}

/**
 * Holds the worklog row lambda as one shared instance that timefixContent passes to ListCard.
 */
internal object ComposableSingletons {
    val worklogRow =
        @Composable { item: WorklogEntryDto ->
            WorklogRow(item)
        }
}
