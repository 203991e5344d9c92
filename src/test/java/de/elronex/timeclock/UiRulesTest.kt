/*
 * Checks rules that sit in private functions of screens and MainActivity, only through what the
 * running app shows and stores. One test drives the admin holiday form and compares holiday counts
 * fetched straight from the server with the stored token. The other hands deep links to the live
 * activity and checks whether TokenStore gets a token and which form opens.
 */
package de.elronex.timeclock

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import de.elronex.timeclock.data.api.TimeClockApiClient
import de.elronex.timeclock.data.auth.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Rules in private functions of screens and MainActivity, driven through the running app. */
@RunWith(AndroidJUnit4::class)
class UiRulesTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Shares the app's stored token, so the direct API calls act as the logged-in user.
     */
    private val tokens = TokenStore(ApplicationProvider.getApplicationContext())

    private fun field(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    /** German/ISO dates and state toggling are job25's; an unparseable date must create nothing. */
    @Test
    @LoggedInAs(ADMIN)
    @Config(qualifiers = "w1280dp-h800dp")
    fun holidayForm_unparseableDateCreatesNothing() {
        rule.click("Feiertage")
        rule.waitForText("Bayern")
        // Matches text fragments, unlike the waitForText helper.
        fun shown(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
        rule.waitUntil(10_000) { !shown("Lade Daten...") }
        // Holiday count on the server before the attempt, fetched with the stored admin token.
        val before = runBlocking { TimeClockApiClient(tokens).getHolidays() }.size

        // A date separated by slashes.
        field("Datum").performTextReplacement("03/10/2031")
        field("Beschreibung").performTextReplacement("Testfeiertag")
        rule.click("Feiertag hinzufügen")
        // None of the three signs of handling may show: no loading text, no error text, no new
        // holiday on the server. The typed date also stays in the field.
        assertFalse(shown("Lade Daten...")) // no request was started
        assertFalse(shown("Ungültiges Datum"))
        assertEquals(before, runBlocking { TimeClockApiClient(tokens).getHolidays() }.size)
        field("Datum").assert(hasText("03/10/2031"))
    }

    @Test
    fun deepLink_ignoresForeignOrBlankToken_pendingWithoutEmailOpensEmptyLinkForm() {
        // No LoggedInAs here, so the test starts on the login screen.
        rule.waitForText("Anmelden")
        // Gets a valid token for the links, then clears it so any token stored afterwards can only
        // come from a delivered link.
        stub.login(USER)
        val token = tokens.token!!
        tokens.clearToken()

        fun deliver(link: String) {
            // onNewIntent must run on the main thread.
            rule.runOnUiThread {
                val start = rule.activity.intent
                InstrumentationRegistry.getInstrumentation()
                    .callActivityOnNewIntent(rule.activity, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                // ActivityScenario knows its activity by the start intent (setIntent in onNewIntent would hang its close).
                rule.activity.intent = start
            }
            rule.waitForIdle()
        }
        // A wrong scheme, a wrong host and a blank token (%20 is a single space) must each leave
        // TokenStore empty.
        listOf(
            "https://oauth-callback?token=$token",
            "timeclock://other?token=$token",
            "timeclock://oauth-callback?token=%20",
        ).forEach {
            deliver(it)
            // The link is passed as the message, so a failure names the link that stored a token.
            assertNull(it, tokens.token)
        }
        // Ignored links must not show the Google login error either.
        assertTrue(rule.onAllNodes(hasText("Google-Login konnte nicht abgeschlossen werden")).fetchSemanticsNodes().isEmpty())

        // A pending link without an email opens the link form.
        deliver("timeclock://oauth-callback?pending=abc")
        rule.waitForText("Google-Konto verknüpfen")
        // Checks that the field's editable text is exactly empty, not just that it contains the
        // label.
        field("E-Mail").assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
    }
}
