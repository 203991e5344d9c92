/*
 * Builds the whole Compose UI from five view models. TimeClockApp picks the loading, log-in or
 * main screen from AuthUiState. MainScreen keeps the chosen route and loads that route's data in a
 * LaunchedEffect, and RouteContent hands the matching UI state and callbacks to each screen. Data
 * flows one way: StateFlows are collected here and passed down, while user input goes back only as
 * view-model callbacks. The week, status, entries and statistics screens are drawn here from
 * TimeUiState, and helpers at the end turn ISO dates, action codes and day counts into German
 * display text.
 */
package de.elronex.timeclock.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.data.api.StatsDto
import de.elronex.timeclock.data.api.WeekDayDto
import de.elronex.timeclock.data.api.WeekOverviewDto
import de.elronex.timeclock.data.api.WorklogEntryDto
import de.elronex.timeclock.data.auth.UserProfile
import de.elronex.timeclock.ui.admin.AdminUiState
import de.elronex.timeclock.ui.admin.AdminViewModel
import de.elronex.timeclock.ui.admin.DataRow
import de.elronex.timeclock.ui.admin.HolidaysAdminScreen
import de.elronex.timeclock.ui.admin.RolesAdminScreen
import de.elronex.timeclock.ui.auth.AuthUiState
import de.elronex.timeclock.ui.auth.AuthViewModel
import de.elronex.timeclock.ui.booking.BookingUiState
import de.elronex.timeclock.ui.booking.BookingViewModel
import de.elronex.timeclock.ui.booking.CalendarScreen
import de.elronex.timeclock.ui.booking.SickScreen
import de.elronex.timeclock.ui.booking.TimefixScreen
import de.elronex.timeclock.ui.booking.VacationScreen
import de.elronex.timeclock.ui.booking.WorkdaysScreen
import de.elronex.timeclock.ui.components.TcBottomNavigation
import de.elronex.timeclock.ui.components.TcButton
import de.elronex.timeclock.ui.components.TcCard
import de.elronex.timeclock.ui.components.TcError
import de.elronex.timeclock.ui.components.TcLoading
import de.elronex.timeclock.ui.components.TcMobileMainMenu
import de.elronex.timeclock.ui.components.TcMobileSubMenu
import de.elronex.timeclock.ui.components.TcSectionMenu
import de.elronex.timeclock.ui.components.TcTextField
import de.elronex.timeclock.ui.model.AppRoute
import de.elronex.timeclock.ui.model.ButtonVariant
import de.elronex.timeclock.ui.model.StatusAction
import de.elronex.timeclock.ui.model.StatusRow
import de.elronex.timeclock.ui.model.adminSections
import de.elronex.timeclock.ui.model.userSections
import de.elronex.timeclock.ui.settings.InviteScreen
import de.elronex.timeclock.ui.settings.PasswordScreen
import de.elronex.timeclock.ui.settings.PermissionsScreen
import de.elronex.timeclock.ui.settings.ProfileFormContent
import de.elronex.timeclock.ui.settings.SettingsUiState
import de.elronex.timeclock.ui.settings.SettingsViewModel
import de.elronex.timeclock.ui.settings.TimewishScreen
import de.elronex.timeclock.ui.theme.TcColors
import de.elronex.timeclock.ui.theme.TcRadius
import de.elronex.timeclock.ui.theme.TcSpacing
import de.elronex.timeclock.ui.time.TimeUiState
import de.elronex.timeclock.ui.time.TimeViewModel
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Root of the app: waits for the session restore, then shows the log-in or the main screen. The
 * dashboard polling of the TimeViewModel runs exactly while someone is logged in.
 */
@Composable
fun TimeClockApp(
    authViewModel: AuthViewModel,
    timeViewModel: TimeViewModel,
    bookingViewModel: BookingViewModel,
    settingsViewModel: SettingsViewModel,
    adminViewModel: AdminViewModel,
) {
    // Each new auth state emitted by the view model recomposes the root.
    val authState by authViewModel.uiState.collectAsState()

    // Keyed on loggedIn alone, so the effect reruns only when that flag flips and not on loading
    // or error changes. start therefore runs once per log-in, and stop runs on log-out and also at
    // first composition while loggedIn is still false.
    LaunchedEffect(authState.loggedIn) {
        if (authState.loggedIn) timeViewModel.start() else timeViewModel.stop()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(TcColors.background),
    ) {
        when {
            // Checked first, so while the session is being restored the loading text replaces both
            // forms whatever loggedIn says.
            authState.bootstrapping -> Column(
                modifier = Modifier.fillMaxSize().padding(TcSpacing.xl),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                TcLoading("Sitzung wird geladen...")
            }

            // Not bootstrapping and not logged in; the state object is passed whole so the forms
            // can read errors, loading and the OAuth fields.
            !authState.loggedIn -> LoginScreen(authState, authViewModel)

            else -> MainScreen(
                profile = authState.profile,
                onLogout = authViewModel::logout,
                timeViewModel = timeViewModel,
                bookingViewModel = bookingViewModel,
                settingsViewModel = settingsViewModel,
                adminViewModel = adminViewModel,
            )
        }
    }
}

