package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Eine Stempelung; tstamp "yyyy-MM-dd HH:mm:ss", time "HH:mm", action z. B. "start work". */
@Serializable
data class WorklogEntryDto(
    val id: String,
    val tstamp: String? = null,
    val time: String? = null,
    val action: String? = null,
)
