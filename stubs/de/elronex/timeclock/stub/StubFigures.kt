// Stand-in for the TimeClock server (NOT the real server): the figures it computes from the stored
// clock events, bookings, holidays and the user's profile (dailyHours, weekWorkdays).
package de.elronex.timeclock.stub

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.YearMonth
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.serialization.json.JsonObject

/** What a day holds: worked and pause minutes, first start, last end and the last clock action. */
internal class DayTimes(val worked: Long, val pause: Long, val start: LocalTime?, val end: LocalTime?, val state: String?)

/** Credited non-working part of a day (holiday, vacation, sick leave) in minutes. */
internal class Part(val type: String, val minutes: Int, val description: String?)

internal class Figures(private val store: StubStore, private val user: User) {
    private val now = LocalDateTime.now()
    private val today = now.toLocalDate()
    private val byDay by lazy { store.events.filter { it.userId == user.id }.sortedBy { it.at }.groupBy { it.at.toLocalDate() } }

    fun times(date: LocalDate): DayTimes {
        var worked = 0L
        var pause = 0L
        var state: String? = null
        var since: LocalDateTime? = null
        var start: LocalTime? = null
        var end: LocalTime? = null
        fun span(to: LocalDateTime) = since?.let { Duration.between(it, to).toMinutes().coerceAtLeast(0) } ?: 0
        for (event in byDay[date].orEmpty()) {
            val working = state == "start work" || state == "stop pause"
            when (event.action) {
                "start work" -> if (!working && state != "start pause") start = start ?: event.at.toLocalTime()
                "start pause", "stop work" -> if (working) worked += span(event.at) else if (state == "start pause") pause += span(event.at)
                "stop pause" -> if (state == "start pause") pause += span(event.at)
            }
            if (event.action == "stop work") end = event.at.toLocalTime()
            since = event.at
            state = event.action
        }
        // A day still running counts up to now.
        if (date == today) when (state) {
            "start work", "stop pause" -> worked += span(now)
            "start pause" -> pause += span(now)
        }
        // The end counts only while work is stopped; a later start opens the day again.
        return DayTimes(worked, pause, start, end.takeIf { state == "stop work" }, state)
    }

    /** Minutes due on a workday (the first weekWorkdays days of the week), before credits. */
    private fun target(date: LocalDate): Int = if (date.dayOfWeek.value <= user.weekWorkdays) (user.dailyHours * 60).roundToInt() else 0

    fun parts(date: LocalDate): List<Part> {
        val target = target(date)
        val parts = mutableListOf<Part>()
        store.holidayOf(user, date)?.let { parts += Part("Feiertag", min((it.hours * 60).roundToInt(), target), it.description) }
        store.vacations.firstOrNull { it.userId == user.id && !date.isBefore(it.start) && !date.isAfter(it.end) }?.let {
            parts += Part("Urlaub", if (it.halfDay) target / 2 else target, if (it.halfDay) "Halber Urlaubstag" else "Urlaub")
        }
        store.sick.firstOrNull { it.userId == user.id && !date.isBefore(it.start) && !date.isAfter(it.end) }?.let {
            parts += Part("Krankheit", target, store.sickTypes[it.typeId])
        }
        return parts
    }

    private fun credit(date: LocalDate): Int = min(parts(date).sumOf { it.minutes }, target(date))
    private fun due(date: LocalDate): Int = target(date) - credit(date)

    /** Overtime of a day; today counts its surplus only, its deficit once work has been stopped. */
    private fun balance(date: LocalDate): Long {
        val times = times(date)
        val diff = times.worked - due(date)
        return if (date == today && times.state != "stop work") diff.coerceAtLeast(0) else diff
    }

    private fun days(from: LocalDate, toExclusive: LocalDate) = generateSequence(from) { it.plusDays(1) }.takeWhile { it.isBefore(toExclusive) }
    private val firstDay: LocalDate get() = byDay.keys.minOrNull()?.coerceAtMost(today) ?: today
    private val monday = today.mondayOfWeek()

    fun dashboard(): JsonObject {
        val day = times(today)
        val due = due(today)
        val weekBefore = days(maxOf(monday, firstDay), today).sumOf(::balance)
        val totalBefore = days(firstDay, today).sumOf(::balance)
        val week = days(monday, monday.plusDays(7)).toList()
        val weekWorked = week.filter { !it.isAfter(today) }.sumOf { times(it).worked }
        val weekOpen = week.sumOf { due(it) } - weekWorked
        fun end(remaining: Long): String? = when {
            day.state == null -> null
            remaining <= 0 -> "erreicht"
            // An end that falls after midnight is not shown.
            else -> now.plusMinutes(remaining).takeIf { it.toLocalDate() == today }?.format(TIME)
        }
        return j(
            "state" to day.state,
            "stats" to j(
                "currentlyWorked" to hm(day.worked),
                "open" to if (due > 0 && day.worked >= due) "Tagesziel erreicht" else hm((due - day.worked).coerceAtLeast(0)),
                "regularEnd" to end(due - day.worked),
                "overtime" to hm(weekBefore + balance(today)),
                "totalOvertime" to hm(totalBefore + balance(today)),
                "weekWorktime" to hm(weekWorked),
                "nonWorkingHours" to hm(week.sumOf { credit(it) }.toLong()),
                "openForWeek" to if (weekOpen <= 0) "Wochenziel erreicht" else hm(weekOpen),
                "adjustedEndTodayGeneral" to end(due - day.worked - totalBefore),
                "adjustedEndTodayWeek" to end(due - day.worked - weekBefore),
            ),
        )
    }

