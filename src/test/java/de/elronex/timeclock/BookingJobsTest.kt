/*
 * UI tests of the booking screens (vacation, sick leave, time corrections, workdays and the
 * calendar), each logged in as USER on a wide screen. Dates are set through the platform
 * DatePickerDialog, which Robolectric exposes as the latest dialog. Because many texts appear both
 * as a button and as a list row, node counts are used to check that something is shown once or is
 * gone.
 */
package de.elronex.timeclock

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The same day.month.year pattern the screens show, so formatted dates match node text exactly.
 */
private val DMY = DateTimeFormatter.ofPattern("dd.MM.yyyy")
private fun LocalDate.dmy() = format(DMY)

/** Taps the date button showing [shown] and picks [date] in the date picker it opens. */
private fun AppRule.pickDate(shown: String, date: LocalDate) {
    click(shown)
    val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
    // DatePicker months start at 0, so March is passed as 2.
    dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
    // Pressing the positive button fires the date listener the way OK would. Dismiss then closes
    // the dialog, and waitForIdle lets the screen recompose with the new date.
    dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
    dialog.dismiss()
    waitForIdle()
}

/**
 * With substring false, a node must equal the text exactly. A count of 0 is how the tests wait for
 * a row to disappear.
 */
private fun AppRule.count(text: String, substring: Boolean = false) =
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().size

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h800dp")
class BookingJobsTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val today = LocalDate.now()

    @Test @LoggedInAs(USER) fun job12_vacationCreateRangeAndHalfDayListDelete() {
        rule.click("Urlaub")
        rule.waitForText("Keine Einträge vorhanden.")
        // Each tap finds its button by today's date. The second tap therefore hits the end-date
        // button only because the start button already reads 04.03.2030.
        rule.pickDate(today.dmy(), LocalDate.of(2030, 3, 4)) // Urlaubsbeginn
        rule.pickDate(today.dmy(), LocalDate.of(2030, 3, 6)) // Urlaubsende
        rule.click("Urlaub eintragen")
        rule.waitForText("04.03.2030 - 06.03.2030")
        rule.click("Halber Tag")
        // A half day takes one date. The start button, now reading 04.03.2030, is moved to 10
        // March, so the entry spans 10.03.2030 - 10.03.2030.
        rule.pickDate("04.03.2030", LocalDate.of(2030, 3, 10))
        rule.click("Urlaub eintragen")
        rule.waitForText("10.03.2030 - 10.03.2030")
        rule.onNodeWithText("Halber Urlaubstag").assertExists()
        rule.click("Urlaub eintragen") // the same day again: refused, and the screen says why
        rule.waitForText("Für diesen Zeitraum ist bereits Urlaub eingetragen")
        rule.click("Löschen") // newest first: the half day
        // The row leaves only after the server answers, so this waits for zero matches instead of
        // asserting at once.
        rule.waitUntil(10_000) { rule.count("10.03.2030 - 10.03.2030") == 0 }
        rule.onNodeWithText("04.03.2030 - 06.03.2030").assertExists()
    }

    @Test @LoggedInAs(USER) fun job13_sickTypesCreateDelete() {
        rule.click("Krankheit")
        rule.waitForText("Kind krank")
        rule.onNodeWithText("Krankheit mit AU").assertExists()
        rule.click("Kind krank")
        rule.pickDate(today.dmy(), today.minusDays(2)) // Erster Krankheitstag
        rule.click("Erkrankung eintragen")
        // No end date is picked, so the expected range runs from two days ago to today.
        val range = "${today.minusDays(2).dmy()} - ${today.dmy()}"
        rule.waitForText(range)
        assertEquals(2, rule.count("Kind krank")) // type button + the entry of that type
        rule.click("Löschen")
        rule.waitUntil(10_000) { rule.count(range) == 0 }
    }

    @Test @LoggedInAs(USER) fun job14_timefixWorklogOfDateCreateListDelete() {
        rule.click("Arbeit beginnen")
        rule.waitForText("Pause beginnen")
        rule.click("Zeitkorrekturen")
        // The date's first entry is preselected: the drop-down, the time, the type and the worklog row show it.
        rule.waitUntil(10_000) { rule.count(" - Arbeit beginnen", substring = true) == 1 && rule.count("Arbeit beginnen") == 2 }
        val entry = rule.onAllNodes(hasText(" - Arbeit beginnen", substring = true)).onFirst().fetchSemanticsNode()
        rule.onNodeWithText(entry.config[SemanticsProperties.Text].first().text.substringBefore(" - ")).assertExists()
        rule.pickDate(today.dmy(), today.minusDays(1)) // Datum des Original-Eintrags
        rule.waitForText("Keine Einträge für dieses Datum")
        rule.pickDate(today.minusDays(1).dmy(), today)
        rule.waitUntil(10_000) { rule.count(" - Arbeit beginnen", substring = true) == 1 }
        rule.click("Arbeit beginnen") // the type picker, prefilled from the entry
        rule.click("Arbeit beenden")
        rule.click("Korrektur erstellen") // entry and new date as preselected
        // A correction row contains an arrow. One arrow plus one "Arbeit beenden" entry means
        // exactly one correction, and after deletion the arrow count falls back to 0.
        rule.waitUntil(10_000) { rule.count(" - Arbeit beenden", substring = true) == 1 && rule.count("→", substring = true) == 1 }
        rule.click("Löschen")
        rule.waitUntil(10_000) { rule.count(" - Arbeit beginnen", substring = true) == 1 && rule.count("→", substring = true) == 0 }
    }

    @Test @LoggedInAs(USER) fun job15_workdaysOfYearAndOtherYear() {
        val year = today.year
        rule.click("Arbeitstage")
        rule.waitForText("Werktage:")
        rule.waitUntil(10_000) { rule.count("$year") == 2 } // year picker + "Jahr:" of the statistics
        rule.click("$year")
        rule.click("${year - 1}")
        // After switching, the previous year must show in both places and the current year in
        // none.
        rule.waitUntil(10_000) { rule.count("${year - 1}") == 2 && rule.count("$year") == 0 }
        rule.onNodeWithText("Feiertage:").assertExists()
    }

    @Test @LoggedInAs(USER) fun job16_calendarMonthAndYearRollOver() {
        val now = YearMonth.now()
        val label = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.GERMANY)
        rule.click("Kalender")
        rule.waitForText(now.format(label))
        // Steps forward from the current month to next January. In November, for example, 13 - 11
        // = 2 clicks.
        repeat(13 - now.monthValue) { rule.click("→") }
        rule.waitForText("Januar ${now.year + 1}")
        rule.waitForText("Neujahr")
        // One step back crosses the year boundary into December of the current year.
        rule.click("←")
        rule.waitForText("Dezember ${now.year}")
        rule.waitForText("1. Weihnachtstag")
    }
}