// ─── Log-in ──────────────────────────────────────────────────────────────────

@Composable
private fun LoginScreen(state: AuthUiState, authViewModel: AuthViewModel) {
    // Read during composition because openUrl needs a Context inside onClick, where composition
    // locals cannot be read.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(TcSpacing.xl),
        verticalArrangement = Arrangement.spacedBy(TcSpacing.lg),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 480 dp cap keeps the form narrow on wide screens, while fillMaxWidth still uses the
        // whole width of a phone.
        Column(
            modifier = Modifier.widthIn(max = 480.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(TcSpacing.lg),
        ) {
            Text("TimeClock", color = TcColors.text, fontSize = 24.sp, fontWeight = FontWeight.SemiBold)

            // A restore failure is shown above the form, which stays usable; the button only asks
            // the view model to try again.
            state.bootstrapError?.let { warning ->
                TcError(warning)
                TcButton(text = "Erneut versuchen", variant = ButtonVariant.Secondary, onClick = authViewModel::retryBootstrap)
            }

            // While an OAuth pending token exists, the link form replaces both the password form
            // and the Google button until the view model clears the token.
            if (state.oauthPendingToken != null) {
                OAuthLinkForm(state, authViewModel)
            } else {
                LoginForm(state, authViewModel)
                TcCard {
                    // The URL is fetched from the view model at tap time; if no app can open it,
                    // the tap does nothing.
                    TcButton(
                        text = "Mit Google anmelden",
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { context.openUrl(authViewModel.googleLoginUrl()) },
                    )
                }
            }
        }
    }
}

@Composable
private fun LoginForm(state: AuthUiState, authViewModel: AuthViewModel) {
    // rememberSaveable keeps the typed values across rotation and recreation, the password
    // included.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    TcCard {
        SectionTitle("Anmeldung")
        Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.md)) {
            TcTextField(label = "E-Mail", value = email, onValueChange = { email = it }, placeholder = "name@example.com")
            TcTextField(label = "Passwort", value = password, onValueChange = { password = it }, secure = true)
            state.errorMessage?.let { TcError(it) }
            // The loading line appears under any error, and the button below it is not disabled
            // while loading is shown.
            if (state.loading) TcLoading("Anmeldung läuft...")
            // The action "0" is passed on to the view model together with the typed e-mail and
            // password.
            TcButton(
                text = "Anmelden",
                modifier = Modifier.fillMaxWidth(),
                variant = ButtonVariant.Primary,
                onClick = { authViewModel.login(email, password, "0") },
            )
        }
    }
}

/**
 * Shown after a Google log-in whose identity is not linked yet: the existing account's e-mail
 * (prefilled from the callback) and password link it.
 */
@Composable
private fun OAuthLinkForm(state: AuthUiState, authViewModel: AuthViewModel) {
    // Keyed on the pending token, so a new OAuth callback resets the field: the e-mail is
    // prefilled again from oauthEmail, or left empty when that is null.
    var email by rememberSaveable(state.oauthPendingToken) { mutableStateOf(state.oauthEmail.orEmpty()) }
    // Same key as the e-mail field, so the password is cleared whenever a new pending token
    // arrives.
    var password by rememberSaveable(state.oauthPendingToken) { mutableStateOf("") }
    TcCard {
        SectionTitle("Google-Konto verknüpfen")
        Text(
            "Melden Sie sich mit Ihrem bestehenden TimeClock-Konto an, um die Google-Anmeldung zu verknüpfen.",
            color = TcColors.textMuted,
            fontSize = 14.sp,
            modifier = Modifier.padding(bottom = TcSpacing.md),
        )
        Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.md)) {
            TcTextField(label = "E-Mail", value = email, onValueChange = { email = it }, placeholder = "name@example.com")
            TcTextField(label = "Passwort", value = password, onValueChange = { password = it }, secure = true)
            state.errorMessage?.let { TcError(it) }
            if (state.loading) TcLoading("Verknüpfung läuft...")
            TcButton(
                text = "Konto verknüpfen",
                modifier = Modifier.fillMaxWidth(),
                variant = ButtonVariant.Primary,
                onClick = { authViewModel.linkExistingOAuthAccount(email, password) },
            )
        }
    }
}