    fun week(offset: Int): JsonObject {
        val start = monday.plusWeeks(offset.toLong())
        val dates = days(start, start.plusDays(7)).toList()
        val shown = dates.map { date -> Triple(date, times(date), parts(date)) }
            .filter { (_, times, parts) -> times.state != null || parts.isNotEmpty() }
        val worked = dates.sumOf { times(it).worked }
        val credited = dates.sumOf { credit(it) }.toLong()
        val details = shown.flatMap { (date, _, parts) ->
            parts.filter { it.minutes > 0 }.map { j("date" to date.format(DATE), "type" to it.type, "hours" to hours(it.minutes), "description" to it.description) }
        }
        return j(
            "weekStart" to start.format(DATE),
            "weekEnd" to start.plusDays(6).format(DATE),
            "weekTotal" to hm(worked),
            "totalAll" to hm(worked + credited),
            "nonWorkingTotal" to hm(credited),
            "nonWorkingDays" to dates.count { credit(it) > 0 },
            "nonWorkingDetails" to details,
            "days" to shown.map { (date, times, parts) ->
                fun part(type: String) = parts.firstOrNull { it.type == type }
                j(
                    "date" to date.format(DATE),
                    "weekday" to WEEKDAYS[date.dayOfWeek.value - 1],
                    "worked" to hm(times.worked),
                    "start" to times.start?.format(TIME),
                    "end" to times.end?.format(TIME),
                    "pause" to hm(times.pause),
                    "holiday" to part("Feiertag")?.let { j("hours" to hours(it.minutes), "description" to it.description) },
                    "sick" to part("Krankheit")?.let { j("hours" to hours(it.minutes), "type" to it.description) },
                    "vacation" to part("Urlaub")?.let { j("hours" to hours(it.minutes), "halfDay" to (it.description == "Halber Urlaubstag")) },
                )
            },
        )
    }

    fun stats(): JsonObject {
        val yearStart = today.withDayOfYear(1)
        val tomorrow = today.plusDays(1)
        fun worked(from: LocalDate) = days(from, tomorrow).sumOf { times(it).worked }
        val year = days(yearStart, yearStart.plusYears(1)).toList()
        return j(
            "weekWorked" to hm(worked(monday)),
            "monthWorked" to hm(worked(today.withDayOfMonth(1))),
            "yearWorked" to hm(worked(yearStart)),
            "totalOvertime" to hm(days(firstDay, tomorrow).sumOf(::balance)),
            "vacationDaysTaken" to year.sumOf(::vacationDay),
            "sickDays" to year.count(::isSickDay),
            "workedDays" to year.count { times(it).worked > 0 },
        )
    }

    fun workdays(year: Int): JsonObject {
        val dates = days(LocalDate.of(year, 1, 1), LocalDate.of(year + 1, 1, 1)).filter { target(it) > 0 }.toList()
        val holidays = dates.filter { store.holidayOf(user, it) != null }
        val workdays = dates.size - holidays.count { (store.holidayOf(user, it)!!.hours * 60).roundToInt() >= target(it) }
        val sickDays = dates.count(::isSickDay)
        return j(
            "year" to year,
            "workdays" to workdays,
            "holidays" to holidays.size,
            "vacationDays" to dates.sumOf(::vacationDay),
            "sickDays" to sickDays,
            "sickPercentage" to if (workdays > 0) (sickDays * 1000.0 / workdays).roundToInt() / 10.0 else 0.0,
            "workedDays" to dates.count { times(it).worked > 0 },
        )
    }

    fun calendar(year: Int, month: Int): JsonObject {
        val first = YearMonth.of(year, month).atDay(1)
        val start = first.mondayOfWeek()
        val end = YearMonth.of(year, month).atEndOfMonth().mondayOfWeek().plusDays(7)
        val weeks = days(start, end).map { date ->
            val vacation = store.vacations.firstOrNull { it.userId == user.id && !date.isBefore(it.start) && !date.isAfter(it.end) }
            val worked = times(date).worked
            j(
                "date" to date.format(DATE),
                "day" to date.dayOfMonth,
                "isToday" to (date == today),
                "isCurrentMonth" to (date.monthValue == month),
                "holiday" to store.holidayOf(user, date)?.description,
                "sick" to isSickDay(date),
                "vacation" to vacation?.let { if (it.halfDay) "half" else "full" },
                "workedHours" to if (worked > 0) (worked / 60.0 * 100).roundToInt() / 100.0 else null,
            )
        }.chunked(7).toList()
        return j("weeks" to weeks)
    }

    private fun isSickDay(date: LocalDate) = store.sick.any { it.userId == user.id && !date.isBefore(it.start) && !date.isAfter(it.end) }

    private fun vacationDay(date: LocalDate): Double {
        if (target(date) == 0 || store.holidayOf(user, date) != null) return 0.0
        val vacation = store.vacations.firstOrNull { it.userId == user.id && !date.isBefore(it.start) && !date.isAfter(it.end) } ?: return 0.0
        return if (vacation.halfDay) 0.5 else 1.0
    }

    private fun hours(minutes: Int): Double = (minutes / 60.0 * 100).roundToInt() / 100.0
}

/** Minutes as "h:mm", negative with a leading "-". */
internal fun hm(minutes: Long): String = (if (minutes < 0) "-" else "") + String.format(Locale.ROOT, "%d:%02d", abs(minutes) / 60, abs(minutes) % 60)

