package de.elronex.timeclock.ui.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.data.api.SickEntryDto
import de.elronex.timeclock.data.api.TimefixDto
import de.elronex.timeclock.data.api.VacationDto
import de.elronex.timeclock.data.api.WorklogEntryDto
import de.elronex.timeclock.ui.components.TcCard
import de.elronex.timeclock.ui.theme.TcColors
import de.elronex.timeclock.ui.theme.TcSpacing

private val Color333 = Color(0xFF333333)

@Composable
private fun FieldLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(bottom = TcSpacing.sm),
        color = Color333,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
    )
}

// --- Shared content ---
@Composable
private fun <T> ListCard(title: String, entries: List<T>, render: @Composable (T) -> Unit) {
    TcCard {
        SectionTitle(title)
        // An empty list shows the muted placeholder text instead of an empty column, so the card
        // never renders with only its title.
        if (entries.isEmpty()) {
            Text(text = "Keine Eintr\u00e4ge vorhanden.", color = TcColors.textMuted, fontSize = 14.sp)
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.sm)) {
                entries.forEach { render(it) }
            }
        }
    }
}

@Composable
private fun VacationRow(entry: VacationDto, onDelete: (String) -> Unit) {
    val typeName = entry.type ?: "Urlaub"
    val dates = "${entry.startDate.toDisplayDate()} - ${entry.endDate.toDisplayDate()}"
    // Keyed on entry and onDelete, so the click lambda is rebuilt only when either changes and
    // never captures a stale id; other recompositions reuse it and DataRow gets a stable onClick.
    DataRow(title = typeName, subtitle = dates, onClick = remember(entry, onDelete) { { onDelete(entry.id) } })
}

@Composable
private fun SickRow(entry: SickEntryDto, onDelete: (String) -> Unit) {
    val typeName = entry.sickTypeName ?: "Krankheit"
    val dates = "${entry.startDate.toDisplayDate()} - ${entry.endDate.toDisplayDate()}"
    DataRow(title = typeName, subtitle = dates, onClick = remember(entry, onDelete) { { onDelete(entry.id) } })
}

@Composable
private fun TimefixRow(entry: TimefixDto, onDelete: (String) -> Unit) {
    val title = entry.newAction?.toActionLabel() ?: "Zeitkorrektur"
    // A missing time shows as an em dash, so the subtitle keeps its "date time → date time" shape,
    // e.g. "01.02.2024 — → 02.02.2024 08:00".
    val subtitle = "${entry.originalDate.toDisplayDate()} ${entry.originalTime ?: "\u2014"} \u2192 ${entry.newDate.toDisplayDate()} ${entry.newTime ?: "\u2014"}"
    DataRow(title = title, subtitle = subtitle, onClick = remember(entry, onDelete) { { onDelete(entry.id) } })
}

@Composable
private fun WorklogRow(entry: WorklogEntryDto) {
    val title = entry.action?.toActionLabel() ?: "Eintrag"
    // Both time and tstamp fall back to an em dash, giving "— (—)" when neither is set.
    val subtitle = "${entry.time ?: "\u2014"} (${entry.tstamp ?: "\u2014"})"
    // No onClick is passed, unlike the vacation, sick and timefix rows, which hand the entry id to
    // onDelete.
    DataRow(title = title, subtitle = subtitle)
}