// ─── Main screen and navigation ──────────────────────────────────────────────

@Composable
private fun MainScreen(
    profile: UserProfile?,
    onLogout: () -> Unit,
    timeViewModel: TimeViewModel,
    bookingViewModel: BookingViewModel,
    settingsViewModel: SettingsViewModel,
    adminViewModel: AdminViewModel,
) {
    val context = LocalContext.current
    // A width of 840 dp or more gets the side-menu layout; anything narrower uses the phone layout
    // with the bottom navigation.
    val isTablet = LocalConfiguration.current.screenWidthDp >= 840
    // Role 1 gets the admin sections; any other role, or a null profile, gets the user sections.
    val sections = if (profile?.role == 1) adminSections else userSections
    // The start route is Week; being saveable, the chosen route survives rotation.
    var route by rememberSaveable { mutableStateOf(AppRoute.Week) }
    var mobileMenuOpen by rememberSaveable { mutableStateOf(false) }
    // Every navigation also closes the phone menu, so picking an entry there shows its content at
    // once.
    val onRouteSelected: (AppRoute) -> Unit = {
        route = it
        mobileMenuOpen = false
    }

    // All four screen states are collected here once and passed down, so the screens themselves do
    // not subscribe.
    val timeState by timeViewModel.uiState.collectAsState()
    val bookingState by bookingViewModel.uiState.collectAsState()
    val settingsState by settingsViewModel.uiState.collectAsState()
    val adminState by adminViewModel.uiState.collectAsState()

    // Every pick of a route (and the start route) loads that screen's data.
    LaunchedEffect(route) {
        // The effect's key is the route, so it reruns on every route change. Tapping the route
        // already shown does not restart it and loads nothing.
        when (route) {
            // On log-in TimeViewModel.start() loads the week already; a second load could answer late.
            AppRoute.Week -> if (timeViewModel.uiState.value.dashboard != null) timeViewModel.refreshAll()
            AppRoute.Entries -> timeViewModel.loadEntries()
            AppRoute.Stats -> timeViewModel.loadStats()
            AppRoute.Vacation -> bookingViewModel.loadVacations()
            AppRoute.Sick -> bookingViewModel.loadSick()
            AppRoute.Timefix -> bookingViewModel.loadTimefix()
            // Uses the year held in bookingState, so returning to this screen reloads the last
            // chosen year rather than a default.
            AppRoute.Workdays -> bookingViewModel.loadWorkdays(bookingState.workdaysYear)
            // Likewise keeps the month last shown instead of jumping back.
            AppRoute.Calendar -> bookingViewModel.loadCalendar(bookingState.calendarYear, bookingState.calendarMonth)
            AppRoute.Profile -> settingsViewModel.loadProfile()
            AppRoute.Timewish -> settingsViewModel.loadTimewishes()
            AppRoute.Permissions -> settingsViewModel.loadWatchers()
            AppRoute.Invite -> settingsViewModel.loadInvites()
            AppRoute.Holidays -> adminViewModel.loadHolidays()
            AppRoute.Roles -> adminViewModel.loadUsers()
            // These screens show only local or static content and load nothing.
            AppRoute.Export, AppRoute.Password, AppRoute.AccountDeletion, AppRoute.Privacy -> Unit
        }
    }

    // The Google link URL is a one-shot event: open it in the browser, then consume it.
    LaunchedEffect(settingsState.pendingGoogleLinkUrl) {
        // After consuming, the key becomes null, the effect reruns and the null check skips it, so
        // each URL opens once.
        settingsState.pendingGoogleLinkUrl?.let { url ->
            context.openUrl(url)
            settingsViewModel.consumeGoogleLinkUrl()
        }
    }

    // Defined once and used by both layouts, so tablet and phone show the same route content.
    val content: @Composable ColumnScope.() -> Unit = {
        RouteContent(
            route = route,
            isTablet = isTablet,
            timeState = timeState,
            timeViewModel = timeViewModel,
            bookingState = bookingState,
            bookingViewModel = bookingViewModel,
            settingsState = settingsState,
            settingsViewModel = settingsViewModel,
            adminState = adminState,
            adminViewModel = adminViewModel,
        )
    }

    Column(modifier = Modifier.fillMaxSize()) {
        // The name is empty while the profile is null; the header shows on both layouts.
        AppHeader(
            name = profile?.fullName.orEmpty(),
            isTablet = isTablet,
            mobileMenuOpen = mobileMenuOpen,
            onToggleMenu = { mobileMenuOpen = !mobileMenuOpen },
            onLogout = onLogout,
        )
        if (isTablet) {
            // weight(1f) gives the menu and content row all the height left under the header.
            Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
                TcSectionMenu(sections = sections, selectedRoute = route, onRouteSelected = onRouteSelected)
                // Only the content scrolls on tablets; the side menu stays in place.
                ScrollContent(modifier = Modifier.weight(1f), content = content)
            }
        } else {
            // On phones the open menu replaces the content entirely, and the bottom navigation
            // below stays visible in both cases.
            if (mobileMenuOpen) {
                ScrollContent(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    TcMobileMainMenu(sections = sections, selectedRoute = route, onRouteSelected = onRouteSelected)
                }
            } else {
                ScrollContent(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    // The sub-menu scrolls together with the content rather than staying fixed.
                    TcMobileSubMenu(sections = sections, selectedRoute = route, onRouteSelected = onRouteSelected)
                    content()
                }
            }
            // Outside the scrolling column, so it stays at the bottom edge on phones.
            TcBottomNavigation(sections = sections, selectedRoute = route, onRouteSelected = onRouteSelected)
        }
    }
}

