package de.elronex.timeclock.ui.booking

import androidx.compose.foundation.layout.Box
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
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcColors

// Two dropdown pickers, one for the action type and one for the year,
// each a button that opens a menu.
@Composable
private fun ActionDropdown(
    value: String,
    onValueChange: (String) -> Unit,
) {
    // rememberSaveable keeps the open or closed state across configuration changes such as
    // rotation.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // These raw strings are what onValueChange passes upward; only their displayed text goes
    // through toActionLabel, so stored values stay unlocalized.
    val options = listOf("start work", "stop work", "start pause", "stop pause")

    FieldLabel("Neuer Eintrags-Typ")
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        TcButton(
            value.toActionLabel(),
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Default,
            onClick = { expanded = true },
        )
        // The menu opens only through the button's click and closes either by dismissal or after a
        // pick, so expanded never stays true once a value has been chosen.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.toActionLabel(), color = TcColors.text) },
                    onClick = {
                        onValueChange(option)
                        expanded = false
                    },
                )
            }
        }
    }
}

@Composable
private fun YearDropdown(
    value: Int,
    onValueChange: (Int) -> Unit,
) {
    var expanded by rememberSaveable { mutableStateOf(false) }
    // The menu always lists these 101 years; a value outside 2000..2100 still shows on the button
    // but cannot be picked again from the list.
    val years = (2000..2100)
    FieldLabel("Jahr")
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        TcButton(
            value.toString(),
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Default,
            onClick = { expanded = true },
        )
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            years.forEach { year ->
                DropdownMenuItem(
                    text = { Text(year.toString(), color = TcColors.text) },
                    onClick = {
                        onValueChange(year)
                        expanded = false
                    },
                )
            }
        }
    }
}
