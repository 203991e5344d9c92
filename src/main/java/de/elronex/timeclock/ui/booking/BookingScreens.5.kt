package de.elronex.timeclock.ui.booking

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.components.TcCard
import de.elronex.timeclock.ui.components.TcError
import de.elronex.timeclock.ui.components.TcLoading
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcColors
import de.elronex.timeclock.ui.theme.TcSpacing
import androidx.compose.foundation.layout.ColumnScope
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/* ----------------- Dienstkalender ----------------- */

@Composable
fun CalendarScreen(
    state: BookingUiState,
    onMonthChange: (Int) -> Unit,
) = Phase4Frame(state.loading, state.error) {
    TcCard {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // The screen only reports the step of -1 or +1; rolling over the year is left to the
            // handler.
            TcButton("←", variant = ButtonVariant.Secondary, onClick = { onMonthChange(-1) })
            // Assumes calendarMonth is 1-12; YearMonth.of throws for any other value.
            val ym = YearMonth.of(state.calendarYear, state.calendarMonth)
            Text(
                ym.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.GERMANY)),
                color = TcColors.text, fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
            )
            TcButton("→", variant = ButtonVariant.Secondary, onClick = { onMonthChange(1) })
        }
    }
    CalendarGrid(state.calendar)
}

@Composable
private fun Phase4Frame(loading: Boolean, error: String?, content: @Composable () -> Unit) {
    // Loading and error are not exclusive: the indicator, the error and the content can all render
    // together, and content is drawn in every state.
    if (loading) TcLoading("Lade Daten...")
    if (error != null) TcError(error)
    content()
}

@Composable
private fun FormCard(title: String, isTablet: Boolean, content: @Composable ColumnScope.() -> Unit) {
    TcCard {
        SectionTitle(title)
        Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.md)) { content() }
    }
}

/** Datepicker-getriggerter Textfeld-Ersatz. */
@Composable
private fun DateField(label: String, value: String, onValueChange: (String) -> Unit) {
    val ctx = LocalContext.current
    // An empty or unparsable value falls back to today, so the button always shows a date even
    // before one is chosen.
    val initial = runCatching { LocalDate.parse(value) }.getOrDefault(LocalDate.now())
    FieldLabel(label)
    TcButton(
        initial.format(DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY)),
        modifier = Modifier.fillMaxWidth(),
        variant = ButtonVariant.Default,
    ) {
        DatePickerDialog(
            ctx,
            { _, y, m, d -> onValueChange(LocalDate.of(y, m + 1, d).toString()) },
            initial.year, initial.monthValue - 1, initial.dayOfMonth,
        ).show()
    }
}