@Composable
private fun AppHeader(
    name: String,
    isTablet: Boolean,
    mobileMenuOpen: Boolean,
    onToggleMenu: () -> Unit,
    onLogout: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TcColors.navbar)
            .border(1.dp, TcColors.borderSoft)
            .padding(horizontal = TcSpacing.lg, vertical = TcSpacing.sm),
        horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) takes the free width, pushing the buttons to the end of the header.
        Text(
            text = name,
            color = TcColors.text,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f),
        )
        // Phones have no side menu: this button swaps the content for the full menu.
        if (!isTablet) {
            // The Primary variant marks the menu as open; tapping again closes it.
            TcButton(
                text = "Menü",
                variant = if (mobileMenuOpen) ButtonVariant.Primary else ButtonVariant.Default,
                onClick = onToggleMenu,
            )
        }
        // Logs out directly; no confirmation is asked here.
        TcButton(text = "Abmelden", variant = ButtonVariant.Secondary, onClick = onLogout)
    }
}

@Composable
private fun ScrollContent(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Every route scrolls as one column, so the screens placed here lay out their lists as plain
    // columns inside it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(TcSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(TcSpacing.lg),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

@Composable
private fun RouteContent(
    route: AppRoute,
    isTablet: Boolean,
    timeState: TimeUiState,
    timeViewModel: TimeViewModel,
    bookingState: BookingUiState,
    bookingViewModel: BookingViewModel,
    settingsState: SettingsUiState,
    settingsViewModel: SettingsViewModel,
    adminState: AdminUiState,
    adminViewModel: AdminViewModel,
) {
    // A failed booking create or delete reports in generalError, which no booking screen shows.
    if (route in listOf(AppRoute.Vacation, AppRoute.Sick, AppRoute.Timefix)) bookingState.generalError?.let { TcError(it) }
    // Each branch gets only its own state and method references to its view model; no screen
    // receives another view model.
    when (route) {
        // Clock taps and week changes go straight to TimeViewModel; selecting a day stays local to
        // WeekScreen.
        AppRoute.Week -> WeekScreen(
            state = timeState,
            isTablet = isTablet,
            onClock = timeViewModel::clock,
            onWeek = timeViewModel::loadWeek,
        )
        // Deleting goes to the view model by entry id; what is shown afterwards comes from the
        // state it updates.
        AppRoute.Entries -> EntriesScreen(timeState, onDelete = timeViewModel::deleteEntry)
        AppRoute.Stats -> StatsScreen(timeState)
        AppRoute.Export -> ExportScreen()
        AppRoute.AccountDeletion -> AccountDeletionScreen()
        AppRoute.Privacy -> PrivacyScreen()

        AppRoute.Vacation -> VacationScreen(
            state = bookingState,
            isTablet = isTablet,
            onCreate = bookingViewModel::createVacation,
            onDelete = bookingViewModel::deleteVacation,
        )
        AppRoute.Sick -> SickScreen(
            state = bookingState,
            isTablet = isTablet,
            onCreate = bookingViewModel::createSick,
            onDelete = bookingViewModel::deleteSick,
        )
        AppRoute.Timefix -> TimefixScreen(
            state = bookingState,
            isTablet = isTablet,
            onDate = bookingViewModel::setTimefixDate,
            onCreate = bookingViewModel::createTimefix,
            onDelete = bookingViewModel::deleteTimefix,
        )
        // Choosing a year loads it directly; that same year is read again by the route effect on a
        // later visit.
        AppRoute.Workdays -> WorkdaysScreen(state = bookingState, onYear = bookingViewModel::loadWorkdays)
        // Month navigation goes through changeCalendarMonth, not through loadCalendar.
        AppRoute.Calendar -> CalendarScreen(state = bookingState, onMonthChange = bookingViewModel::changeCalendarMonth)

        // The profile screen also starts and removes the Google link; the resulting URL comes back
        // through pendingGoogleLinkUrl.
        AppRoute.Profile -> ProfileFormContent(
            state = settingsState,
            isTablet = isTablet,
            onSaveProfile = settingsViewModel::updateProfile,
            onLinkGoogle = settingsViewModel::startGoogleLink,
            onUnlinkGoogle = settingsViewModel::unlinkGoogle,
        )
        AppRoute.Password -> PasswordScreen(state = settingsState, onChange = settingsViewModel::changePassword)
        AppRoute.Timewish -> TimewishScreen(
            state = settingsState,
            isTablet = isTablet,
            onCreate = settingsViewModel::createTimewish,
            onDelete = settingsViewModel::deleteTimewish,
        )
        AppRoute.Permissions -> PermissionsScreen(
            state = settingsState,
            isTablet = isTablet,
            onAdd = settingsViewModel::addWatcher,
            onDelete = settingsViewModel::deleteWatcher,
        )
        AppRoute.Invite -> InviteScreen(state = settingsState, isTablet = isTablet, onInvite = settingsViewModel::sendInvite)

        AppRoute.Holidays -> HolidaysAdminScreen(
            state = adminState,
            isTablet = isTablet,
            onCreate = adminViewModel::createHoliday,
            onDelete = adminViewModel::deleteHoliday,
        )
        // Role changes pass the user id and new role to the admin view model.
        AppRoute.Roles -> RolesAdminScreen(state = adminState, onUpdateRole = adminViewModel::updateRole)
    }
}

// ─── Week overview ───────────────────────────────────────────────────────────

@Composable
private fun WeekScreen(
    state: TimeUiState,
    isTablet: Boolean,
    onClock: (String) -> Unit,
    onWeek: (Int) -> Unit,
) {
    // The tapped day is kept by its date, so it survives recreation and a reload of the same week.
    var selectedDate by rememberSaveable { mutableStateOf<String?>(null) }
    // Null when nothing is tapped, or when the saved date is not in the loaded week, e.g. after
    // paging to another week. Returning to that week shows the card again.
    val selectedDay = state.week?.days?.firstOrNull { it.date == selectedDate }

    // Tablets show two columns side by side; phones stack the same cards in the scrolling column.
    if (isTablet) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(TcSpacing.xl),
            verticalAlignment = Alignment.Top,
        ) {
            // Weights 0.9 and 1.1 give the week list slightly more than half the width.
            Column(modifier = Modifier.weight(0.9f), verticalArrangement = Arrangement.spacedBy(TcSpacing.lg)) {
                StatusCard(state, onClock)
                selectedDay?.let { DayDetailsCard(it) }
            }
            Column(modifier = Modifier.weight(1.1f), verticalArrangement = Arrangement.spacedBy(TcSpacing.lg)) {
                // Tapping the selected day again clears the selection.
                WeekCard(state, selectedDate, onSelect = { selectedDate = if (selectedDate == it) null else it }, onWeek = onWeek)
            }
        }
    } else {
        // On phones the details card comes after the week list rather than beside the status card.
        StatusCard(state, onClock)
        WeekCard(state, selectedDate, onSelect = { selectedDate = if (selectedDate == it) null else it }, onWeek = onWeek)
        selectedDay?.let { DayDetailsCard(it) }
    }
}

