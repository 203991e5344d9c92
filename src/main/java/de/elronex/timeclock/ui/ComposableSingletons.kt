package de.elronex.timeclock.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import de.elronex.timeclock.ui.theme.TcColors

// Static card contents shared by the TimeClock screens.
internal object ComposableSingletons {
    /**
     * Each value holds fixed content placed into a card's ColumnScope; nothing here reads state,
     * so recomposition always renders the same output.
     */
    val lambda431028887: @Composable ColumnScope.() -> Unit = {
        Text("Export ist in der Android-App deaktiviert.", color = TcColors.textMuted)
    }

    /**
     * Every value here is literal, so this panel shows the same date, type and status whatever the
     * actual day is.
     */
    val lambda1322560040: @Composable ColumnScope.() -> Unit = {
        SectionTitle("Tagesdetails")
        DetailRow("Datum", "14.05.2026")
        DetailRow("Typ", "Arbeitstag")
        DetailRow("Status", "Arbeit läuft")
    }

    val lambda1250828416: @Composable ColumnScope.() -> Unit = {
        Text("Keine Wochenübersicht vorhanden", color = TcColors.textMuted)
    }

    /**
     * The privacy text is hard-coded and its "Stand" date is a literal, so any wording change
     * means editing this block and keeping that date in step by hand.
     */
    val lambda925792598: @Composable ColumnScope.() -> Unit = {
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
