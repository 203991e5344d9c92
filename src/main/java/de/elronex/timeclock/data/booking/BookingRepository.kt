/*
 * A thin layer over TimeClockApiClient for the booking screens. Each method is exactly one client
 * call; the create methods first build the request DTO from plain arguments. Nothing is cached,
 * sorted or retried, so every ApiException or IOException from the client reaches the caller as
 * thrown.
 */
package de.elronex.timeclock.data.booking

import de.elronex.timeclock.data.api.CalendarDto
import de.elronex.timeclock.data.api.MessageResponse
import de.elronex.timeclock.data.api.SickCreateRequest
import de.elronex.timeclock.data.api.SickEntryDto
import de.elronex.timeclock.data.api.SickTypeDto
import de.elronex.timeclock.data.api.TimeClockApiClient
import de.elronex.timeclock.data.api.TimefixCreateRequest
import de.elronex.timeclock.data.api.TimefixDto
import de.elronex.timeclock.data.api.VacationCreateRequest
import de.elronex.timeclock.data.api.VacationDto
import de.elronex.timeclock.data.api.WorkdaysDto
import de.elronex.timeclock.data.api.WorklogEntryDto

/**
 * Vacation, sick leave, time corrections, workdays and calendar. Maps the UI's arguments onto request
 * DTOs and passes the client's results and failures through unchanged.
 */
class BookingRepository(private val api: TimeClockApiClient) {
    /**
     * Lists come back in the order the server sends them.
     */
    suspend fun getVacations(): List<VacationDto> = api.getVacations()
    /** type 0 = date range, 1 = half day; dates are ISO text. */
    suspend fun createVacation(type: Int, start: String, end: String?): MessageResponse =
        api.createVacation(VacationCreateRequest(type = type, startDate = start, endDate = end))
    suspend fun deleteVacation(id: String): MessageResponse = api.deleteVacation(id)
    suspend fun getSickEntries(): List<SickEntryDto> = api.getSickEntries()
    suspend fun getSickTypes(): List<SickTypeDto> = api.getSickTypes()
    /**
     * end = null is passed on as is; the client's Json then omits endDate from the body.
     */
    suspend fun createSick(typeId: String, start: String, end: String?): MessageResponse =
        api.createSick(SickCreateRequest(sickTypeId = typeId, startDate = start, endDate = end))
    suspend fun deleteSick(id: String): MessageResponse = api.deleteSick(id)
    suspend fun getTimefixes(): List<TimefixDto> = api.getTimefixes()
    suspend fun getWorklogEntries(date: String): List<WorklogEntryDto> = api.getWorklogEntries(date)
    /**
     * No format check happens here: date and time are sent as given, and a malformed value is only
     * refused by the server as an ApiException.
     */
    suspend fun createTimefix(worklogId: String, date: String, time: String, action: String): MessageResponse =
        api.createTimefix(TimefixCreateRequest(worklogId = worklogId, date = date, time = time, action = action))
    suspend fun deleteTimefix(id: String): MessageResponse = api.deleteTimefix(id)
    suspend fun getWorkdays(year: Int): WorkdaysDto = api.getWorkdays(year)
    /**
     * month is passed through unchanged; the client puts it into the query next to year.
     */
    suspend fun getCalendar(year: Int, month: Int): CalendarDto = api.getCalendar(year, month)
}
