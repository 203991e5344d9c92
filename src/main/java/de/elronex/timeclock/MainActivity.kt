/*
 * Hosts the Compose UI and turns incoming OAuth deep links into calls on the auth view model.
 * onCreate and onNewIntent both parse the intent into an OAuthCallback held in Compose state. A
 * LaunchedEffect keyed on that state passes a token or a pending link to AuthViewModel and then
 * clears it. If building the content throws, a plain TextView showing the error replaces it.
 */
package de.elronex.timeclock

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import de.elronex.timeclock.ui.TimeClockApp
import de.elronex.timeclock.ui.admin.AdminViewModel
import de.elronex.timeclock.ui.auth.AuthViewModel
import de.elronex.timeclock.ui.booking.BookingViewModel
import de.elronex.timeclock.ui.settings.SettingsViewModel
import de.elronex.timeclock.ui.theme.TimeClockTheme
import de.elronex.timeclock.ui.time.TimeViewModel

class MainActivity : ComponentActivity() {
    /**
     * Held as Compose state, so setting it from onNewIntent recomposes the content and restarts
     * the LaunchedEffect below.
     */
    private val oauthCallback = mutableStateOf<OAuthCallback?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parsed before setContent, so a deep link that cold-starts the activity is already in
        // state on the first composition.
        oauthCallback.value = intent.toOAuthCallback()
        Log.i(TAG, "MainActivity.onCreate")

        // Konsistente Statusbar/Navigationsbar in Systemhell innerhalb der Light-Palette
        window.statusBarColor = Color.rgb(240, 255, 236)
        window.navigationBarColor = Color.WHITE

        try {
            setContent {
                val authViewModel: AuthViewModel = viewModel(
                    factory = AuthViewModel.Factory(application)
                )
                val timeViewModel: TimeViewModel = viewModel(
                    factory = TimeViewModel.Factory(application)
                )
                val bookingViewModel: BookingViewModel = viewModel(
                    factory = BookingViewModel.Factory(application)
                )
                val settingsViewModel: SettingsViewModel = viewModel(
                    factory = SettingsViewModel.Factory(application)
                )
                val adminViewModel: AdminViewModel = viewModel(
                    factory = AdminViewModel.Factory(application)
                )

                val callback = oauthCallback.value
                LaunchedEffect(callback) {
                    when (callback) {
                        is OAuthCallback.Token -> {
                            authViewModel.completeOAuthToken(callback.token)
                            // Cleared once handled, so a later intent carrying an equal callback
                            // still changes the state and restarts the effect.
                            oauthCallback.value = null
                        }

                        is OAuthCallback.Pending -> {
                            authViewModel.requireOAuthLink(callback.pendingToken, callback.email)
                            oauthCallback.value = null
                        }

                        null -> Unit
                    }
                }

                TimeClockTheme(darkTheme = false) {
                    TimeClockApp(
                        authViewModel = authViewModel,
                        timeViewModel = timeViewModel,
                        bookingViewModel = bookingViewModel,
                        settingsViewModel = settingsViewModel,
                        adminViewModel = adminViewModel,
                    )
                }
            }
        } catch (error: Throwable) {
            Log.e(TAG, "Failed to create Compose content", error)
            // Shows a fixed German start-failure message followed by the exception message, or
            // nothing extra when that message is null.
            val fallback = TextView(this).apply {
                text = "Die App konnte nicht gestartet werden.\n${error.message ?: ""}"
                setTextColor(Color.BLACK)
                setBackgroundColor(Color.WHITE)
                setPadding(32, 32, 32, 32)
            }
            setContentView(fallback)
        }

        // Posted so the insets controller runs on a later main-thread pass after either content
        // path; dark icons match the light bar colors set above.
        window.decorView.post {
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.isAppearanceLightStatusBars = true
            controller.isAppearanceLightNavigationBars = true
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later reads of intent see the new deep link rather than
        // the launching one.
        setIntent(intent)
        oauthCallback.value = intent.toOAuthCallback()
    }

    private fun Intent?.toOAuthCallback(): OAuthCallback? {
        val data = this?.data ?: return null
        if (data.scheme != "timeclock" || data.host != "oauth-callback") return null
        // A non-blank token wins, so a link carrying both token and pending becomes Token; blank
        // or missing values fall through.
        data.getQueryParameter("token")?.takeIf { it.isNotBlank() }?.let {
            return OAuthCallback.Token(it)
        }
        data.getQueryParameter("pending")?.takeIf { it.isNotBlank() }?.let {
            return OAuthCallback.Pending(
                pendingToken = it,
                email = data.getQueryParameter("email"),
            )
        }
        return null
    }

    private companion object {
        const val TAG = "TimeClockStartup"
    }
}
