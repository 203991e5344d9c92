/*
 * Titled menu sections whose entries each link a label to an AppRoute.
 */
package de.elronex.timeclock.ui.model

data class MenuSection(val title: String, val items: List<MenuItem>)

data class MenuItem(val label: String, val route: AppRoute)
