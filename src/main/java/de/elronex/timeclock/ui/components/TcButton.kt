/*
 * Draws the app's standard button. The variant picks the fill colour from TcColors. Only the
 * Default variant gets dark text and a 1 dp border on its white card fill. Every other variant
 * uses white text and has no border. The shape uses the small theme radius, and the label is
 * always 14 sp medium-weight text.
 */
package de.elronex.timeclock.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.theme.TcColors
import de.elronex.timeclock.ui.theme.TcRadius

/**
 * onClick comes last so callers can pass it as a trailing lambda. Default is a white, bordered
 * button; every other variant is filled in its colour with white text.
 */
@Composable
fun TcButton(
    text: String,
    modifier: Modifier = Modifier,
    variant: ButtonVariant = ButtonVariant.Default,
    onClick: () -> Unit
) {
    // The when covers every ButtonVariant and has no else branch, so a new enum value will not
    // compile here until it is given a colour.
    val container = when (variant) {
        ButtonVariant.Default -> TcColors.card
        ButtonVariant.Primary -> TcColors.primary
        ButtonVariant.Secondary -> TcColors.secondary
        ButtonVariant.Success -> TcColors.success
        ButtonVariant.Danger -> TcColors.danger
    }
    // Worked out once because it decides two things: the content colour and whether a border is
    // drawn.
    val isDefault = variant == ButtonVariant.Default
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(TcRadius.small),
        colors = ButtonDefaults.buttonColors(
            containerColor = container,
            contentColor = if (isDefault) TcColors.text else Color.White
        ),
        border = if (isDefault) BorderStroke(1.dp, TcColors.border) else null
    ) {
        Text(text = text, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}
