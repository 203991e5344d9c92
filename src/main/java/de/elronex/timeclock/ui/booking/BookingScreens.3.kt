package de.elronex.timeclock.ui.booking

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

// Screen for fixing bookings of one day. The input fields live in saveable state; the effects
// preselect the first worklog entry and fill in the date when it is still blank.
@Composable
fun TimefixScreen(
    state: BookingUiState,
    isTablet: Boolean,
    onDate: (String) -> Unit,
    onCreate: (String, String, String, String) -> Unit,
    onDelete: (String) -> Unit
) {
    var worklogId by rememberSaveable { androidx.compose.runtime.mutableStateOf("") }
    // Seeds from the current date once; rememberSaveable keeps it across recomposition and
    // recreation.
    var newDate by rememberSaveable { androidx.compose.runtime.mutableStateOf(state.timefixDate) }
    var time by rememberSaveable { androidx.compose.runtime.mutableStateOf("08:00") }
    var action by rememberSaveable { androidx.compose.runtime.mutableStateOf("start work") }

    LaunchedEffect(state.worklogEntries) {
        // Keeps the user's pick while it still exists in the reloaded list; a blank or vanished id
        // falls back to the first entry, and an empty list clears the id to "".
        if (worklogId.isBlank() || state.worklogEntries.none { it.id == worklogId }) {
            val first = state.worklogEntries.firstOrNull()
            worklogId = first?.id.orEmpty()
            // Time and action are overwritten only when an entry exists, so with no entries the
            // previous values or the "08:00"/"start work" defaults stay.
            first?.time?.let { time = it }
            first?.action?.let { action = it }
        }
    }
    LaunchedEffect(state.timefixDate) {
        // Only fills a blank field, so a date the user typed survives later changes of
        // state.timefixDate.
        if (newDate.isBlank()) newDate = state.timefixDate
    }

    Phase4Frame(state.timefixLoading, state.timefixError) {
        de.elronex.timeclock.ui.booking.timefixContent(
            isTablet = isTablet,
            state = state,
            onDate = onDate,
            worklogId = worklogId,
            onWorklogIdChange = { worklogId = it },
            time = time,
            onTimeChange = { time = it },
            action = action,
            onActionChange = { action = it },
            newDate = newDate,
            onNewDateChange = { newDate = it },
            onCreate = onCreate,
            onDelete = onDelete
        )
    }
}
