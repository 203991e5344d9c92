/*
 * UI tests of the admin screens, run on a wide screen and logged in as ADMIN. Holidays are listed,
 * added with dates in two formats and deleted. Roles are then switched, and a plain user is
 * checked to lack the admin section. Fields are found by their label text, and list order is
 * checked by comparing positions on screen.
 */
package de.elronex.timeclock

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1280dp-h800dp")
class AdminJobsTest {
    /**
     * Order 0 makes the stub server rule wrap the activity rule, so the server runs before
     * MainActivity launches and stops only after it.
     */
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))
    /**
     * Returns the node's top y in root coordinates. A smaller value means higher on screen, which
     * is how list order is checked.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test @LoggedInAs(ADMIN) fun job25_holidaysFuturePastCreateDelete() {
        val y = LocalDate.now().year
        // Holidays on 1 January one year ahead and one year back. The assert expects the first
        // above the "Vergangene Feiertage" heading and the second below it.
        val next = "01.01.${y + 1} - 8.0 h - Bundesfeiertag"
        val last = "01.01.${y - 1} - 8.0 h - Bundesfeiertag"
        rule.click("Feiertage")
        rule.waitForText(next)
        assertTrue(top(next) < top("Vergangene Feiertage") && top("Vergangene Feiertage") < top(last))

        field("Datum").performTextReplacement("2000-06-15") // ISO
        field("Beschreibung").performTextInput("Testtag")
        rule.click("Feiertag hinzufügen")
        rule.waitForText("15.06.2000 - 8.0 h - Bundesfeiertag")

        // The 4,5 hours must show as 4.5 h. Only BY and HE are expected because the second Sachsen
        // click turns Sachsen off again.
        field("Datum").performTextReplacement("24.12.${y + 1}") // dd.MM.yyyy
        field("Freie Stunden").performTextReplacement("4,5") // decimal comma
        field("Beschreibung").performTextInput("Heiligabend")
        listOf("Bayern", "Hessen", "Sachsen", "Sachsen").forEach { rule.click(it) } // Sachsen on and off
        rule.click("Feiertag hinzufügen")
        rule.waitForText("24.12.${y + 1} - 4.5 h - BY, HE")
        assertTrue(top("24.12.${y + 1} - 4.5 h - BY, HE") < top("Vergangene Feiertage"))

        // The oldest holiday (2000) is the last row of the past list.
        rule.onAllNodes(hasText("Löschen") and hasClickAction()).onLast().performScrollTo().performClick()
        rule.waitForText("Feiertag gelöscht")
        rule.onNodeWithText("15.06.2000 - 8.0 h - Bundesfeiertag").assertDoesNotExist()
    }

    @Test @LoggedInAs(ADMIN) fun job26_rolesAndAdminOnlySection() {
        rule.waitForText("Verwaltung")
        rule.click("Rechte")
        rule.waitForText("Nordrhein-Westfalen - Benutzer")
        rule.onNodeWithText("Bayern - Administrator").assertExists()
        rule.click("Gesperrt") // the protected role 5 keeps its role
        rule.onNodeWithText("Berlin - Benutzer").assertExists()
        rule.click("Zu Admin")
        rule.waitForText("Nordrhein-Westfalen - Administrator")
        rule.onNodeWithText("Rolle geändert").assertExists()
        // Relies on the last "Zu Benutzer" button belonging to the row just promoted to
        // Administrator.
        rule.onAllNodes(hasText("Zu Benutzer") and hasClickAction()).onLast().performClick()
        rule.waitForText("Nordrhein-Westfalen - Benutzer")

        rule.click("Abmelden") // a plain user has no "Verwaltung"
        rule.waitForText("Anmelden")
        field("E-Mail").performTextInput(USER)
        field("Passwort").performTextInput(PASSWORDS.getValue(USER))
        rule.click("Anmelden")
        rule.waitForText("Uwe User")
        rule.waitForText("Einstellungen")
        rule.onNodeWithText("Verwaltung").assertDoesNotExist()
    }
}
