package de.elronex.timeclock.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.elronex.timeclock.data.api.InvitationDto
import de.elronex.timeclock.ui.theme.TcColors

/**
 * ComposableSingletons
 * 
 * Helper composable lambda singletons for SettingsScreens.kt
 */
internal object ComposableSingletonsSettingsScreensKt {
  /**
   * Singleton lambda for InviteRow(item)
   */
  internal val inviteRowLambda: @Composable (InvitationDto) -> Unit = { it: InvitationDto ->
    InviteRow(item = it)
  }

  /**
   * Singleton lambda for "Kein Bundesland ausgewählt"
   */
  internal val noStateLambda: @Composable () -> Unit = { Text(
                    text = "Kein Bundesland ausgewählt",
                    color = TcColors.Text,
                ) }
}
