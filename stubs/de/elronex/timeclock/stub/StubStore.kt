// Stand-in for the TimeClock server (NOT the real server): its in-memory data and the request handlers.
package de.elronex.timeclock.stub

import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.JsonElement

internal class User(
    val id: String, var fullName: String, val email: String, var passwordHash: String, var role: Int,
    var stateId: String?, var weekWorkdays: Int = 5, var dailyHours: Double = 8.0, var preferredTitleType: Int = 2,
)
internal class Session(val userId: String, val expiresAt: Instant)
internal class ClockEvent(val id: String, val userId: String, var at: LocalDateTime, var action: String)
internal class Vacation(val id: String, val userId: String, val start: LocalDate, val end: LocalDate, val halfDay: Boolean)
internal class Sick(val id: String, val userId: String, val typeId: String, val start: LocalDate, val end: LocalDate)
internal class Timefix(
    val id: String, val userId: String, val eventId: String,
    val originalAt: LocalDateTime, val originalAction: String, val newAt: LocalDateTime, val newAction: String,
)
internal class Timewish(
    val id: String, val userId: String, val day: Int, val wishtype: Int, val hours: Double?, val start: LocalDate, val end: LocalDate?,
)
internal class Watcher(val id: String, val ownerId: String, val email: String, val createdAt: LocalDate)
internal class Invitation(val id: String, val userId: String, val email: String, val expiresAt: LocalDate)
internal class Holiday(val id: String, val date: LocalDate, val hours: Double, val description: String, val states: List<String>)
internal class Identity(val id: Int, val userId: String, val provider: String, val identity: String)
/** A pending Google log-in (unlinked identity) or a started link of the logged-in account. */
internal class Grant(val value: String, val expiresAt: Instant)

internal val ACTIONS = listOf("start work", "start pause", "stop pause", "stop work")
internal val WEEKDAYS = listOf("Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag", "Sonntag")
internal val DATE: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
internal val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
internal val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

internal class StubStore(private val baseUrl: () -> String) {
    private val random = SecureRandom()
    private var nextId = 100
    val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, Session>()
    val events = mutableListOf<ClockEvent>()
    val vacations = mutableListOf<Vacation>()
    val sick = mutableListOf<Sick>()
    val sickTypes = linkedMapOf("1" to "Krankheit", "2" to "Krankheit mit AU", "3" to "Kind krank")
    private val timefixes = mutableListOf<Timefix>()
    private val timewishes = mutableListOf<Timewish>()
    private val watchers = mutableListOf<Watcher>()
    private val invitations = mutableListOf<Invitation>()
    val holidays = mutableListOf<Holiday>()
    val states = linkedMapOf(
        "BW" to "Baden-Württemberg", "BY" to "Bayern", "BE" to "Berlin",
        "HE" to "Hessen", "NW" to "Nordrhein-Westfalen", "SN" to "Sachsen",
    )
    private val identities = mutableListOf<Identity>()
    private val pendingGoogle = mutableMapOf<String, Grant>()
    private val linkStarts = mutableMapOf<String, Grant>()

    init {
        users += User("1", "Anna Admin", "admin@timeclock.test", hash("admin123"), role = 1, stateId = "BY")
        users += User("2", "Uwe User", "user@timeclock.test", hash("user123"), role = 0, stateId = "NW")
        users += User("3", "Sabine Schutz", "geschuetzt@timeclock.test", hash("geschuetzt123"), role = 5, stateId = "BE")
        identities += Identity(1, "2", "google", "user@gmail.test")
        val year = LocalDate.now().year
        for (y in year - 1..year + 1) {
            listOf(
                "01-01" to "Neujahr", "05-01" to "Tag der Arbeit", "10-03" to "Tag der Deutschen Einheit",
                "12-25" to "1. Weihnachtstag", "12-26" to "2. Weihnachtstag",
            ).forEach { (day, name) -> holidays += Holiday(id(), LocalDate.parse("$y-$day"), 8.0, name, emptyList()) }
            holidays += Holiday(id(), LocalDate.parse("$y-01-06"), 8.0, "Heilige Drei Könige", listOf("BW", "BY"))
            holidays += Holiday(id(), LocalDate.parse("$y-03-08"), 8.0, "Internationaler Frauentag", listOf("BE"))
            holidays += Holiday(id(), LocalDate.parse("$y-10-31"), 8.0, "Reformationstag", listOf("SN"))
            holidays += Holiday(id(), LocalDate.parse("$y-11-01"), 8.0, "Allerheiligen", listOf("BW", "BY", "NW"))
        }
    }

