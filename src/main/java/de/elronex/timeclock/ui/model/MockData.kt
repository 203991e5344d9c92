/*
 * Defines fixed menu and status-panel data for the UI. Regular users get three menu sections, and
 * the admin list reuses those three and adds a management section for holidays and rights. The
 * status rows and both actions are sample values with preformatted text.
 */
package de.elronex.timeclock.ui.model

val userSections = listOf(
  MenuSection("Buchungen", listOf(
    MenuItem("Wochenübersicht", AppRoute.Week),
    MenuItem("Zeitkorrekturen", AppRoute.Timefix),
    MenuItem("Urlaub", AppRoute.Vacation),
    MenuItem("Krankheit", AppRoute.Sick),
    MenuItem("Arbeitstage", AppRoute.Workdays),
    MenuItem("Kalender", AppRoute.Calendar)
  )),
  MenuSection("Einstellungen", listOf(
    MenuItem("Persönliches", AppRoute.Profile),
    MenuItem("Passwort ändern", AppRoute.Password),
    MenuItem("Zeitwünsche", AppRoute.Timewish),
    MenuItem("Zugriffe verwalten", AppRoute.Permissions),
    MenuItem("Einladen", AppRoute.Invite),
    MenuItem("Account löschen", AppRoute.AccountDeletion),
    MenuItem("Datenschutz", AppRoute.Privacy)
  )),
  MenuSection("Auswertung", listOf(
    MenuItem("Einträge", AppRoute.Entries),
    MenuItem("Statistiken", AppRoute.Stats),
    MenuItem("Export", AppRoute.Export)
  ))
)

/**
 * List plus element builds a new list, so userSections is unchanged and admins see four sections,
 * with Verwaltung last.
 */
val adminSections = userSections + MenuSection("Verwaltung", listOf(
  MenuItem("Feiertage", AppRoute.Holidays),
  MenuItem("Rechte", AppRoute.Roles)
))

/**
 * Times are already formatted strings; the sixth row passes a null value and true, and the next
 * row's label starts with a dash.
 */
val mockStatusRows = listOf(
  StatusRow("Derzeit gearbeitet", "04:37:18 h"),
  StatusRow("Offen", "03:23 h"),
  StatusRow("Normales Arbeitsende", "16:42 Uhr"),
  StatusRow("Überstunden (Woche)", "00:18 h"),
  StatusRow("Wochenarbeitszeit", "20:37 h"),
  StatusRow("Bereinigtes Arbeitsende (heute)", null, true),
  StatusRow("- Generell", "16:42 Uhr")
)

val mockPrimaryAction = StatusAction("Arbeit beenden", ButtonVariant.Danger)
val mockSecondaryAction = StatusAction("Pause beginnen", ButtonVariant.Secondary)
