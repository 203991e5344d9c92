package de.elronex.timeclock.ui.booking

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.elronex.timeclock.data.api.CalendarDayDto
import de.elronex.timeclock.data.api.WorklogEntryDto
import de.elronex.timeclock.ui.theme.TcColors

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlin.math.roundToInt

// Detail row composable and the small helpers that format dates, action labels,
// weekdays and hour values for display.

@Composable
private fun Detail(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label + ":", color = TcColors.textMuted, fontSize = 14.sp)
        Text(value, color = TcColors.text, fontSize = 14.sp)
    }
}

// ─── Helper functions ─────────────────────────────────────────────────────────

private fun String?.toDisplayDate(): String {
    if (this.isNullOrBlank()) return "—"
    return try {
        // Only the first ten characters are parsed, so a timestamp like "2024-03-05T08:00" reads
        // as its date part. Strings shorter than ten characters throw and fall through to the
        // catch.
        val date = LocalDate.parse(this.substring(0, 10))
        date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY))
    } catch (_: Throwable) { this }
}

/**
 * Unknown actions pass through unchanged.
 */
private fun String.toActionLabel(): String = when (this) {
    "start work"  -> "Arbeit beginnen"
    "start pause" -> "Pause beginnen"
    "stop pause"  -> "Pause beenden"
    "stop work"   -> "Arbeit beenden"
    else          -> this
}

/** Worklog entry as "time - action label" */
private fun WorklogEntryDto.toWorklogLabel(): String {
    val time   = this.time ?: "—"
    val action = this.action ?: "—"
    return "$time - ${action.toActionLabel()}"
}

private fun CalendarDayDto.toWeekdayLabel(): String {
    return try {
        val date = LocalDate.parse(this.date)
        date.format(DateTimeFormatter.ofPattern("EEE", Locale.GERMANY))
    } catch (_: Throwable) { "" }
}

private fun Double.toHourMinuteLabel(): String {
    // Negative inputs clamp to 0 and rounding happens on total minutes, so 1.999 h gives 120 min,
    // shown as "2:00", never "1:60".
    val totalMinutes = (this * 60).roundToInt().coerceAtLeast(0)
    val h = totalMinutes / 60
    val m = totalMinutes % 60
    return "%d:%02d".format(h, m)
}
