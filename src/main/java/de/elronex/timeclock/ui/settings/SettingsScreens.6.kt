package de.elronex.timeclock.ui.settings

import android.app.DatePickerDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcColors
import de.elronex.timeclock.ui.theme.TcSpacing
import java.time.LocalDate

@Composable
private fun WeekdayDropdown(value: Int, onValueChange: (Int) -> Unit) {
    // Saved across recreation, so an open menu stays open after rotation.
    var expanded by rememberSaveable { mutableStateOf(false) }
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
        // A value with no matching WEEKDAYS key, including an out-of-range one, shows the
        // placeholder label instead of failing.
        TcButton(WEEKDAYS.firstOrNull { it.key == value }?.label ?: "Wochentag wählen", modifier = Modifier.fillMaxWidth()) {
            expanded = true
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            WEEKDAYS.forEach { weekday ->
                DropdownMenuItem(
                    text = { Text(weekday.label, color = TcColors.text) },
                    onClick = {
                        onValueChange(weekday.key)
                        expanded = false
                    },
                )
            }
        }
    }
}

@Composable
private fun WishtypeDropdown(value: Int, onValueChange: (Int) -> Unit) {
    var expanded by rememberSaveable { mutableStateOf(false) }
    FieldLabel("Typ")
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        TcButton(wishtypeLabel(value), modifier = Modifier.fillMaxWidth(), variant = ButtonVariant.Default) {
            expanded = true
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            (0..2).forEach { type ->
                DropdownMenuItem(
                    text = { Text(wishtypeLabel(type), color = TcColors.text) },
                    onClick = {
                        onValueChange(type)
                        expanded = false
                    },
                )
            }
        }
    }
}

@Composable
private fun SettingsDateField(label: String, value: String, onValueChange: (String) -> Unit, allowBlank: Boolean = false) {
    // Captured during composition because the click handler runs outside it and cannot read
    // LocalContext there.
    val context = LocalContext.current
    // Unparseable or empty values fall back to today's date for display and the picker.
    val parsed = runCatching { LocalDate.parse(value) }.getOrDefault(LocalDate.now())
    FieldLabel(label)
    Row(horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm), verticalAlignment = Alignment.CenterVertically) {
        // The weight modifier lets the date button take the remaining row width, leaving the clear
        // button its natural size.
        TcButton(
            if (allowBlank && value.isBlank()) "Kein Enddatum" else parsed.toGermanDate(),
            modifier = Modifier.weight(1f),
            variant = ButtonVariant.Default,
        ) {
            // DatePickerDialog uses zero-based months.
            DatePickerDialog(
                context,
                { _, year, month, day -> onValueChange(LocalDate.of(year, month + 1, day).toString()) },
                parsed.year,
                parsed.monthValue - 1,
                parsed.dayOfMonth,
            ).show()
        }
        // The clear button appears only for blank-allowed fields; an empty string is then shown as
        // "Kein Enddatum" rather than today's fallback date.
        if (allowBlank) {
            TcButton("Leeren", variant = ButtonVariant.Default) {
                // Clearing sends an empty string, not today's date, so the stored value stays
                // blank until a date is picked.
                onValueChange("")
            }
        }
    }
}
