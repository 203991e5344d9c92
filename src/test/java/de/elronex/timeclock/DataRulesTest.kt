package de.elronex.timeclock

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.timeclock.data.api.ApiException
import de.elronex.timeclock.data.api.TimeClockApiClient
import de.elronex.timeclock.data.auth.AuthRepository
import de.elronex.timeclock.data.auth.TokenStore
import de.elronex.timeclock.data.booking.BookingRepository
import de.elronex.timeclock.data.offline.OfflineClockQueue
import de.elronex.timeclock.data.settings.SettingsRepository
import de.elronex.timeclock.data.time.TimeRepository
import java.io.IOException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Rules of the data layer: token keeping, refused calls, offline clock queue (real client against the stand-in). */
@RunWith(AndroidJUnit4::class)
class DataRulesTest {
    @get:Rule val stub = StubServerRule()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val tokens = TokenStore(context)
    private val api = TimeClockApiClient(tokens)
    private val auth = AuthRepository(api, tokens)

    /** Token kept only on full success, cleared on an explicit refusal and on log-out (also offline). */
    @Test
    @LoggedInAs(USER)
    fun authRepository_tokenRules() = runBlocking {
        // The !! relies on @LoggedInAs having stored a token.
        val token = tokens.token!!
        auth.logout()
        assertNull(tokens.token)
        // The server must have ended the session: the old token is refused now, and a refused token is cleared.
        tokens.saveToken(token)
        assertNull(auth.restoreSession())
        assertNull(tokens.token)

        assertEquals("E-Mail oder Passwort falsch", auth.login(USER, "falsch").exceptionOrNull()?.message)
        assertNull(tokens.token)

        // Logs in afresh, then logs out with the server down; the local token must still be
        // cleared.
        stub.login(USER)
        stub.server.stop()
        auth.logout()
        assertNull(tokens.token)
    }

    @Test
    @LoggedInAs(USER)
    fun refusedCalls_carryStatusAndServerText() {
        // Turns a refused call into "status message", for example "404 Urlaubseintrag nicht
        // gefunden".
        fun refusal(call: suspend () -> Any) =
            assertThrows(ApiException::class.java) { runBlocking { call() } }.let { "${it.status} ${it.message}" }

        assertEquals("404 Urlaubseintrag nicht gefunden", refusal { BookingRepository(api).deleteVacation("9999") })
        assertEquals("404 Zeitwunsch nicht gefunden", refusal { SettingsRepository(api).deleteTimewish("9999") })
        // A plain user gets 403 from the admin holiday list.
        assertEquals("403 Keine Berechtigung", refusal { api.getHolidays() })
    }

    @Test
    @LoggedInAs(USER)
    fun offlineQueue_handsOverInOrderWithTimeMade_dropsRefusedAction() {
        val queue = OfflineClockQueue(context)
        val repository = TimeRepository(api, queue)
        // With the server down, clock() queues the actions instead of failing.
        stub.server.stop()
        val before = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)
        runBlocking {
            repository.clock("start work")
            repository.clock("start work") // the server refuses this one (work already begun)
            repository.clock("start pause")
        }
        val after = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)
        // The queue head is the first action made, so order is kept.
        assertEquals("start work", queue.peek()?.action)
        // Loading offline must still throw, not answer from the queue.
        assertThrows(IOException::class.java) { runBlocking { repository.loadDashboard() } }

        // Hand over in a later second than the actions were made, so the sent times are visible.
        while (!LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).isAfter(after)) Thread.sleep(20)
        stub.server.restart()
        // The reload hands the queue over first. The dashboard then shows the last accepted
        // action.
        assertEquals("start pause", runBlocking { repository.loadDashboard() }.state)
        assertNull(queue.peek())

        val entries = runBlocking { repository.loadEntries() }
        // The second "start work" is refused and dropped, leaving two entries. They are sorted
        // because their order is not fixed.
        assertEquals(listOf("start pause", "start work"), entries.mapNotNull { it.action }.sorted())
        val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        entries.map { LocalDateTime.parse(it.tstamp, stamp) }.forEach {
            // Every stored time must lie within before..after. This proves the time an action was
            // made is sent, not the hand-over time.
            assertTrue("$it not in $before..$after", !it.isBefore(before) && !it.isAfter(after))
        }
    }
}
