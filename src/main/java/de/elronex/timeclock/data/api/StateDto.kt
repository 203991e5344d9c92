package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Bundesland; id ist das Kürzel (z. B. "BY"). */
@Serializable
data class StateDto(
    val id: String,
    val name: String,
)
