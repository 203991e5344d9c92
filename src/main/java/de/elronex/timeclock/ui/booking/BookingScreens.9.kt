package de.elronex.timeclock.ui.booking

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.data.api.CalendarDayDto
import de.elronex.timeclock.data.api.CalendarDto
import de.elronex.timeclock.ui.theme.TcColors
import de.elronex.timeclock.ui.theme.TcRadius
import de.elronex.timeclock.ui.theme.TcSpacing

@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        fontSize = 18.sp,
        color = TcColors.text,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(bottom = TcSpacing.md),
    )
}

@Composable
private fun CalendarGrid(calendar: CalendarDto?) {
    TcCard {
        SectionTitle("Kalender")
        // A null calendar shows a placeholder instead of an empty grid.
        if (calendar == null) {
            Text(
                text = "Kein Kalender geladen.",
                color = TcColors.textMuted,
            )
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(TcSpacing.sm),
            ) {
                // Each week gets its own FlowRow, so a week never merges with the next row, but at
                // a fixed 92 dp per cell a narrow card wraps one week onto several lines.
                calendar.weeks.forEach { week ->
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm),
                        verticalArrangement = Arrangement.spacedBy(TcSpacing.sm),
                    ) {
                        week.forEach { day ->
                            CalendarCell(day)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CalendarCell(day: CalendarDayDto) {
    // The first matching branch wins, so today's highlight overrides the out-of-month background;
    // a today cell outside the current month still gets the active colour.
    val cellBg = when {
        day.isToday -> TcColors.activeMenu
        day.isCurrentMonth.not() -> TcColors.card
        else -> TcColors.background
    }
    // The fixed width keeps cells of one week aligned with each other regardless of how long the
    // holiday or hour labels are.
    Column(
        modifier = Modifier
            .width(92.dp)
            .background(cellBg, RoundedCornerShape(TcRadius.medium))
            .border(1.dp, TcColors.border, RoundedCornerShape(TcRadius.medium))
            .padding(TcSpacing.sm),
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = day.toWeekdayLabel(),
                color = TcColors.textMuted,
                fontSize = 11.sp,
            )
            Text(
                text = day.day.toString(),
                color = TcColors.text,
                fontWeight = FontWeight.SemiBold,
                fontSize = 16.sp,
            )
        }
        // Holiday, sick, vacation and worked hours are independent, so one cell can stack several
        // of these lines.
        day.holiday?.let {
            Text(
                text = it,
                color = TcColors.danger,
                fontSize = 11.sp,
            )
        }
        if (day.sick) {
            Text(
                text = "Krank",
                color = TcColors.secondary,
                fontSize = 11.sp,
            )
        }
        // Only the value "half" shows the half-day label; any other non-null value, including
        // unknown ones, is shown as a full vacation day.
        if (day.vacation != null) {
            Text(
                text = when (day.vacation) {
                    "half" -> "Urlaub 1/2"
                    else -> "Urlaub"
                },
                color = TcColors.primary,
                fontSize = 11.sp,
            )
        }
        day.workedHours?.let {
            Text(
                text = it.toHourMinuteLabel(),
                color = TcColors.textMuted,
                fontSize = 11.sp,
            )
        }
    }
}
