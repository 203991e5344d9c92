/*
 * Builds TimeViewModel and SettingsViewModel through their factories, with no UI, against the
 * server from StubServerRule. Profile and timewish data are written first with SettingsRepository,
 * then the view models load and their uiState is checked. viewModelScope runs on Robolectric's
 * main looper, so idleUntil runs that looper in a loop until the expected state appears or 10
 * seconds pass.
 */
package de.elronex.timeclock

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.elronex.timeclock.data.api.TimeClockApiClient
import de.elronex.timeclock.data.auth.TokenStore
import de.elronex.timeclock.data.settings.SettingsRepository
import de.elronex.timeclock.ui.settings.SettingsViewModel
import de.elronex.timeclock.ui.time.TimeUiState
import de.elronex.timeclock.ui.time.TimeViewModel
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Rules inside the view models (calendar roll-over: BookingJobsTest.job16), driven directly against the stand-in. */
@RunWith(AndroidJUnit4::class)
class ViewModelRulesTest {
    /**
     * Only the server rule; no activity is started.
     */
    @get:Rule val stub = StubServerRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Runs the main looper (viewModelScope) until [done] holds; the client works on Dispatchers.IO. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // Fails with "timed out" once the 10-second deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Runs the tasks queued on the main looper; the sleep gives the IO threads time to
            // answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Null both when the row is missing and when it has no value; the assertNull checks below rely
     * on this.
     */
    private fun TimeUiState.value(label: String) = statusRows.firstOrNull { it.label == label }?.value
    /**
     * Puts both buttons into one string as "label:action|label:action", with "null" for a missing
     * button.
     */
    private fun TimeUiState.actions() =
        "${primaryAction?.label}:${primaryAction?.action}|${secondaryAction?.label}:${secondaryAction?.action}"

    @Test
    @LoggedInAs(USER)
    fun timeViewModel_statusRows_placeholdersFehlzeitUnits() {
        // Every day a 10-hour workday, so stopping at once always leaves a deficit (also on holidays).
        runBlocking { SettingsRepository(TimeClockApiClient(TokenStore(app))).updateProfile("Uwe User", "NW", 7, 10.0, 2) }
        val vm = TimeViewModel.Factory(app).create(TimeViewModel::class.java)
        vm.refreshDashboard()
        // Waits until a dashboard is loaded and no load is still running.
        idleUntil { vm.uiState.value.dashboard != null && !vm.uiState.value.isLoading }
        var state = vm.uiState.value
        // Before any clock action only the start button is offered.
        assertEquals("Arbeit beginnen:start work|null:null", state.actions())
        listOf("Normales Arbeitsende", "- Generell", "- Woche").forEach { assertEquals(it, "—", state.value(it)) }
        assertEquals("0:00 h", state.value("Überstunden (Woche)"))
        // This row is a section heading that has no value.
        assertTrue(state.statusRows.single { it.label == "Bereinigtes Arbeitsende (heute)" }.let { it.isSection && it.value == null })

        // Buttons per state are job08's; here the rows after a day stopped at once (deficit).
        listOf("start work", "stop work").forEach { action ->
            vm.clock(action)
            // Waits until the server reports the sent action as the current state and the clock
            // call has finished.
            idleUntil { vm.uiState.value.dashboard?.state == action && !vm.uiState.value.isClocking }
        }
        assertEquals("Arbeit beginnen:start work|null:null", vm.uiState.value.actions())
        state = vm.uiState.value
        assertNull(state.error)
        // Both server overtime figures must be negative. The view shows each as "Fehlzeit" without
        // the sign and with " h" added, and then has no "Überstunden" row for that scope.
        for ((scope, serverValue) in listOf("Woche" to state.dashboard!!.stats.overtime, "Gesamt" to state.dashboard!!.stats.totalOvertime)) {
            assertTrue("$serverValue", serverValue!!.startsWith("-"))
            assertEquals(serverValue.removePrefix("-") + " h", state.value("Fehlzeit ($scope)"))
            assertNull(state.value("Überstunden ($scope)"))
        }
        // No value may repeat its unit or start with a minus. Each must be "—", contain
        // "erreicht", or end in " h" or " Uhr".
        state.statusRows.mapNotNull { it.value }.forEach {
            assertFalse(it, it.contains("h h") || it.contains("Uhr Uhr") || it.startsWith("-"))
            assertTrue(it, it == "—" || "erreicht" in it || it.endsWith(" h") || it.endsWith(" Uhr"))
        }
        // Either the dash placeholder or a time in the form HH:mm followed by " Uhr".
        assertTrue(Regex("—|\\d\\d:\\d\\d Uhr").matches(state.value("Normales Arbeitsende")!!))
    }

    @Test
    @LoggedInAs(USER)
    fun settingsViewModel_loadsAtOnceKeepEachOthersResults() {
        // Creates one timewish first so the second load has a result to keep.
        runBlocking { SettingsRepository(TimeClockApiClient(TokenStore(app))).createTimewish(1, 2, 6.0, LocalDate.now().toString(), null) }
        val vm = SettingsViewModel.Factory(app).create(SettingsViewModel::class.java)
        vm.loadProfile() // the screens switched quickly: both loads run at once
        vm.loadTimewishes()
        // isLoading must stay true until both loads have finished.
        idleUntil { !vm.uiState.value.isLoading }
        assertEquals("Uwe User", vm.uiState.value.profile?.fullName)
        // Both results must survive: the profile load must not erase the timewishes, nor the other
        // way round.
        assertEquals(1, vm.uiState.value.timewishes.size)
    }
}