@Composable
private fun StatusCard(state: TimeUiState, onClock: (String) -> Unit) {
    TcCard {
        SectionTitle("Status")
        state.error?.let { TcError(it) }
        // The loading text appears only while no status rows exist yet, so a refresh keeps the old
        // figures visible.
        if (state.isLoading && state.statusRows.isEmpty()) TcLoading("Lade Daten...")
        state.statusRows.forEach { row -> StatusRowLine(row) }
        // Zero, one or two buttons, depending on which actions the state offers; null actions are
        // dropped.
        val actions = listOfNotNull(state.primaryAction, state.secondaryAction)
        if (actions.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = TcSpacing.md),
                horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm),
            ) {
                // Each button gets weight 1f, so a single button fills the row and two share it
                // equally.
                actions.forEach { action -> ClockButton(action, state.isClocking, onClock, Modifier.weight(1f)) }
            }
        }
        if (state.isClocking) TcLoading("Buchung wird gesendet...")
    }
}

@Composable
private fun StatusRowLine(row: StatusRow) {
    // Section rows are headings with no value column.
    if (row.isSection) {
        Text(
            text = row.label,
            color = TcColors.text,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(top = TcSpacing.sm),
        )
    } else {
        // A row without a value shows a dash rather than an empty cell.
        DetailRow(row.label, row.value ?: "—")
    }
}

