@file:Suppress("unused")

package de.elronex.timeclock.ui.booking

import androidx.compose.runtime.Composable
import de.elronex.timeclock.data.api.WorklogEntryDto

/**
 * Holds one shared composable lambda that renders a single WorklogEntryDto as a WorklogRow.
 */
internal object ComposableSingletons {
    val lambda_1802782761 =
        @Composable { item: WorklogEntryDto ->
            WorklogRow(item)
        }
}
