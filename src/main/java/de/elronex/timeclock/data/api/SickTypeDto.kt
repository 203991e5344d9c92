package de.elronex.timeclock.data.api

import kotlinx.serialization.Serializable

/** Art einer Erkrankung. */
@Serializable
data class SickTypeDto(
    val id: String,
    val name: String,
)
