/*
 * Collects the state for several data areas (general, vacations, sick entries, timefixes,
 * workdays, calendar) into one immutable value, and each area has its own loading flag and
 * nullable error text. Because it is a data class, a single field can be changed with copy while
 * the rest stay as they are.
 */
package de.elronex.timeclock.ui.booking

import de.elronex.timeclock.data.api.CalendarDto
import de.elronex.timeclock.data.api.SickEntryDto
import de.elronex.timeclock.data.api.SickTypeDto
import de.elronex.timeclock.data.api.TimefixDto
import de.elronex.timeclock.data.api.VacationDto
import de.elronex.timeclock.data.api.WorkdaysDto
import de.elronex.timeclock.data.api.WorklogEntryDto

import java.time.LocalDate

/**
 * With no arguments this is an idle state: no errors, empty lists, and null workdays and calendar.
 * timefixDate holds LocalDate.now() as ISO yyyy-MM-dd text. The years and calendarMonth (1–12)
 * also come from the default-zone clock.
 */
data class BookingUiState(
    val generalLoading: Boolean = false,
    val generalError: String? = null,
    val vacationsLoading: Boolean = false,
    val vacationsError: String? = null,
    val sickLoading: Boolean = false,
    val sickError: String? = null,
    val timefixLoading: Boolean = false,
    val timefixError: String? = null,
    val workdaysLoading: Boolean = false,
    val workdaysError: String? = null,
    val calendarLoading: Boolean = false,
    val calendarError: String? = null,
    val vacations: List<VacationDto> = emptyList(),
    val sickEntries: List<SickEntryDto> = emptyList(),
    val sickTypes: List<SickTypeDto> = emptyList(),
    val timefixes: List<TimefixDto> = emptyList(),
    val worklogEntries: List<WorklogEntryDto> = emptyList(),
    val timefixDate: String = LocalDate.now().toString(),
    val workdaysYear: Int = LocalDate.now().year,
    val workdays: WorkdaysDto? = null,
    val calendarYear: Int = LocalDate.now().year,
    val calendarMonth: Int = LocalDate.now().monthValue,
    val calendar: CalendarDto? = null,
    val timefixPermissions: TimefixPermissions = TimefixPermissions(),
)

/** Read by TimefixScreen, which hands canModifyOwnEntries to FormCard; nothing sets it yet. */
data class TimefixPermissions(val canModifyOwnEntries: Boolean = false)
