/*
 * Renders one list of MenuSection values as four kinds of navigation: a fixed-width side column, a
 * bottom bar with a pop-up item panel, a card that shows only the current section, and an
 * accordion of all sections. None of them store the selected route. Each one highlights an item by
 * comparing its route with selectedRoute and reports clicks through onRouteSelected, so the caller
 * must pass the new route back in before the highlight moves. The bottom bar and the accordion
 * remember which section is open by its title in rememberSaveable state, so section titles are
 * expected to be unique. The private helpers at the end supply the bottom bar's extra highlighting
 * rules and its icons.
 */
package de.elronex.timeclock.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.EventNote
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import de.elronex.timeclock.ui.model.AppRoute
import de.elronex.timeclock.ui.model.MenuItem
import de.elronex.timeclock.ui.model.MenuSection
import de.elronex.timeclock.ui.theme.TcColors
import de.elronex.timeclock.ui.theme.TcRadius
import de.elronex.timeclock.ui.theme.TcSpacing

/**
 * Text colour for unselected items in all four menus; selected items use TcColors.text instead.
 */
private val Color333 = Color(0xFF333333)

/**
 * One bottom-bar button: label is the section title and route is the route of that section's first
 * item.
 */
private data class BottomNavItem(val label: String, val route: AppRoute, val icon: ImageVector)

/**
 * Side menu 230dp wide that scrolls vertically and lists every section heading with all of its
 * items; it keeps no local state.
 */
@Composable
fun TcSectionMenu(
    sections: List<MenuSection>,
    selectedRoute: AppRoute,
    onRouteSelected: (AppRoute) -> Unit,
    modifier: Modifier = Modifier
) {
    // The border sits outside verticalScroll, so it stays fixed while the content scrolls. The
    // padding sits inside, so it scrolls with the items.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .width(230.dp)
            .background(TcColors.background)
            .border(BorderStroke(1.dp, TcColors.border))
            .verticalScroll(rememberScrollState())
            .padding(vertical = TcSpacing.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        sections.forEach { section ->
            // Gruppen-Überschrift: klein, grau
            Text(
                text = section.title,
                color = TcColors.textMuted,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                modifier = Modifier.padding(horizontal = TcSpacing.lg, vertical = TcSpacing.sm)
            )
            // Selection is a plain equality check on the route, so two items that share a route
            // are both highlighted.
            section.items.forEach { item ->
                val selected = item.route == selectedRoute
                Text(
                    text = item.label,
                    color = if (selected) TcColors.text else Color333,
                    fontSize = 14.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(if (selected) TcColors.activeMenu else TcColors.background)
                        .clickable { onRouteSelected(item.route) }
                        .padding(horizontal = TcSpacing.xl, vertical = TcSpacing.sm)
                )
            }
        }
    }
}

/**
 * Bottom bar with one button per section. Tapping a button toggles a panel above the row that
 * lists that section's items. Choosing an item reports its route and closes the panel.
 */