    fun route(c: Call): Reply {
        // Without an account
        c.match("POST auth/login")?.let { return login(c) }
        c.match("GET auth/me")?.let {
            val user = sessionUser(c) ?: return Reply(401, j("success" to false, "error" to SESSION_ERROR))
            return ok(j("success" to true, "user" to userJson(user)))
        }
        c.match("POST auth/logout")?.let { c.token?.let(sessions::remove); return ok(message("Abgemeldet")) }
        c.match("GET auth/google")?.let { return googleLogin(c) }
        c.match("GET auth/google/link")?.let { return googleLink(c) }
        c.match("POST auth/oauth/link-existing")?.let { return linkExisting(c) }

        val user = sessionUser(c) ?: fail(401, SESSION_ERROR)
        val figures = Figures(this, user)
        c.match("POST auth/google/link-url")?.let {
            val state = token()
            linkStarts[state] = Grant(user.id, Instant.now().plus(10, ChronoUnit.MINUTES))
            return ok(j("success" to true, "url" to "${baseUrl()}/auth/google/link?state=$state"))
        }
        c.match("GET auth/oauth/identities")?.let {
            return ok(j("identities" to identities.filter { it.userId == user.id }
                .map { j("provider" to it.provider, "identity" to it.identity, "id" to it.id) }))
        }
        c.match("DELETE auth/oauth/identities/*")?.let { (provider) ->
            if (!identities.removeAll { it.userId == user.id && it.provider == provider }) fail(404, "Keine Verknüpfung mit $provider vorhanden")
            return ok(message("Verknüpfung entfernt"))
        }

        c.match("GET time/dashboard")?.let { return ok(figures.dashboard()) }
        c.match("POST time/clock")?.let { return ok(clock(c, user, figures)) }
        c.match("GET time/week")?.let { return ok(figures.week(c.query["offset"]?.toIntOrNull() ?: 0)) }
        c.match("GET time/entries")?.let { return ok(el(events.filter { it.userId == user.id }.sortedByDescending { it.at }.map(::eventJson))) }
        c.match("DELETE time/entries/*")?.let { (id) ->
            if (!events.removeAll { it.id == id && it.userId == user.id }) fail(404, "Eintrag nicht gefunden")
            return ok(message("Eintrag gelöscht"))
        }
        c.match("GET time/stats")?.let { return ok(figures.stats()) }
        c.match("GET worklog")?.let {
            val date = date(c.query["date"], "date")
            return ok(el(events.filter { it.userId == user.id && it.at.toLocalDate() == date }.sortedBy { it.at }.map(::eventJson)))
        }
        c.match("GET workdays")?.let { return ok(figures.workdays(c.query["year"]?.toIntOrNull() ?: fail(400, "Jahr fehlt"))) }
        c.match("GET calendar")?.let {
            val month = c.query["month"]?.toIntOrNull()?.takeIf { it in 1..12 } ?: fail(400, "Ungültiger Monat")
            return ok(figures.calendar(c.query["year"]?.toIntOrNull() ?: fail(400, "Jahr fehlt"), month))
        }
        bookingRoute(c, user)?.let { return ok(it) }
        settingsRoute(c, user)?.let { return ok(it) }

        if (c.path.firstOrNull() == "admin" && user.role != 1) fail(403, "Keine Berechtigung")
        adminRoute(c, user)?.let { return ok(it) }
        fail(404, "Nicht gefunden: ${c.method} /${c.path.joinToString("/")}")
    }

    // ---- Log-in, sessions, Google ----

