package de.elronex.timeclock.ui.booking

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.data.api.CalendarDto
import de.elronex.timeclock.data.api.WorkdaysDto
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.components.TcCard
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcColors
import de.elronex.timeclock.ui.theme.TcRadius
import de.elronex.timeclock.ui.theme.TcSpacing

@Composable
private fun DataRow(
    title: String,
    details: String,
    onDelete: (() -> Unit)? = null
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TcColors.background, RoundedCornerShape(TcRadius.medium))
            .border(1.dp, TcColors.border, RoundedCornerShape(TcRadius.medium))
            .padding(TcSpacing.md),
        horizontalArrangement = Arrangement.spacedBy(TcSpacing.md),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The text column takes all width left after the button, so long titles wrap instead of
        // pushing the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, color = TcColors.text)
            Text(details, fontSize = 13.sp, color = TcColors.textMuted)
        }
        // The delete button appears only when a handler is passed, so rows built without onDelete
        // are read-only.
        if (onDelete != null) {
            TcButton(text = "Löschen", variant = ButtonVariant.Danger, onClick = onDelete)
        }
    }
}

@Composable
private fun WorkdaysCard(dto: WorkdaysDto?) {
    TcCard {
        SectionTitle("Jahresstatistik")
        // A null statistic shows a placeholder instead of the detail rows, so callers can render
        // the card before loading finishes.
        if (dto == null) {
            Text("Keine Statistik geladen.", color = TcColors.textMuted)
        } else {
            Detail("Jahr", dto.year.toString())
            Detail("Werktage", dto.workdays.toString())
            Detail("Feiertage", dto.holidays.toString())
            Detail("Urlaubstage", dto.vacationDays.toString())
            // The percentage is shown as given by the DTO, with no rounding or formatting here.
            // For example, 4 and 2.5 render as "4 (2.5%)".
            Detail("Krankheitstage", "${dto.sickDays} (${dto.sickPercentage}%)")
            Detail("Gearbeitete Tage", dto.workedDays.toString())
        }
    }
}

@Composable
private fun CalendarGrid(dto: CalendarDto) {
    TcCard {
        SectionTitle("Gewählter Monat")
        // The month and year are joined as plain numbers, so 3 and 2024 render as "3/2024" without
        // zero padding.
        Text("${dto.month}/${dto.year}", fontWeight = FontWeight.Bold, color = TcColors.text)
        // One row is drawn per entry in days, in list order, with no sorting or gap filling. An
        // empty list shows only the header.
        dto.days.forEach { day ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(TcColors.background, RoundedCornerShape(TcRadius.medium))
                    .padding(TcSpacing.md),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(TcSpacing.md)
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("${day.day}.", fontWeight = FontWeight.SemiBold, color = TcColors.text)
                    Text(
                        if (day.isWorkingDay) "Arbeitstag" else "Kein Arbeitstag",
                        color = TcColors.textMuted
                    )
                }
                // Only the first annotation is shown as a chip; any further annotations for the
                // same day are not displayed. An empty list shows no chip.
                val annotation = day.annotations.firstOrNull()
                if (annotation != null) {
                    Text(
                        text = annotation,
                        modifier = Modifier
                            .background(TcColors.accentSoft, CircleShape)
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        color = TcColors.text,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
