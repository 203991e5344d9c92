package de.elronex.timeclock.ui.booking

import android.app.TimePickerDialog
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import de.elronex.timeclock.data.api.WorklogEntryDto
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcColors

@Composable
private fun TimeField(label: String, value: String, onValueChange: (String) -> Unit) {
  val context = LocalContext.current
  val parts = value.split(":")
  // A missing or non-numeric hour falls back to 8 and a bad minute to 0, so an empty value shows
  // "08:00" and opens the picker there.
  val hour = parts.getOrNull(0)?.toIntOrNull() ?: 8
  val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
  FieldLabel(label)
  TcButton(
    text = String.format("%02d:%02d", hour, minute),
    modifier = Modifier.fillMaxWidth(),
    variant = ButtonVariant.Default,
  ) {
    // The picker is opened in 24-hour mode and always writes back a zero-padded "HH:mm", e.g. 9
    // and 5 become "09:05".
    TimePickerDialog(
      context,
      { _, selectedHour, selectedMinute ->
        onValueChange(String.format("%02d:%02d", selectedHour, selectedMinute))
      },
      hour,
      minute,
      true,
    ).show()
  }
}

@Composable
private fun WorklogDropdown(
  entries: List<WorklogEntryDto>,
  selectedId: String,
  onSelect: (WorklogEntryDto) -> Unit,
) {
  // Expanded state survives configuration changes through rememberSaveable.
  var expanded by rememberSaveable { mutableStateOf(false) }
  // An id not found in entries leaves current null, so the button shows a prompt instead of a
  // stale label.
  val current = entries.firstOrNull { it.id == selectedId }
  FieldLabel("Eintrag")
  Box(modifier = Modifier.fillMaxWidth()) {
    TcButton(
      text = current?.toWorklogLabel()
        ?: if (entries.isEmpty()) "Keine Einträge für dieses Datum" else "Bitte wählen",
      modifier = Modifier.fillMaxWidth(),
      variant = ButtonVariant.Default,
    ) {
      // With no entries the menu never opens, leaving only the "no entries" text.
      if (entries.isNotEmpty()) expanded = true
    }
    DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
      entries.forEach { entry ->
        DropdownMenuItem(
          text = { Text(entry.toWorklogLabel(), color = TcColors.Text) },
          onClick = {
            onSelect(entry)
            expanded = false
          },
        )
      }
    }
  }
}