    private fun login(c: Call): Reply {
        val email = c.strOrNull("email")?.trim().orEmpty()
        val password = c.strOrNull("password").orEmpty()
        if (email.isEmpty() || password.isEmpty()) return Reply(400, j("success" to false, "error" to "E-Mail und Passwort sind erforderlich"))
        val user = checkPassword(email, password) ?: return Reply(401, j("success" to false, "error" to LOGIN_ERROR))
        return ok(j("success" to true, "token" to newSession(user), "user" to userJson(user)))
    }

    private fun googleLogin(c: Call): Reply {
        val account = googleAccount(c.query["account"] ?: "user@gmail.test")
        val linked = identities.firstOrNull { it.provider == "google" && it.identity == account }
        val callback = if (linked != null) {
            "token=${newSession(users.first { it.id == linked.userId })}"
        } else {
            val pending = token()
            pendingGoogle[pending] = Grant(account, Instant.now().plus(10, ChronoUnit.MINUTES))
            "pending=$pending&email=${URLEncoder.encode(account, "UTF-8")}"
        }
        return Reply(302, null, location = "timeclock://oauth-callback?$callback")
    }

    // Unlike a real Google account link, where the account name comes back from Google after the
    // user signs in there, this stub takes it from the account query parameter, or builds it from
    // the local part of the user's e-mail plus @gmail.test, without asking Google.
    private fun googleLink(c: Call): Reply {
        val grant = linkStarts.remove(c.query["state"].orEmpty())?.takeIf { it.expiresAt.isAfter(Instant.now()) }
            ?: fail(400, "Die Google-Verknüpfung ist abgelaufen. Bitte erneut starten.")
        val user = users.firstOrNull { it.id == grant.value } ?: fail(404, "Benutzer nicht gefunden")
        val account = googleAccount(c.query["account"] ?: (user.email.substringBefore('@') + "@gmail.test"))
        linkGoogle(user, account)
        return ok(message("Google-Konto verknüpft"))
    }

    private fun linkExisting(c: Call): Reply {
        val grant = pendingGoogle[c.strOrNull("pendingToken").orEmpty()]?.takeIf { it.expiresAt.isAfter(Instant.now()) }
            ?: return Reply(400, j("success" to false, "error" to "Die Google-Anmeldung ist abgelaufen. Bitte erneut anmelden."))
        val user = checkPassword(c.strOrNull("email")?.trim().orEmpty(), c.strOrNull("password").orEmpty())
            ?: return Reply(401, j("success" to false, "error" to LOGIN_ERROR))
        try {
            linkGoogle(user, grant.value)
        } catch (error: HttpError) {
            return Reply(error.status, j("success" to false, "error" to error.message))
        }
        pendingGoogle.remove(c.strOrNull("pendingToken"))
        return ok(j("success" to true, "token" to newSession(user), "user" to userJson(user)))
    }

    private fun linkGoogle(user: User, account: String) {
        if (identities.any { it.provider == "google" && it.identity == account && it.userId != user.id }) {
            fail(409, "Dieses Google-Konto ist bereits mit einem anderen Konto verknüpft")
        }
        if (identities.any { it.provider == "google" && it.userId == user.id }) fail(409, "Das Konto ist bereits mit Google verknüpft")
        identities += Identity((identities.maxOfOrNull { it.id } ?: 0) + 1, user.id, "google", account)
    }

    private fun googleAccount(account: String) = account.trim().lowercase().takeIf { '@' in it } ?: fail(400, "Ungültiges Google-Konto")

    private fun sessionUser(c: Call): User? {
        val session = sessions[c.token ?: return null] ?: return null
        if (session.expiresAt.isBefore(Instant.now())) {
            sessions.remove(c.token)
            return null
        }
        return users.firstOrNull { it.id == session.userId }
    }

    private fun newSession(user: User): String = token().also { sessions[it] = Session(user.id, Instant.now().plus(SESSION_DAYS, ChronoUnit.DAYS)) }

    private fun checkPassword(email: String, password: String): User? =
        users.firstOrNull { it.email.equals(email, ignoreCase = true) }?.takeIf { it.passwordHash == hash(password, it.passwordHash.substringBefore('$')) }

