/*
 * UI tests of signing in and out that launch MainActivity themselves through ActivityScenario,
 * which is why the compose rule is empty. Google sign-in runs without a browser: the URL the app
 * hands to ACTION_VIEW is opened directly, and its redirect Location is read. That deep link is
 * then fed back to the running activity as a new intent. Other tests cover restoring a stored
 * session, retrying after the server is stopped, and clearing the token on log-out.
 */
package de.elronex.timeclock

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import de.elronex.timeclock.data.auth.TokenStore
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Jobs 1–6: start, log-in by password and Google, session restore, log-out. Each test launches MainActivity itself. */
@RunWith(AndroidJUnit4::class)
class AuthJobsTest {
    @get:Rule(order = 0) val stub = StubServerRule()
    /**
     * An empty compose rule attaches to whatever activity the test launches. Order 1 keeps it
     * inside the stub server rule.
     */
    @get:Rule(order = 1) val rule = createEmptyComposeRule() as AppRule

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private fun launch() = ActivityScenario.launch(MainActivity::class.java)
    private fun type(label: String, text: String) = rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    /** Opens the URL the app handed to the browser and returns where the sign-in stand-in redirects to. */
    private fun redirect(url: String) = (URL(url).openConnection() as HttpURLConnection).run {
        // Because redirects are not followed, the first response's Location header comes back as
        // is, here the app's deep link.
        instanceFollowRedirects = false
        getHeaderField("Location").also { disconnect() }
    }

    private fun deliver(scenario: ActivityScenario<MainActivity>, link: String) = scenario.onActivity {
        // Calls onNewIntent directly, as happens when a link reaches the activity that is already
        // running.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    private fun googleUrl(): String {
        rule.click("Mit Google anmelden")
        // Robolectric records started activities instead of opening them, so the browser intent
        // can be read back. If none was started, it is null and the test fails at its first use.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString!!
    }

    @Test
    fun job01_startShowsBootstrappingThenLogIn() {
        // Hold back the view models' coroutines so the first frame is the one before the session check ends.
        val main = StandardTestDispatcher()
        // Must be undone in the finally block, or later tests would keep running on this paused
        // dispatcher.
        Dispatchers.setMain(main)
        try {
            launch()
            rule.onNodeWithText("Sitzung wird geladen...").assertExists()
            // Only now do the queued coroutines run. The session check then finishes and the
            // log-in screen replaces the loading text.
            main.scheduler.advanceUntilIdle()
            rule.waitForText("Anmeldung")
            rule.onNodeWithText("Sitzung wird geladen...").assertDoesNotExist()
            rule.onNodeWithText("Mit Google anmelden").assertExists()
        } finally {
            Dispatchers.resetMain()
        }
    }

    @Test
    fun job02_logInWithPasswordShowsMainScreen() {
        launch()
        // Three tries: empty fields, a wrong password, then the right one. Each must show its own
        // message or the main screen.
        rule.click("Anmelden")
        rule.waitForText("E-Mail und Passwort sind erforderlich")
        type("E-Mail", USER)
        type("Passwort", "falsch")
        rule.click("Anmelden")
        rule.waitForText("E-Mail oder Passwort falsch")
        type("Passwort", "user123")
        rule.click("Anmelden")
        rule.waitForText("Uwe User")
        rule.onNodeWithText("Abmelden").assertExists()
    }

    @Test @LoggedInAs(USER)
    fun job03_storedTokenRestoresSessionAndRetryAfterServerDown() {
        // use closes the first scenario, so the second launch starts a fresh activity while the
        // token stays stored.
        launch().use {
            rule.waitForText("Uwe User")
            rule.onNodeWithText("Anmeldung").assertDoesNotExist()
        }
        // With the server down the profile cannot load. The stored token must survive so the retry
        // succeeds once the server is back.
        stub.server.stop()
        launch()
        rule.waitForText("Profil konnte nicht geladen werden. Bitte Netzwerk prüfen oder erneut versuchen.")
        stub.server.restart()
        rule.click("Erneut versuchen")
        rule.waitForText("Uwe User")
        rule.onNodeWithText("Abmelden").assertExists()
    }

    @Test
    fun job04_googleLogInThroughBrowserAndDeepLink() {
        val scenario = launch()
        val link = redirect(googleUrl())
        assertTrue(link, link.startsWith("timeclock://oauth-callback?token="))
        deliver(scenario, link)
        rule.waitForText("Uwe User")
        rule.onNodeWithText("Abmelden").assertExists()
    }

    @Test
    fun job05_googleLinkFormLinksExistingAccount() {
        val scenario = launch()
        // The extra account parameter makes the sign-in answer ask for linking, and its address
        // prefills the E-Mail field.
        deliver(scenario, redirect(googleUrl() + "&account=new@gmail.test"))
        rule.waitForText("Google-Konto verknüpfen")
        rule.onNode(hasSetTextAction() and hasText("E-Mail")).assert(hasText("new@gmail.test"))
        type("E-Mail", ADMIN)
        type("Passwort", "admin123")
        rule.click("Konto verknüpfen")
        rule.waitForText("Anna Admin")
        rule.onNodeWithText("Abmelden").assertExists()
    }

    @Test @LoggedInAs(USER)
    fun job06_logOutShowsLogInAndClearsToken() {
        launch()
        rule.waitForText("Uwe User")
        rule.click("Abmelden")
        rule.waitForText("Anmeldung")
        rule.onNodeWithText("Uwe User").assertDoesNotExist()
        // A new TokenStore on the application context must also find no token after log-out.
        assertNull(TokenStore(app).token)
    }
}
