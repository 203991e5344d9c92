/*
 * Lists every navigable screen of the app, each with its German display title; the menu lists in
 * MockData reference all eighteen constants.
 */
package de.elronex.timeclock.ui.model

/**
 * Menu items are given their own label text, which repeats this title by hand.
 */
enum class AppRoute(val title: String) {
    Week("Wochenübersicht"),
    Timefix("Zeitkorrekturen"),
    Vacation("Urlaub"),
    Sick("Krankheit"),
    Workdays("Arbeitstage"),
    Calendar("Kalender"),
    Entries("Einträge"),
    Stats("Statistiken"),
    Export("Export"),
    Profile("Persönliches"),
    Password("Passwort ändern"),
    Timewish("Zeitwünsche"),
    Permissions("Zugriffe verwalten"),
    Invite("Einladen"),
    AccountDeletion("Account löschen"),
    Privacy("Datenschutz"),
    Holidays("Feiertage"),
    Roles("Rechte")
}
