/*
 * Drives the settings screens of the running MainActivity under Robolectric, each test against a
 * fresh server from StubServerRule and, through LoggedInAs, already logged in. The tests click
 * menu entries, fill fields, then wait for the reloaded values or the confirmation texts. They run
 * in a wide 1280×800 dp window; TimeJobsTest shows that this size gets the side menu, so entries
 * like "Persönliches" can be clicked without opening a menu first.
 */
package de.elronex.timeclock

import android.content.Intent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h800dp")
class SettingsJobsTest {
    /**
     * Order 0 makes this the outer rule, so the server runs, the API setting points at it and the
     * token is stored before the compose rule launches the activity.
     */
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val today = LocalDate.now()
    /**
     * Matches the editable node that also carries the label text. Using onNode makes an assertion
     * fail when there is no match or more than one.
     */
    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    /**
     * Counts every node holding exactly this text, whether editable or not.
     */
    private fun count(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    @Test @LoggedInAs(USER) fun job17_profileLoadEditSave() {
        rule.click("Persönliches")
        rule.waitForText("Google-Konto ist verknüpft") // OAuth identities
        rule.waitForText(USER)
        field("Name").assert(hasText("Uwe User"))
        // Clicking the current state opens the picker; the next click chooses the new state.
        rule.click("Nordrhein-Westfalen") // state picker, filled from the states list
        rule.click("Hessen")
        field("Name").performTextReplacement("Uwe Neumann")
        // The entry uses a decimal comma. The wait below looks for "7.5" on a non-editable node,
        // so it only passes once the reloaded profile shows the value with a point.
        field("Stunden pro Tag").performTextReplacement("7,5") // decimal comma
        rule.click("Speichern")
        // The reloaded profile shows the saved values in the "Konto" card ...
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("7.5") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // Expects the new state twice: once as the picker's selection and once in the reloaded
        // card.
        assertEquals(2, count("Hessen"))
        // ... and the save is confirmed.
        rule.waitForText("Profil gespeichert", 2_000)
    }

    /**
     * Follows the account link through its browser step. The app's ACTION_VIEW intent is caught
     * from Robolectric's started activities, and its URL is fetched here in place of a browser,
     * which must answer 200.
     */
    @Test @LoggedInAs(ADMIN) fun job18_googleLinkAndUnlinkInProfile() {
        rule.click("Persönliches")
        rule.waitForText("Kein Google-Konto verknüpft")
        rule.click("Mit Google-Konto verknüpfen")
        val app = shadowOf(rule.activity.application)
        var browser: Intent? = null
        rule.waitUntil(10_000) {
            rule.waitForIdle() // lets the link URL's answer reach the app
            // nextStartedActivity removes each intent it returns, so intents that are not
            // ACTION_VIEW are skipped, and the first VIEW intent found is kept on later rounds.
            browser = browser ?: app.nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }
            browser != null
        }
        val google = URL(browser!!.dataString).openConnection() as HttpURLConnection // the "browser"
        assertEquals(200, google.responseCode)
        // Leaving the screen and opening it again makes it load the profile anew, which now shows
        // the link.
        rule.click("Passwort ändern")
        rule.click("Persönliches") // back in the app: reload
        rule.waitForText("Google-Konto ist verknüpft")
        rule.click("Google-Verknüpfung entfernen")
        rule.waitForText("Kein Google-Konto verknüpft")
    }

    @Test @LoggedInAs(USER) fun job19_passwordChangeAndServerErrors() {
        rule.click("Passwort ändern")
        // performTextInput appends to what a field already holds, so each attempt relies on the
        // form being empty beforehand.
        fun change(old: String, new: String, repeat: String) {
            field("Aktuelles Passwort").performTextInput(old)
            field("Neues Passwort").performTextInput(new)
            field("Neues Passwort wiederholen").performTextInput(repeat)
            // The menu entry carries the same text, so the last clickable match is taken as the
            // submit button.
            rule.onAllNodes(hasText("Passwort ändern") and hasClickAction()).onLast().performClick()
        }
        change("falsch1", "geheim99", "geheim99")
        rule.waitForText("Das aktuelle Passwort ist falsch")
        // The current password is right this time, but the two new entries differ.
        change("user123", "geheim99", "geheim98")
        rule.waitForText("Die neuen Passwörter stimmen nicht überein")
        // Uses the USER password from PASSWORDS, with matching repeats.
        change("user123", "geheim99", "geheim99")
        rule.waitForText("Passwort geändert")
    }

    @Test @LoggedInAs(USER) fun job20_timewishesCreateListDelete() {
        rule.click("Zeitwünsche")
        rule.waitForText("Keine Einträge vorhanden.")
        rule.click("Montag")
        rule.click("Mittwoch")
        field("Stunden").performTextReplacement("6,5")
        rule.click("Zeitwunsch speichern")
        // A listed wish shows its hours with a point, today's ISO date as start and "-" as an open
        // end.
        rule.waitForText("Arbeit - 6.5 h - $today bis -")
        assertEquals(2, count("Mittwoch")) // picker + the listed wish
        rule.click("Löschen")
        rule.waitForText("Keine Einträge vorhanden.")
    }

    @Test @LoggedInAs(USER) fun job21_watchersAddListDelete() {
        rule.click("Zugriffe verwalten")
        rule.waitForText("Aktuelle Zugriffe")
        field("E-Mail").performTextInput(ADMIN)
        rule.click("Zugriff speichern")
        // A new watcher is listed as active from today.
        rule.waitForText("Seit $today")
        rule.onNodeWithText(ADMIN).assertExists()
        rule.click("Löschen")
        rule.waitForText("Keine Einträge vorhanden.")
    }

    @Test @LoggedInAs(USER) fun job22_invitationsSendAndList() {
        rule.click("Einladen")
        rule.waitForText("Einladungen")
        field("E-Mail").performTextInput("neu@example.com")
        rule.click("Einladung senden")
        // A new invitation is open and valid until 14 days after today.
        rule.waitForText("offen - gültig bis ${today.plusDays(14)}")
        rule.onNodeWithText("neu@example.com").assertExists()
    }

    @Test @LoggedInAs(USER) fun job23_accountDeletionScreen() {
        rule.click("Account löschen")
        rule.waitForText("Ihren Account können Sie in der Web-UI unter Persönliches löschen.")
    }

    @Test @LoggedInAs(USER) fun job24_privacyScreen() {
        rule.click("Datenschutz")
        rule.waitForText("Datenschutzerklärung")
        rule.onNodeWithText("Rechte der Nutzer").assertExists()
    }
}
