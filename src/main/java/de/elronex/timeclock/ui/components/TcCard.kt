/*
 * Provides three small building blocks with the theme's look. TcCard is a full-width white card
 * with a rounded medium-radius border that stacks its content in a column with sm gaps. TcError
 * draws text in the same card shape with a danger-coloured border and text. TcLoading shows a line
 * of muted text while something loads. All colours, radii and spacing come from the Tc theme
 * objects.
 */
package de.elronex.timeclock.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.elronex.timeclock.ui.theme.TcColors
import de.elronex.timeclock.ui.theme.TcRadius
import de.elronex.timeclock.ui.theme.TcSpacing

/** White, bordered full-width card; content is laid out in a column. */
@Composable
fun TcCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The caller's modifier comes first, then background and border, and padding last. This keeps
    // the content inside the border instead of insetting the border itself.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(TcColors.card, RoundedCornerShape(TcRadius.medium))
            .border(1.dp, TcColors.border, RoundedCornerShape(TcRadius.medium))
            .padding(TcSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(TcSpacing.sm),
        content = content
    )
}

@Composable
fun TcError(text: String) {
    // Unlike TcCard, this takes no modifier, so it always fills the full width and uses md rather
    // than lg padding.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .background(TcColors.card, RoundedCornerShape(TcRadius.medium))
            .border(1.dp, TcColors.danger, RoundedCornerShape(TcRadius.medium))
            .padding(TcSpacing.md),
        color = TcColors.danger,
        fontSize = 14.sp
    )
}

@Composable
fun TcLoading(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(vertical = TcSpacing.sm),
        color = TcColors.textMuted,
        fontSize = 14.sp
    )
}
