package de.elronex.timeclock.ui.model

/** A row of the status card; a section row is a heading without a value. */
data class StatusRow(val label: String, val value: String? = null, val isSection: Boolean = false)

/** A status button; action is the clock action sent to the server, null for display only. */
data class StatusAction(val label: String, val variant: ButtonVariant, val action: String? = null)

/**
 * Each value maps to one TcColors entry in TcButton. Only Default is white with a border.
 */
enum class ButtonVariant { Default, Primary, Secondary, Success, Danger }
