package de.elronex.timeclock.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Light palette on a pale green ground (the status bar colour of MainActivity). Text colours stay
 * dark enough to read on every surface; primary, secondary, success and danger differ in hue so
 * buttons and calendar marks (vacation, sick, holiday) can be told apart.
 */
object TcColors {
    val text = Color(0xFF1C2A1E)
    val textMuted = Color(0xFF5B685C)
    val textSecondary = Color(0xFF3F4B41)
    /**
     * This is the pale green ground. The card and navbar colours stay pure white on top of it.
     */
    val background = Color(0xFFF0FFEC)
    val card = Color(0xFFFFFFFF)
    val border = Color(0xFFC9DEC3)
    val borderSoft = Color(0xFFE1EEDC)
    val navbar = Color(0xFFFFFFFF)
    val activeMenu = Color(0xFFD4F2C9)
    val primary = Color(0xFF1F66B0)
    val secondary = Color(0xFFA65A00)
    val success = Color(0xFF2E7D32)
    val danger = Color(0xFFC62828)
    val accentSoft = Color(0xFFE3EEFA)
}

/**
 * These are the spacing steps used by the components. For example, TcCard pads by lg (16 dp) and
 * spaces its children by sm (8 dp).
 */
object TcSpacing {
    val xs = 4.dp
    val sm = 8.dp
    val md = 12.dp
    val lg = 16.dp
    val xl = 24.dp
}

/**
 * Buttons use small; cards and error boxes use medium.
 */
object TcRadius {
    val small = 6.dp
    val medium = 10.dp
}

/**
 * darkTheme defaults to false, so the light scheme applies unless a caller passes true.
 */
@Composable
fun TimeClockTheme(darkTheme: Boolean = false, content: @Composable () -> Unit) {
    // The Tc* colours are fixed light colours, so the dark scheme only changes material defaults.
    val colorScheme = if (darkTheme) {
        darkColorScheme(primary = TcColors.primary, secondary = TcColors.secondary, error = TcColors.danger)
    } else {
        // Only this scheme sets background, surface and their on-colours, so material parts match
        // the Tc* palette here.
        lightColorScheme(
            primary = TcColors.primary,
            secondary = TcColors.secondary,
            error = TcColors.danger,
            background = TcColors.background,
            surface = TcColors.card,
            onBackground = TcColors.text,
            onSurface = TcColors.text,
        )
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
