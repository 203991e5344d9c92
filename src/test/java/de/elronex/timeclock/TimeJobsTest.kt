/*
 * Runs the time screens in the default phone layout: week overview, clocking, entries, statistics,
 * export and navigation. job27 switches to a tablet size during the test. The helpers find nodes
 * by exact text and wait for texts to appear or disappear. job08 also reads the OfflineClockQueue
 * directly and stops and restarts the server to check bookings made while offline.
 */
package de.elronex.timeclock

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.timeclock.data.offline.OfflineClockQueue
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Jobs 7–11 and 27: week overview, clocking, entries, statistics, export, navigation (phone unless switched). */
@RunWith(AndroidJUnit4::class)
class TimeJobsTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Text shown for a week that has no bookings.
     */
    private val noWeek = "Keine Wochenübersicht vorhanden"
    /**
     * The German date form used in the week range and the day rows.
     */
    private val date = DateTimeFormatter.ofPattern("dd.MM.yyyy")
    /**
     * onAllNodesWithText matches whole texts by default, so count("0") counts only nodes whose
     * text is exactly "0".
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    /** Phone: a section's pop-up in the bottom bar, then one of its items. */
    private fun open(section: String, item: String) {
        rule.click(section)
        rule.click(item)
    }

    /**
     * Moves one week and waits until the loading text is gone before the next check.
     */
    private fun week(button: String) {
        rule.click(button)
        rule.waitUntil(10_000) { !shown("Lade Daten...") }
    }

    @Test @LoggedInAs(USER)
    fun job07_weekOverviewStatusWeeksAndDayDetails() {
        val today = LocalDate.now()
        // dayOfWeek.value runs from Monday = 1 to Sunday = 7, so a Thursday (4) goes back 3 days
        // to its Monday.
        val monday = today.minusDays(today.dayOfWeek.value - 1L)
        rule.waitForText("Derzeit gearbeitet")
        listOf("Offen", "Überstunden (Gesamt)", "Offen für Woche", "- Generell").forEach { rule.onNodeWithText(it).assertExists() }
        rule.click("Arbeit beginnen")
        val range = "Woche ${monday.format(date)} – ${monday.plusDays(6).format(date)}"
        rule.waitForText(range)
        // A day row is labelled with the full German weekday name, then the date in dd.MM.yyyy
        // form.
        rule.click("${today.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.GERMAN)} ${today.format(date)}")
        rule.waitForText("Tagesdetails")
        rule.onNodeWithText("Arbeit läuft").assertExists()
        // Back to a week without bookings (at most two weeks in a row hold public holidays), then forward again.
        var back = 0
        // Goes back at most 4 weeks; back counts the steps taken so the same number of steps
        // forward returns to the current week.
        while (!shown(noWeek) && back < 4) { week("Vorherige Woche"); back++ }
        rule.onNodeWithText(noWeek).assertExists()
        rule.onNodeWithText(range).assertDoesNotExist()
        repeat(back) { week("Nächste Woche") }
        rule.onNodeWithText(range).assertExists()
    }

    @Test @LoggedInAs(USER)
    fun job08_clockingChangesStateAndQueuesWhileOffline() {
        // Each click must change the offered buttons: while working, a pause can start or the work
        // can end; during a pause, only the pause can end.
        rule.click("Arbeit beginnen")
        rule.waitForText("Pause beginnen")
        rule.onNodeWithText("Arbeit beenden").assertExists()
        rule.click("Pause beginnen")
        rule.waitForText("Pause beenden")
        rule.onNodeWithText("Arbeit beenden").assertDoesNotExist()
        rule.click("Pause beenden")
        rule.waitForText("Pause beginnen")
        // Server down: the booking waits on the device and the buttons follow it.
        stub.server.stop()
        rule.click("Arbeit beenden")
        rule.waitForText("Arbeit beginnen")
        val queue = OfflineClockQueue(ApplicationProvider.getApplicationContext<Application>())
        // The offline "stop work" is held as the next queued action.
        assertEquals("stop work", queue.peek()?.action)
        // Server up: the next clock action hands the waiting one over first (else the server refuses "start work").
        stub.server.restart()
        rule.click("Arbeit beginnen")
        rule.waitForText("Pause beginnen")
        // The queue is empty once the restarted server has received the held booking.
        assertNull(queue.peek())
        open("Auswertung", "Einträge")
        rule.waitForText("Arbeit beenden")
        // Five bookings are listed: start work, start pause, stop pause, the queued stop work and
        // the new start work.
        assertEquals(5, count("Löschen"))
    }

    @Test @LoggedInAs(USER)
    fun job09_entriesListAndDelete() {
        rule.click("Arbeit beginnen")
        rule.waitForText("Pause beginnen")
        open("Auswertung", "Einträge")
        rule.waitForText("Arbeit beginnen")
        rule.onNodeWithText("Zeitbuchungen").assertExists()
        // There is only one booking, so this is the only delete button.
        rule.click("Löschen")
        rule.waitForText("Keine Einträge vorhanden.")
        rule.onNodeWithText("Arbeit beginnen").assertDoesNotExist()
    }

    @Test @LoggedInAs(USER)
    fun job10_statisticsShowsFigures() {
        open("Auswertung", "Statistiken")
        rule.waitForText("Gearbeitet (Woche)")
        listOf("Gearbeitet (Jahr)", "Überstunden gesamt", "Genommene Urlaubstage", "Gearbeitete Tage").forEach {
            rule.onNodeWithText(it).assertExists()
        }
        // The stand-in's figures for a user without bookings: four times "0:00", three counts of 0.
        assertEquals(4, count("0:00"))
        // The exact-match count, so numbers like "10" are not counted.
        assertEquals(3, count("0"))
    }

    @Test @LoggedInAs(USER)
    fun job11_exportShowsNotice() {
        open("Auswertung", "Export")
        rule.waitForText("Export ist in der Android-App deaktiviert.")
    }

    @Test @LoggedInAs(USER)
    fun job27_navigationPhoneMenusTabletSideMenuAndAdminSection() {
        // Phone: bottom-bar pop-up, the current section's sub menu, the full menu behind "Menü".
        rule.waitForText("Wochenübersicht")
        open("Auswertung", "Statistiken")
        rule.waitForText("Gearbeitet (Woche)")
        rule.onNodeWithText("Verwaltung").assertDoesNotExist()
        rule.click("Einträge")
        rule.waitForText("Zeitbuchungen")
        rule.click("Menü")
        // Picks the menu node whose texts include both the section name and the "▸" marker.
        rule.onNode(hasText("Einstellungen") and hasText("▸")).performClick()
        rule.click("Persönliches")
        rule.waitForText("Nordrhein-Westfalen")
        rule.onNodeWithText("Zeitbuchungen").assertDoesNotExist()
        // Tablet: the side menu beside the content, no "Menü" button.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp")
        rule.activityRule.scenario.recreate()
        rule.click("Arbeitstage")
        rule.waitForText("Werktage:")
        rule.onNodeWithText("Menü").assertDoesNotExist()
        // Only admins get the "Verwaltung" section.
        rule.onNodeWithText("Verwaltung").assertDoesNotExist()
        // Logs out and back in through the form as ADMIN to check the admin-only section.
        rule.click("Abmelden")
        rule.waitForText("Anmeldung")
        rule.onNode(hasSetTextAction() and hasText("E-Mail")).performTextReplacement(ADMIN)
        rule.onNode(hasSetTextAction() and hasText("Passwort")).performTextReplacement("admin123")
        rule.click("Anmelden")
        rule.waitForText("Verwaltung")
        rule.click("Rechte")
        rule.waitForText("Zu Admin")
    }
}