@Composable
private fun ClockButton(action: StatusAction, isClocking: Boolean, onClock: (String) -> Unit, modifier: Modifier) {
    // An action whose code is null still draws a button, but tapping it does nothing.
    TcButton(
        text = action.label,
        modifier = modifier,
        variant = action.variant,
        // A second tap while a booking is under way is ignored.
        onClick = { if (!isClocking) action.action?.let(onClock) },
    )
}

@Composable
private fun WeekCard(
    state: TimeUiState,
    selectedDate: String?,
    onSelect: (String) -> Unit,
    onWeek: (Int) -> Unit,
) {
    val week = state.week
    // Loading and error are drawn above the card, so old week data stays visible while a new week
    // loads.
    if (state.isWeekLoading) TcLoading("Lade Daten...")
    state.weekError?.let { TcError(it) }
    // A null week and a week without days both show the placeholder.
    if (week == null || week.days.isEmpty()) {
        TcCard(content = ComposableSingletons.noWeekOverview)
    } else {
        TcCard {
            SectionTitle("Woche ${week.rangeLabel()}")
            week.days.forEach { day ->
                WeekDayLine(day, selected = day.date == selectedDate, onClick = { onSelect(day.date) })
            }
            Column(modifier = Modifier.padding(top = TcSpacing.md)) {
                week.weekTotal?.let { DetailRow("Wochensumme", it) }
                week.nonWorkingTotal?.let { DetailRow("Arbeitsfrei", it) }
            }
        }
    }
    // Drawn in every case, so the user can still page weeks after a failed or empty load.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(TcSpacing.sm),
    ) {
        // Relative to the offset now shown, e.g. weekOffset 0 asks for -1 and then +1 for the next
        // week.
        TcButton(text = "Vorherige Woche", modifier = Modifier.weight(1f), onClick = { onWeek(state.weekOffset - 1) })
        TcButton(text = "Nächste Woche", modifier = Modifier.weight(1f), onClick = { onWeek(state.weekOffset + 1) })
    }
}

@Composable
private fun WeekDayLine(day: WeekDayDto, selected: Boolean, onClick: () -> Unit) {
    // The selected day gets the active-menu colour, all others the card colour.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) TcColors.activeMenu else TcColors.card, RoundedCornerShape(TcRadius.small))
            .clickable(onClick = onClick)
            .padding(horizontal = TcSpacing.sm, vertical = TcSpacing.sm),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // Weekday and formatted date are joined by a space; a null weekday leaves only the
            // date.
            Text(
                text = listOfNotNull(day.weekday, day.date.toDisplayDate()).joinToString(" "),
                color = TcColors.text,
                fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            )
            Text(day.typeLabel(), color = TcColors.textMuted, fontSize = 12.sp)
        }
        // Missing worked time shows as a dash.
        Text(day.worked ?: "—", color = TcColors.text, fontSize = 14.sp)
    }
}

/**
 * The tapped day's details in the layout of ComposableSingletons.sampleDayDetails, with the real
 * values of that day.
 */
@Composable
private fun DayDetailsCard(day: WeekDayDto) {
    // Date, type and status rows are always shown; start, end, pause and worked appear only when
    // the server sent them.
    TcCard {
        SectionTitle("Tagesdetails")
        DetailRow("Datum", day.date.toDisplayDate())
        DetailRow("Typ", day.typeLabel())
        DetailRow("Status", day.statusLabel())
        day.start?.let { DetailRow("Beginn", it) }
        day.end?.let { DetailRow("Ende", it) }
        day.pause?.let { DetailRow("Pause", it) }
        day.worked?.let { DetailRow("Gearbeitet", it) }
    }
}

/**
 * If one end is null only the other is shown, with no dash; both null leave the title as just
 * "Woche ".
 */
private fun WeekOverviewDto.rangeLabel(): String =
    listOfNotNull(weekStart?.toDisplayDate(), weekEnd?.toDisplayDate()).joinToString(" – ")

/**
 * Order decides: holiday beats sickness, which beats vacation, and only then is the weekend
 * checked. A description or type that is null drops its ": " part.
 */
