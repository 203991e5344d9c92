package de.elronex.timeclock.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcColors
import de.elronex.timeclock.ui.theme.TcRadius
import de.elronex.timeclock.ui.theme.TcSpacing

/**
 * Bordered row with a title and details; shows a delete button only when [onDelete] is given.
 */
@Composable
private fun DataRow(title: String, details: String, onDelete: (() -> Unit)? = null) {
    // Background and border use the same rounded shape so the fill does not show past the outline
    // at the corners; padding comes last so it insets the content inside the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TcColors.Background, RoundedCornerShape(TcRadius.Medium))
            .border(1.dp, TcColors.Border, RoundedCornerShape(TcRadius.Medium))
            .padding(TcSpacing.Md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TcSpacing.Md)
    ) {
        // The weight lets the text column take the remaining width, so the delete button keeps its
        // natural size and long titles wrap instead of pushing it off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = TcColors.Text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text(details, color = TcColors.TextMuted, fontSize = 13.sp)
        }
        // Without a delete callback the row is display-only and the text column fills the full
        // width.
        if (onDelete != null) {
            TcButton(title = "Löschen", variant = ButtonVariant.Danger, onClick = onDelete)
        }
    }
}

@Composable
private fun SectionTitle(title: String) {
    Text(title, color = TcColors.Text, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = TcSpacing.Sm))
}

@Composable
private fun FieldLabel(label: String) {
    Text(label, color = TcColors.Text, fontSize = 14.sp, fontWeight = FontWeight.Medium)
}

@Composable
private fun Detail(label: String, value: String) {
    // SpaceBetween puts the label at the start and the value at the end; Top alignment keeps both
    // on the first line when either wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = TcColors.TextMuted, fontSize = 14.sp)
        Text(value, color = TcColors.Text, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}