@Composable
fun TcBottomNavigation(
    sections: List<MenuSection>,
    selectedRoute: AppRoute,
    onRouteSelected: (AppRoute) -> Unit,
    modifier: Modifier = Modifier
) {
    // Sections with an empty items list get no button. For example, sections A (2 items), B (0
    // items) and C (1 item) produce two buttons, for A and C.
    val bottomItems = sections.mapNotNull { section ->
        section.items.firstOrNull()?.route?.let { route ->
            BottomNavItem(
                label = section.title,
                route = route,
                icon = section.icon()
            )
        }
    }
    // Holds the title of the open section, or null when no panel is shown; rememberSaveable keeps
    // it across configuration changes.
    var expandedSection by rememberSaveable { mutableStateOf<String?>(null) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(TcColors.navbar)
            .border(BorderStroke(1.dp, TcColors.borderSoft))
            .padding(horizontal = TcSpacing.sm, vertical = TcSpacing.xs),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Looks the section up by title. If two sections share a title, the first one's items are
        // shown.
        val opened = sections.firstOrNull { it.title == expandedSection }
        // The panel is emitted before the button row in the same Column, so it appears above the
        // buttons and makes the bar taller while it is open.
        if (opened != null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(TcColors.card, RoundedCornerShape(TcRadius.medium))
                    .border(BorderStroke(1.dp, TcColors.border), RoundedCornerShape(TcRadius.medium))
                    .padding(vertical = TcSpacing.sm),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                opened.items.forEach { item ->
                    val selected = item.route == selectedRoute
                    Text(
                        text = item.label,
                        color = if (selected) TcColors.text else Color333,
                        fontSize = 15.sp,
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (selected) TcColors.activeMenu else TcColors.card)
                            .clickable {
                                onRouteSelected(item.route)
                                // Clearing the state after reporting the route makes the panel
                                // disappear once an item has been chosen.
                                expandedSection = null
                            }
                            .padding(horizontal = TcSpacing.xl, vertical = TcSpacing.md)
                    )
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            bottomItems.forEach { item ->
                val selected = item.route == selectedRoute || isRouteInSection(item.route, selectedRoute)
                // item.label is the section title, the same value the click handler stores, so
                // this comparison matches the open section.
                val isExpanded = expandedSection == item.label
                Column(
                    modifier = Modifier
                        .heightIn(min = 56.dp)
                        .weight(1f)
                        .background(if (selected || isExpanded) TcColors.activeMenu else TcColors.navbar, RoundedCornerShape(TcRadius.small))
                        .clickable { expandedSection = if (isExpanded) null else item.label }
                        .padding(vertical = TcSpacing.sm),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Icon and label are always muted; only the background shows selection or the
                    // open state.
                    Icon(
                        imageVector = item.icon,
                        contentDescription = item.label,
                        tint = TcColors.textMuted
                    )
                    Text(
                        text = item.label,
                        color = TcColors.textMuted,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}

/**
 * Mobile card that shows only the section containing selectedRoute, with its title and items.
 */
@Composable
fun TcMobileSubMenu(
    sections: List<MenuSection>,
    selectedRoute: AppRoute,
    onRouteSelected: (AppRoute) -> Unit,
    modifier: Modifier = Modifier
) {
    // Finds the first section with an item on the selected route. If there is none, the early
    // return leaves the composable without drawing anything.
    val currentSection = sections.firstOrNull { section -> section.items.any { it.route == selectedRoute } } ?: return
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(TcColors.card)
            .border(BorderStroke(1.dp, TcColors.border), RoundedCornerShape(TcRadius.medium))
            .padding(TcSpacing.md),
        verticalArrangement = Arrangement.spacedBy(TcSpacing.sm),
        horizontalAlignment = Alignment.Start
    ) {
        // Section heading; it is not clickable.
        Text(currentSection.title, color = TcColors.textMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        currentSection.items.forEach { item ->
            val selected = item.route == selectedRoute
            Text(
                text = item.label,
                color = if (selected) TcColors.text else Color333,
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (selected) TcColors.activeMenu else TcColors.card, RoundedCornerShape(TcRadius.small))
                    .clickable { onRouteSelected(item.route) }
                    .padding(horizontal = TcSpacing.md, vertical = TcSpacing.sm)
            )
        }
    }
}

/**
 * Mobile accordion that lists every section as a header row. Only one section can be expanded at a
 * time because a single title is stored.
 */
@Composable
fun TcMobileMainMenu(
    sections: List<MenuSection>,
    selectedRoute: AppRoute,
    onRouteSelected: (AppRoute) -> Unit,
    modifier: Modifier = Modifier
) {
    // Title of the first section that holds the selected route, or null if no section holds it.
    val currentSection = sections.firstOrNull { section -> section.items.any { it.route == selectedRoute } }?.title
    // Starts with the current route's section expanded.
    var expandedSection by rememberSaveable { mutableStateOf(currentSection) }
    // Runs again whenever currentSection changes, so navigating into another section expands it
    // and collapses the previous one; manual toggles last until then. It also runs on the first
    // composition, so a value restored by rememberSaveable is replaced by currentSection.
    LaunchedEffect(currentSection) { expandedSection = currentSection }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(TcColors.card)
            .border(BorderStroke(1.dp, TcColors.border), RoundedCornerShape(TcRadius.medium))
            .padding(vertical = TcSpacing.sm),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        sections.forEach { section ->
            val isExpanded = expandedSection == section.title
            // Clicking a header collapses it if it is open; otherwise it opens this section and
            // closes any other.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { expandedSection = if (isExpanded) null else section.title }
                    .padding(horizontal = TcSpacing.lg, vertical = TcSpacing.md),
                horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = section.title,
                    color = TcColors.text,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f)
                )
                // Arrow showing whether the section is open.
                Text(if (isExpanded) "▾" else "▸", color = TcColors.textMuted, fontSize = 14.sp)
            }

            // Items are composed only for the expanded section. Choosing one reports the route but
            // leaves the section open.
            if (isExpanded) {
                section.items.forEach { item ->
                    val selected = item.route == selectedRoute
                    Text(
                        text = item.label,
                        color = if (selected) TcColors.text else Color333,
                        fontSize = 14.sp,
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (selected) TcColors.activeMenu else TcColors.card)
                            .clickable { onRouteSelected(item.route) }
                            .padding(horizontal = TcSpacing.xl, vertical = TcSpacing.sm)
                    )
                }
            }
        }
    }
}

/**
 * Fixed map from a bottom-bar button's route to other routes that also light that button; it is
 * used only for highlighting. Any other sectionRoute returns false. For example, sectionRoute
 * Profile with selectedRoute Invite gives true, but Week with Invite gives false.
 */
private fun isRouteInSection(sectionRoute: AppRoute, selectedRoute: AppRoute): Boolean {
    return when (sectionRoute) {
        AppRoute.Week -> selectedRoute in setOf(AppRoute.Timefix, AppRoute.Vacation, AppRoute.Sick, AppRoute.Workdays, AppRoute.Calendar)
        AppRoute.Entries -> selectedRoute == AppRoute.Stats
        AppRoute.Profile -> selectedRoute in setOf(AppRoute.Password, AppRoute.Timewish, AppRoute.Permissions, AppRoute.Invite)
        AppRoute.Holidays -> selectedRoute in setOf(AppRoute.Roles)
        else -> false
    }
}

/**
 * Picks the bottom-bar icon by exact section title. Any title not listed gets the calendar icon.
 */
private fun MenuSection.icon(): ImageVector {
    return when (title) {
        "Buchungen" -> Icons.AutoMirrored.Filled.EventNote
        "Verwaltung" -> Icons.Filled.AdminPanelSettings
        "Auswertung" -> Icons.Filled.Assessment
        "Einstellungen" -> Icons.Filled.Settings
        else -> Icons.Filled.CalendarMonth
    }
}