private fun WeekDayDto.typeLabel(): String {
    holiday?.let { return listOfNotNull("Feiertag", it.description).joinToString(": ") }
    sick?.let { return listOfNotNull("Krankheit", it.type).joinToString(": ") }
    vacation?.let { return if (it.halfDay) "Urlaub (halber Tag)" else "Urlaub" }
    // take(10) lets a timestamp's date part parse too; an unparseable date gives null, and the day
    // then counts as Arbeitstag.
    val dayOfWeek = runCatching { LocalDate.parse(date.take(10)).dayOfWeek }.getOrNull()
    // A Saturday or Sunday with a start time counts as Arbeitstag.
    if ((dayOfWeek == DayOfWeek.SATURDAY || dayOfWeek == DayOfWeek.SUNDAY) && start == null) return "Wochenende"
    return "Arbeitstag"
}

/**
 * end decides before start: a day with an end but no start still reads "Arbeit beendet".
 */
private fun WeekDayDto.statusLabel(): String = when {
    start != null && end == null -> "Arbeit läuft"
    end != null -> "Arbeit beendet"
    else -> "Keine Buchung"
}

// ─── Entries, statistics and static screens ─────────────────────────────────

@Composable
private fun EntriesScreen(state: TimeUiState, onDelete: (String) -> Unit) {
    // Loading and error are drawn outside the card, above the list.
    if (state.isEntriesLoading) TcLoading("Lade Daten...")
    state.entriesError?.let { TcError(it) }
    TcCard {
        SectionTitle("Zeitbuchungen")
        // The empty text also shows while loading or after an error, since only the list itself is
        // checked.
        if (state.entries.isEmpty()) {
            Text("Keine Einträge vorhanden.", color = TcColors.textMuted, fontSize = 14.sp)
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(TcSpacing.sm)) {
                state.entries.forEach { entry -> EntryLine(entry, onDelete) }
            }
        }
    }
}

@Composable
private fun EntryLine(entry: WorklogEntryDto, onDelete: (String) -> Unit) {
    // Details put the time first and the full timestamp in parentheses, with a dash for any
    // missing part.
    DataRow(
        title = entry.action?.toActionLabel() ?: "Eintrag",
        details = "${entry.time ?: "—"} (${entry.tstamp ?: "—"})",
        action = "Löschen",
        variant = ButtonVariant.Danger,
        onAction = { onDelete(entry.id) },
    )
}

@Composable
private fun StatsScreen(state: TimeUiState) {
    if (state.isStatsLoading) TcLoading("Lade Daten...")
    state.statsError?.let { TcError(it) }
    // Nothing is drawn until statistics have been loaded.
    state.stats?.let { stats -> StatsCard(stats) }
}

@Composable
private fun StatsCard(stats: StatsDto) {
    TcCard {
        SectionTitle("Statistik")
        DetailRow("Gearbeitet (Woche)", stats.weekWorked ?: "—")
        DetailRow("Gearbeitet (Monat)", stats.monthWorked ?: "—")
        DetailRow("Gearbeitet (Jahr)", stats.yearWorked ?: "—")
        DetailRow("Überstunden gesamt", stats.totalOvertime ?: "—")
        // A value of 2.5 shows as "2,5" and 3.0 as "3".
        DetailRow("Genommene Urlaubstage", stats.vacationDaysTaken.toDayLabel())
        DetailRow("Krankheitstage", stats.sickDays.toString())
        DetailRow("Gearbeitete Tage", stats.workedDays.toString())
    }
}

@Composable
private fun ExportScreen() {
    // Only a fixed notice; no export request is made from the app.
    TcCard(content = ComposableSingletons.exportNotice)
}

@Composable
private fun AccountDeletionScreen() {
    TcCard {
        // Static text; account deletion is not offered through the API here.
        SectionTitle("Account-Löschung")
        Text(
            "Ihren Account können Sie in der Web-UI unter Persönliches löschen.",
            color = TcColors.text,
            fontSize = 14.sp,
        )
        Text(
            "Alternativ können Sie die Löschung über https://app.timeclock.example/account-loeschen beantragen.",
            color = TcColors.textMuted,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = TcSpacing.sm),
        )
    }
}

@Composable
private fun PrivacyScreen() {
    // Shares the fixed policy content held in ComposableSingletons.
    TcCard(content = ComposableSingletons.privacyPolicy)
}

// ─── Shared helpers ──────────────────────────────────────────────────────────

@Composable
private fun SectionTitle(title: String) {
    // The bottom padding separates the title from the first row of every card.
    Text(
        text = title,
        color = TcColors.text,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(bottom = TcSpacing.sm),
    )
}

@Composable
private fun DetailRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) lets long labels wrap, while the value stays at its natural width at the
        // right.
        Text(label, color = TcColors.textMuted, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(value, color = TcColors.text, fontSize = 14.sp)
    }
}

