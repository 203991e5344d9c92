package de.elronex.timeclock.ui.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import de.elronex.timeclock.ui.theme.TcColors

// Card content explaining the permissions section to administrators.
internal val rightsCardContent: @Composable ColumnScope.() -> Unit = {
    SectionTitle("Rechte")
    Text(
        "Als Administrator k\u00f6nnen Sie hier die Berechtigungen anderer Benutzer verwalten.",
        color = TcColors.textMuted,
        fontSize = 14.sp)
}