    private fun hash(password: String, salt: String = token().take(16)): String {
        val digest = MessageDigest.getInstance("SHA-256").digest("$salt:$password".toByteArray())
        return salt + "$" + digest.joinToString("") { "%02x".format(it) }
    }

    private fun token(): String = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    // ---- Clocking ----

    private fun clock(c: Call, user: User, figures: Figures): JsonElement {
        val action = c.str("action").takeIf { it in ACTIONS } ?: fail(400, "Unbekannte Aktion: ${c.str("action")}")
        val at = c.strOrNull("time")?.let(::moment) ?: LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS)
        if (at.isAfter(LocalDateTime.now().plusMinutes(1))) fail(400, "Der Zeitpunkt liegt in der Zukunft")
        val state = events.filter { it.userId == user.id && it.at.toLocalDate() == at.toLocalDate() && !it.at.isAfter(at) }
            .sortedBy { it.at }.lastOrNull()?.action
        val problem = when (action) {
            "start work" -> "Die Arbeit wurde bereits begonnen".takeIf { state == "start work" || state == "stop pause" || state == "start pause" }
            "start pause" -> "Eine Pause kann nur während der Arbeit begonnen werden".takeIf { state != "start work" && state != "stop pause" }
            "stop pause" -> "Es läuft keine Pause".takeIf { state != "start pause" }
            else -> when (state) {
                "start pause" -> "Bitte zuerst die Pause beenden"
                "start work", "stop pause" -> null
                else -> "Die Arbeit wurde nicht begonnen"
            }
        }
        if (problem != null) fail(409, problem)
        events += ClockEvent(id(), user.id, at, action)
        return figures.dashboard()
    }

    private fun moment(text: String): LocalDateTime =
        runCatching { OffsetDateTime.parse(text).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime() }
            .recoverCatching { LocalDateTime.parse(text) }
            .getOrElse { fail(400, "Ungültiger Zeitpunkt: $text") }

    // ---- Vacation, sick leave, time corrections ----

    private fun bookingRoute(c: Call, user: User): JsonElement? {
        c.match("GET vacations")?.let {
            return el(vacations.filter { it.userId == user.id }.sortedByDescending { it.start }.map {
                j("id" to it.id, "type" to if (it.halfDay) "Halber Urlaubstag" else "Urlaub", "startDate" to it.start.format(DATE), "endDate" to it.end.format(DATE))
            })
        }
        c.match("POST vacations")?.let {
            val halfDay = when (c.int("type")) { 0 -> false; 1 -> true; else -> fail(400, "Ungültige Urlaubsart") }
            val start = date(c.str("startDate"), "startDate")
            val end = if (halfDay) start else c.strOrNull("endDate")?.let { date(it, "endDate") } ?: start
            checkRange(start, end)
            if (vacations.any { it.userId == user.id && !it.start.isAfter(end) && !it.end.isBefore(start) }) {
                fail(409, "Für diesen Zeitraum ist bereits Urlaub eingetragen")
            }
            vacations += Vacation(id(), user.id, start, end, halfDay)
            return message("Urlaub eingetragen")
        }
        c.match("DELETE vacations/*")?.let { (id) ->
            if (!vacations.removeAll { it.id == id && it.userId == user.id }) fail(404, "Urlaubseintrag nicht gefunden")
            return message("Urlaub gelöscht")
        }
        c.match("GET sick/types")?.let { return el(sickTypes.map { (id, name) -> j("id" to id, "name" to name) }) }
        c.match("GET sick")?.let {
            return el(sick.filter { it.userId == user.id }.sortedByDescending { it.start }.map {
                j("id" to it.id, "sickTypeName" to sickTypes[it.typeId], "startDate" to it.start.format(DATE), "endDate" to it.end.format(DATE))
            })
        }
        c.match("POST sick")?.let {
            val typeId = c.str("sickTypeId").takeIf { it in sickTypes } ?: fail(400, "Unbekannter Krankheitstyp")
            val start = date(c.str("startDate"), "startDate")
            val end = c.strOrNull("endDate")?.let { date(it, "endDate") } ?: start
            checkRange(start, end)
            sick += Sick(id(), user.id, typeId, start, end)
            return message("Erkrankung eingetragen")
        }
        c.match("DELETE sick/*")?.let { (id) ->
            if (!sick.removeAll { it.id == id && it.userId == user.id }) fail(404, "Krankheitseintrag nicht gefunden")
            return message("Erkrankung gelöscht")
        }
        c.match("GET timefixes")?.let {
            return el(timefixes.filter { it.userId == user.id }.reversed().map {
                j(
                    "id" to it.id, "originalDate" to it.originalAt.format(DATE), "originalTime" to it.originalAt.format(TIME),
                    "newDate" to it.newAt.format(DATE), "newTime" to it.newAt.format(TIME), "newAction" to it.newAction,
                )
            })
        }
        c.match("POST timefixes")?.let {
            val event = events.firstOrNull { it.id == c.str("worklogId") && it.userId == user.id } ?: fail(404, "Eintrag nicht gefunden")
            val time = runCatching { LocalTime.parse(c.str("time")) }.getOrElse { fail(400, "Ungültige Uhrzeit: ${c.str("time")}") }
            val newAt = LocalDateTime.of(date(c.str("date"), "date"), time)
            val action = c.str("action").takeIf { it in ACTIONS } ?: fail(400, "Unbekannte Aktion: ${c.str("action")}")
            if (newAt.isAfter(LocalDateTime.now())) fail(400, "Der Zeitpunkt liegt in der Zukunft")
            timefixes += Timefix(id(), user.id, event.id, event.at, event.action, newAt, action)
            event.at = newAt
            event.action = action
            return message("Zeitkorrektur gespeichert")
        }
        c.match("DELETE timefixes/*")?.let { (id) ->
            val fix = timefixes.firstOrNull { it.id == id && it.userId == user.id } ?: fail(404, "Zeitkorrektur nicht gefunden")
            // Undo the correction while the entry still shows it.
            events.firstOrNull { it.id == fix.eventId && it.at == fix.newAt && it.action == fix.newAction }?.let {
                it.at = fix.originalAt
                it.action = fix.originalAction
            }
            timefixes.remove(fix)
            return message("Zeitkorrektur gelöscht")
        }
        return null
    }

    // ---- Profile, password, time wishes, invitations, watchers ----

    private fun settingsRoute(c: Call, user: User): JsonElement? {
        c.match("GET profile")?.let {
            return j(
                "email" to user.email, "fullName" to user.fullName, "stateId" to user.stateId, "stateName" to states[user.stateId],
                "weekWorkdays" to user.weekWorkdays, "dailyHours" to user.dailyHours, "preferredTitleType" to user.preferredTitleType,
            )
        }
        c.match("PUT profile")?.let {
            val name = c.str("fullName").trim().ifEmpty { fail(400, "Der Name darf nicht leer sein") }
            val stateId = c.strOrNull("stateId")?.trim()?.ifEmpty { null }
            if (stateId != null && stateId !in states) fail(400, "Unbekanntes Bundesland: $stateId")
            val workdays = c.int("weekWorkdays").takeIf { it in 1..7 } ?: fail(400, "Wochenarbeitstage müssen zwischen 1 und 7 liegen")
            val hours = c.doubleOrNull("dailyHours")?.takeIf { it > 0 && it <= 24 } ?: fail(400, "Tagesstunden müssen zwischen 0 und 24 liegen")
            val titleType = c.int("preferredTitleType").takeIf { it in 0..7 } ?: fail(400, "Ungültige Titel-Anzeige")
            user.fullName = name
            user.stateId = stateId
            user.weekWorkdays = workdays
            user.dailyHours = hours
            user.preferredTitleType = titleType
            return message("Profil gespeichert")
        }
        c.match("GET states")?.let { return el(states.map { (id, name) -> j("id" to id, "name" to name) }) }
        c.match("POST password")?.let {
            if (checkPassword(user.email, c.str("oldPassword")) == null) fail(400, "Das aktuelle Passwort ist falsch")
            val new = c.str("newPassword")
            if (new != c.str("confirmPassword")) fail(400, "Die neuen Passwörter stimmen nicht überein")
            if (new.length < 6) fail(400, "Das neue Passwort muss mindestens 6 Zeichen lang sein")
            user.passwordHash = hash(new)
            return message("Passwort geändert")
        }
        c.match("GET timewishes")?.let {
            return el(timewishes.filter { it.userId == user.id }.sortedWith(compareBy({ it.day }, { it.start })).map {
                j(
                    "id" to it.id, "day" to it.day, "dayName" to WEEKDAYS[it.day - 1], "wishtype" to it.wishtype,
                    "wishtypeName" to listOf("Kein Wunsch", "Frei", "Arbeit")[it.wishtype], "hours" to it.hours,
                    "startDate" to it.start.format(DATE), "endDate" to it.end?.format(DATE),
                )
            })
        }
        c.match("POST timewishes")?.let {
            val day = c.int("day").takeIf { it in 1..7 } ?: fail(400, "Ungültiger Wochentag")
            val wishtype = c.int("wishtype").takeIf { it in 0..2 } ?: fail(400, "Ungültige Wunschart")
            val hours = if (wishtype == 2) {
                c.doubleOrNull("hours")?.takeIf { it > 0 && it <= 24 } ?: fail(400, "Stunden müssen zwischen 0 und 24 liegen")
            } else null
            val start = date(c.str("startDate"), "startDate")
            val end = c.strOrNull("endDate")?.let { date(it, "endDate") }
            if (end != null) checkRange(start, end)
            timewishes += Timewish(id(), user.id, day, wishtype, hours, start, end)
            return message("Zeitwunsch gespeichert")
        }
        c.match("DELETE timewishes/*")?.let { (id) ->
            if (!timewishes.removeAll { it.id == id && it.userId == user.id }) fail(404, "Zeitwunsch nicht gefunden")
            return message("Zeitwunsch gelöscht")
        }
        c.match("GET invites")?.let { return el(invitations.filter { it.userId == user.id }.reversed().map(::invitationJson)) }
        c.match("POST invites")?.let {
            val email = c.str("email").trim().lowercase()
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) fail(400, "Ungültige E-Mail-Adresse")
            if (users.any { it.email.equals(email, ignoreCase = true) }) fail(409, "Für diese E-Mail-Adresse gibt es bereits ein Konto")
            if (invitations.any { it.email == email && !it.expiresAt.isBefore(LocalDate.now()) }) fail(409, "Diese E-Mail-Adresse wurde bereits eingeladen")
            val invitation = Invitation(id(), user.id, email, LocalDate.now().plusDays(14))
            invitations += invitation
            return invitationJson(invitation)
        }
        c.match("GET watchers")?.let { return el(watchers.filter { it.ownerId == user.id }.map(::watcherJson)) }
        c.match("POST watchers")?.let {
            val other = users.firstOrNull { it.email.equals(c.str("email").trim(), ignoreCase = true) }
                ?: fail(404, "Kein Benutzer mit dieser E-Mail-Adresse")
            if (other.id == user.id) fail(400, "Sie können sich nicht selbst Zugriff geben")
            if (watchers.any { it.ownerId == user.id && it.email == other.email }) fail(409, "Dieser Benutzer hat bereits Zugriff")
            val watcher = Watcher(id(), user.id, other.email, LocalDate.now())
            watchers += watcher
            return watcherJson(watcher)
        }
        c.match("DELETE watchers/*")?.let { (id) ->
            if (!watchers.removeAll { it.id == id && it.ownerId == user.id }) fail(404, "Zugriff nicht gefunden")
            return message("Zugriff entfernt")
        }
        return null
    }

    // ---- Administration (admins only) ----

    private fun adminRoute(c: Call, admin: User): JsonElement? {
        c.match("GET admin/holidays")?.let {
            return el(holidays.sortedBy { it.date }.map {
                j(
                    "id" to it.id, "date" to it.date.format(DATE), "hours" to it.hours, "description" to it.description,
                    "isFederal" to it.states.isEmpty(), "states" to it.states,
                )
            })
        }
        c.match("POST admin/holidays")?.let {
            val text = c.str("date").trim()
            val date = runCatching { LocalDate.parse(text) }
                .recoverCatching { LocalDate.parse(text, DateTimeFormatter.ofPattern("dd.MM.yyyy")) }
                .getOrElse { fail(400, "Ungültiges Datum: $text") }
            val description = c.str("description").trim().ifEmpty { fail(400, "Die Bezeichnung fehlt") }
            val hours = (c.doubleOrNull("hours") ?: 8.0).takeIf { it > 0 && it <= 24 } ?: fail(400, "Stunden müssen zwischen 0 und 24 liegen")
            val stateIds = c.strings("states").map { it.trim().uppercase() }.distinct()
            stateIds.firstOrNull { it !in states }?.let { fail(400, "Unbekanntes Bundesland: $it") }
            holidays += Holiday(id(), date, hours, description, stateIds)
            return message("Feiertag gespeichert")
        }
        c.match("DELETE admin/holidays/*")?.let { (id) ->
            if (!holidays.removeAll { it.id == id }) fail(404, "Feiertag nicht gefunden")
            return message("Feiertag gelöscht")
        }
        c.match("GET admin/users")?.let {
            return el(users.map {
                j(
                    "id" to it.id, "fullName" to it.fullName, "email" to it.email, "role" to it.role,
                    "roleString" to if (it.role == 1) "admin" else "user", "stateName" to states[it.stateId],
                )
            })
        }
        c.match("PUT admin/users/*/role")?.let { (id) ->
            val target = users.firstOrNull { it.id == id } ?: fail(404, "Benutzer nicht gefunden")
            val role = c.int("role").takeIf { it == 0 || it == 1 } ?: fail(400, "Ungültige Rolle")
            if (target.id == admin.id && role != 1) fail(400, "Sie können sich die Administratorrechte nicht selbst entziehen")
            target.role = role
            return message("Rolle geändert")
        }
        return null
    }

    // ---- Helpers ----

    private fun id(): String = (nextId++).toString()
    private fun ok(body: JsonElement) = Reply(200, body)
    private fun message(text: String) = j("success" to true, "message" to text)
    private fun userJson(user: User) = j("id" to user.id, "fullName" to user.fullName, "email" to user.email, "role" to user.role)
    private fun eventJson(e: ClockEvent) = j("id" to e.id, "tstamp" to e.at.format(STAMP), "time" to e.at.format(TIME), "action" to e.action)
    private fun watcherJson(w: Watcher) = j("id" to w.id, "email" to w.email, "createdAt" to w.createdAt.format(DATE))
    private fun invitationJson(i: Invitation) = j(
        "id" to i.id, "email" to i.email, "status" to if (i.expiresAt.isBefore(LocalDate.now())) "abgelaufen" else "offen",
        "expiresAt" to i.expiresAt.format(DATE),
    )

    private fun date(text: String?, name: String): LocalDate =
        runCatching { LocalDate.parse(text?.trim()) }.getOrElse { fail(400, "Ungültiges Datum ($name): ${text.orEmpty()}") }

    private fun checkRange(start: LocalDate, end: LocalDate) {
        if (end.isBefore(start)) fail(400, "Das Enddatum liegt vor dem Beginn")
        if (ChronoUnit.DAYS.between(start, end) > 366) fail(400, "Der Zeitraum ist zu lang")
    }

    /** The holiday of [date] that applies in the user's state, if any. */
    fun holidayOf(user: User, date: LocalDate): Holiday? =
        holidays.firstOrNull { it.date == date && (it.states.isEmpty() || user.stateId in it.states) }

    private companion object {
        const val SESSION_DAYS = 7L
        const val SESSION_ERROR = "Nicht angemeldet oder Sitzung abgelaufen"
        const val LOGIN_ERROR = "E-Mail oder Passwort falsch"
    }
}

internal fun LocalDate.mondayOfWeek(): LocalDate = minusDays((dayOfWeek.value - DayOfWeek.MONDAY.value).toLong())
