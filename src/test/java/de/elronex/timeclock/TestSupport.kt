/*
 * Holds shared test support: the two seeded accounts, the LoggedInAs marker and compose helpers.
 * StubServerRule starts a new server for each test and stores its URL in the
 * "timeclock.apiBaseUrl" system property. If the test carries LoggedInAs, it logs in through the
 * app's own AuthRepository so the token is stored before the test body runs, and it stops the
 * server even when the test fails. click and waitForText wait up to a timeout, and waitUntil
 * throws once that runs out.
 */
package de.elronex.timeclock

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import de.elronex.timeclock.data.api.TimeClockApiClient
import de.elronex.timeclock.data.auth.AuthRepository
import de.elronex.timeclock.data.auth.TokenStore
import de.elronex.timeclock.stub.TimeClockStubServer
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

const val ADMIN = "admin@timeclock.test"
const val USER = "user@timeclock.test"
/**
 * getValue throws for an email not in this map, so LoggedInAs works only with these two accounts.
 */
val PASSWORDS = mapOf(ADMIN to "admin123", USER to "user123")

/** The test starts with this account's token stored, as after an earlier log-in. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class LoggedInAs(val email: String)

/** A fresh server stand-in for each test, with the API setting pointed at it. */
class StubServerRule : TestRule {
    // Set anew in each evaluate; tests reach it through the rule to stop or restart the server in
    // the middle of a test.
    lateinit var server: TimeClockStubServer

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            server = TimeClockStubServer.start(0)
            // Set before base.evaluate, which runs the inner rules, so the app sees the new URL
            // when the activity starts.
            System.setProperty("timeclock.apiBaseUrl", server.baseUrl)
            try {
                // Reads the annotation from the test method's description; without it the test
                // starts logged out.
                description.getAnnotation(LoggedInAs::class.java)?.let { login(it.email) }
                base.evaluate()
            } finally {
                server.stop()
            }
        }
    }

    fun login(email: String) = runBlocking {
        val tokens = TokenStore(ApplicationProvider.getApplicationContext())
        // getOrThrow turns a failed login into an exception, so the test fails in setup instead of
        // on a later screen.
        AuthRepository(TimeClockApiClient(tokens), tokens).login(email, PASSWORDS.getValue(email)).getOrThrow()
    }
}

typealias AppRule = AndroidComposeTestRule<*, out ComponentActivity>

fun AppRule.waitForText(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

fun AppRule.click(text: String) {
    waitUntil(10_000) { onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    // When several clickable nodes match, the first in the semantics tree is used.
    val node = onAllNodes(hasText(text) and hasClickAction()).onFirst()
    // Header buttons and the bottom bar sit outside any scroll container: performScrollTo would fail there.
    if (hasAnyAncestor(hasScrollAction()).matches(node.fetchSemanticsNode())) node.performScrollTo()
    node.performClick()
    // Waits until the app is idle so the next step sees what the click caused.
    waitForIdle()
}
