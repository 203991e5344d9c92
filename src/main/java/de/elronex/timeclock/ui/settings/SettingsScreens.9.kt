package de.elronex.timeclock.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.data.api.InvitationDto
import de.elronex.timeclock.data.api.ProfileDto
import de.elronex.timeclock.data.api.TimewishDto
import de.elronex.timeclock.data.api.WatcherDto
import de.elronex.timeclock.ui.components.TcCard
import de.elronex.timeclock.ui.theme.TcColors
import de.elronex.timeclock.ui.theme.TcSpacing

// Card body of a titled list: a placeholder text when empty, otherwise one row per item.
@Composable
private fun <T> ListCardContent(
    title: String,
    items: List<T>,
    row: @Composable (T) -> Unit
) {
    SectionTitle(title)
    if (items.isEmpty()) {
        Text("Keine Einträge vorhanden.", color = TcColors.textMuted, fontSize = 14.sp)
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.sm)) {
            // Every item is composed at once inside a plain Column rather than a lazy list, so
            // each entry is built even when off screen.
            items.forEach { row(it) }
        }
    }
}

@Composable
private fun ProfileDetails(profile: ProfileDto?) {
    TcCard {
        SectionTitle("Konto")
        // With a null profile every field shows "-" rather than leaving the card empty.
        Detail("E-Mail", profile?.email ?: "-")
        Detail("Bundesland", profile?.stateName ?: "-")
        Detail("Wochenarbeitstage", profile?.weekWorkdays?.toString() ?: "-")
        Detail("Tagesstunden", profile?.dailyHours?.toString() ?: "-")
    }
}

@Composable
private fun TimewishRow(item: TimewishDto, onDelete: (String) -> Unit) {
    // A missing day name falls back to the raw day value (for example "Tag 3"), and missing hours
    // print as "0.0 h". The delete callback passes this entry's id.
    DataRow(
        item.dayName ?: "Tag ${item.day}",
        "${item.wishtypeName ?: "Typ ${item.wishtype}"} - ${item.hours ?: 0.0} h - ${item.startDate ?: "-"} bis ${item.endDate ?: "-"}",
        { onDelete(item.id) }
    )
}

@Composable
private fun InviteRow(item: InvitationDto) {
    // Invitations get no delete callback, so these rows are display-only.
    DataRow(
        item.email,
        "${item.status ?: "offen"} - gültig bis ${item.expiresAt ?: "-"}"
    )
}

@Composable
private fun WatcherRow(item: WatcherDto, onDelete: (String) -> Unit) {
    DataRow(item.email, "Seit ${item.createdAt ?: "-"}", { onDelete(item.id) })
}
