package de.elronex.timeclock.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.elronex.timeclock.ui.components.TcCard
import de.elronex.timeclock.ui.theme.TcSpacing

/**
 * The layout switches on isTablet only. Content is shared by both branches.
 */
@Composable
private fun ResponsiveSettings(
    isTablet: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    if (isTablet) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(TcSpacing.xl),
            verticalAlignment = Alignment.Top,
        ) {
            // The single column takes all of the row's width through weight(1f), so on tablets the
            // spacedBy(xl) gap never shows. Children still get lg spacing, the same as on phones.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(TcSpacing.lg), content = content)
        }
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.lg), content = content)
    }
}

/** Card wrapper for settings forms. */
@Composable
private fun FormCard(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    TcCard {
        SectionTitle(title)
        Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.md), content = content)
    }
}

/** Generic card for lists. */
@Composable
private fun <T> ListCard(
    title: String,
    items: List<T>,
    row: @Composable (T) -> Unit,
) {
    TcCard {
        SectionTitle(title)
        // An empty list still draws the card with only its title. Rows are composed in list order
        // with no keys, so inserts cause recomposition by position.
        items.forEach { row(it) }
    }
}
