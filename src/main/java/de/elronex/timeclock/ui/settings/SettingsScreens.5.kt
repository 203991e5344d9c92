package de.elronex.timeclock.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcColors

@Composable
private fun TitleTypeDropdown(value: Int, onValueChange: (Int) -> Unit) {
    // Saveable so an open menu stays open across configuration changes such as rotation.
    var expanded by rememberSaveable { mutableStateOf(false) }
    FieldLabel("Anzeige in Seitentitel")
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        TcButton(
            text = titleTypeLabel(value),
            onClick = { expanded = true },
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Default,
        )
        // Placed inside the same full-width Box as the button so the menu anchors below it at the
        // start edge.
        androidx.compose.material3.DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // Offers codes 0 through 7 inclusive; the stored value is whatever index is picked
            // here, so titleTypeLabel must return a label for each of these eight codes.
            for (i in 0..7) {
                androidx.compose.material3.DropdownMenuItem(
                    text = { androidx.compose.material3.Text(titleTypeLabel(i), color = TcColors.text) },
                    onClick = {
                        onValueChange(i)
                        expanded = false
                    },
                )
            }
        }
    }
}

@Composable
private fun WeekdayDropdown(value: Int, onValueChange: (Int) -> Unit) {
    var expanded by rememberSaveable { mutableStateOf(false) }
    FieldLabel("Wochentag")
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        TcButton(
            text = weekdayLabel(value),
            onClick = { expanded = true },
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Default,
        )
        androidx.compose.material3.DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            // Weekdays run 1 through 7, not 0-based like the title type codes; a value of 0 is
            // never offered, so callers must not store one expecting it to appear in the menu.
            for (i in 1..7) {
                androidx.compose.material3.DropdownMenuItem(
                    text = { androidx.compose.material3.Text(weekdayLabel(i), color = TcColors.text) },
                    onClick = {
                        onValueChange(i)
                        expanded = false
                    },
                )
            }
        }
    }
}