@Composable
private fun PrivacySection(title: String, text: String) {
    // Each section is indented from the previous one by the top padding.
    Column(modifier = Modifier.padding(top = TcSpacing.md)) {
        Text(title, color = TcColors.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text(text, color = TcColors.textMuted, fontSize = 14.sp, modifier = Modifier.padding(top = TcSpacing.xs))
    }
}

/**
 * Opens the URL in the browser; without any app for it (no browser installed) nothing happens.
 */
private fun Context.openUrl(url: String) {
    // startActivity is called on the Compose context, which inside an activity is that activity.
    runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
}

/**
 * A fixed German locale and a digits-only pattern, so the device locale does not change the
 * output.
 */
private val displayDateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMANY)

// ISO dates (also the date part of a timestamp) are shown as dd.MM.yyyy; other text unchanged.
private fun String.toDisplayDate(): String =
    runCatching { LocalDate.parse(take(10)).format(displayDateFormatter) }.getOrDefault(this)

/**
 * Maps the four server action codes to German labels; unknown codes are shown as they came.
 */
private fun String.toActionLabel(): String = when (this) {
    "start work" -> "Arbeit beginnen"
    "start pause" -> "Pause beginnen"
    "stop pause" -> "Pause beenden"
    "stop work" -> "Arbeit beenden"
    else -> this
}

// Whole days without decimals ("3"), half days with a German comma ("2,5").
private fun Double.toDayLabel(): String =
    if (this % 1.0 == 0.0) toLong().toString() else toString().replace('.', ',')

// Static card contents shared by the TimeClock screens.
internal object ComposableSingletons {
    // Kept in an object, so each card content is a single lambda reused across recompositions.
    val exportNotice: @Composable ColumnScope.() -> Unit = {
        Text("Export ist in der Android-App deaktiviert.", color = TcColors.textMuted)
    }

    val sampleDayDetails: @Composable ColumnScope.() -> Unit = {
        SectionTitle("Tagesdetails")
        DetailRow("Datum", "14.05.2026")
        DetailRow("Typ", "Arbeitstag")
        DetailRow("Status", "Arbeit läuft")
    }

    // Used by WeekCard for a missing or empty week.
    val noWeekOverview: @Composable ColumnScope.() -> Unit = {
        Text("Keine Wochenübersicht vorhanden", color = TcColors.textMuted)
    }

    // Fixed text compiled into the app; a change in wording needs a new build.
    val privacyPolicy: @Composable ColumnScope.() -> Unit = {
        SectionTitle("Datenschutzerklärung")
        Text("Stand: 15.05.2026", color = TcColors.textMuted, fontSize = 13.sp)
        PrivacySection("Verantwortlicher", "Verantwortlich für die Datenverarbeitung in TimeClock ist Max Beispiel. Anschrift: Musterweg 1, 12345 Musterstadt. Kontakt: kontakt@timeclock.example.")
        PrivacySection("Zweck der App", "TimeClock ist eine Zeiterfassungsanwendung. Die App verarbeitet Daten zur Anmeldung, Zeiterfassung, Auswertung und Verwaltung persönlicher Arbeitszeiten.")
        PrivacySection("Welche Daten werden verarbeitet?", "Verarbeitet werden Accountdaten, Zeitbuchungen, Korrekturen, Urlaub, Krankheit, Feiertage, Arbeitszeitwünsche, Einstellungen, technische Zugriffsdaten und bei Google-Anmeldung die von Google übermittelte Konto-ID, E-Mail-Adresse und der Anzeigename.")
        PrivacySection("Rechtsgrundlagen", "Die Verarbeitung erfolgt insbesondere zur Bereitstellung der Zeiterfassung, zur Erfüllung gesetzlicher Pflichten sowie für Sicherheit, Fehleranalyse und Missbrauchsschutz.")
        PrivacySection("Google-Anmeldung", "Die Google-Anmeldung ist optional. Das Google-Passwort wird nicht an TimeClock übermittelt oder gespeichert.")
        PrivacySection("Speicherung und Löschung", "Daten werden gespeichert, solange der Account besteht oder gesetzliche Aufbewahrungspflichten bestehen. Nutzer können ihren Account in der Web-UI unter Persönliches löschen oder eine Löschung über https://app.timeclock.example/account-loeschen beantragen.")
        PrivacySection("Rechte der Nutzer", "Nutzer können Auskunft, Berichtigung, Löschung, Einschränkung der Verarbeitung und Datenübertragbarkeit verlangen sowie einer Verarbeitung widersprechen. Anfragen können an kontakt@timeclock.example gerichtet werden.")
        PrivacySection("Sicherheit", "Die Übertragung erfolgt über HTTPS. Passwörter werden nicht im Klartext gespeichert. Zugriffstokens und OAuth-Verknüpfungen werden serverseitig verwaltet.")
    }
}
