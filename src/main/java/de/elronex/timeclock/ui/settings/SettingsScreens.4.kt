package de.elronex.timeclock.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.components.TcTextField
import de.elronex.timeclock.ui.model.ButtonVariant

@Composable
fun InviteScreen(
    state: SettingsUiState,
    isTablet: Boolean,
    onInvite: (String) -> Unit,
) {
    // rememberSaveable keeps the typed address across configuration changes such as rotation.
    val email = rememberSaveable { mutableStateOf("") }
    SettingsFrame(state) {
        ResponsiveSettings(isTablet) {
            FormCard("Einladen") {
                TcTextField("E-Mail", email.value, { email.value = it }, placeholder = "name@example.com")
                TcButton("Einladung senden", variant = ButtonVariant.Primary, onClick = {
                    if (email.value.isNotBlank()) {
                        onInvite(email.value)
                        // Cleared only after the callback, so the entered address reaches
                        // onInvite; a blank or whitespace-only entry is ignored and left in the
                        // field.
                        email.value = ""
                    }
                })
            }
            ListCard("Einladungen", state.invites) { invite ->
                MetaCard(
                    title = invite.email,
                    lines = listOf(
                        SettingsItemLine("Status", invite.acceptedAt?.takeIf { it.isNotBlank() } ?: "ausstehend"),
                        SettingsItemLine("Eingeladen", invite.invitedAt.take(16)),
                    ),
                )
            }
        }
    }
}

@Composable
fun PermissionsScreen(
    state: SettingsUiState,
    isTablet: Boolean,
    onAdd: (String) -> Unit,
    onDelete: (String) -> Unit,
) {
    val email = rememberSaveable { mutableStateOf("") }
    SettingsFrame(state) {
        ResponsiveSettings(isTablet) {
            FormCard("Zugriff hinzufügen") {
                TcTextField("E-Mail", email.value, { email.value = it }, placeholder = "name@example.com")
                TcButton("Zugriff speichern", variant = ButtonVariant.Primary, onClick = {
                    if (email.value.isNotBlank()) {
                        onAdd(email.value)
                        email.value = ""
                    }
                })
            }
            ListCard("Aktuelle Zugriffe", state.watchers) { watcher -> WatcherRow(watcher, onDelete) }
        }
    }
}
