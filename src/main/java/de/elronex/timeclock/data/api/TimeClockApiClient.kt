/*
 * Turns each server operation into one HTTP exchange. A public method builds the path, encodes any
 * request DTO with the shared Json instance and hands both to call or envelope. Those run send on
 * the IO dispatcher and then decode the body into the reified result type. send reads the token
 * anew for every request, so a token saved or cleared between calls takes effect on the next one.
 * Non-2xx answers and bodies that do not fit the result type both become an ApiException, whose
 * text comes from errorText.
 */
package de.elronex.timeclock.data.api

import de.elronex.timeclock.BuildConfig
import de.elronex.timeclock.data.auth.TokenStore
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * REST client of the TimeClock server. The base URL is the system property "timeclock.apiBaseUrl"
 * or BuildConfig.API_BASE_URL, and the token is read from the TokenStore at each call. Calls other
 * than the auth envelopes throw ApiException with the server's error text for a non-2xx answer; a
 * server that cannot be reached surfaces as IOException.
 */
class TimeClockApiClient(private val tokenStore: TokenStore) {
    /**
     * A getter, not a stored value: the system property is read on every request, so setting it at
     * runtime redirects the next call. Trailing slashes are trimmed so that baseUrl + "/path"
     * never yields a double slash.
     */
    private val baseUrl: String
        get() = (System.getProperty("timeclock.apiBaseUrl") ?: BuildConfig.API_BASE_URL).trimEnd('/')

    /**
     * Only builds the text from the same baseUrl and makes no request; the caller opens it outside
     * the app.
     */
    fun googleLoginUrl(): String = "$baseUrl/auth/google?platform=android"

    // Auth envelopes: a 4xx answer is decoded too, so an explicit {success: false} reaches the caller.
    suspend fun getMe(): MeResponse = envelope("GET", "/auth/me")
    suspend fun postLogin(request: LoginRequest): LoginResponse = envelope("POST", "/auth/login", json.encodeToString(request))
    /**
     * Goes through call, not envelope, so a non-2xx logout answer throws an ApiException instead
     * of being decoded into success = false.
     */
    suspend fun postLogout(): MessageResponse = call("POST", "/auth/logout", "{}")
    suspend fun createGoogleLinkUrl(): OAuthLinkUrlResponse =
        envelope("POST", "/auth/google/link-url", json.encodeToString(OAuthLinkUrlRequest()))
    /**
     * The three arguments go into a JSON request body, not the URL. Like the other envelopes, a
     * 4xx answer is decoded into LoginResponse rather than thrown.
     */
    suspend fun linkExistingOAuthAccount(pendingToken: String, email: String, password: String): LoginResponse =
        envelope("POST", "/auth/oauth/link-existing", json.encodeToString(OAuthLinkExistingRequest(pendingToken, email, password)))
    suspend fun getOAuthIdentities(): OAuthIdentitiesResponse = call("GET", "/auth/oauth/identities")
    /**
     * The provider is URL-encoded before it enters the path, so a "/" in it cannot add a path
     * segment.
     */
    suspend fun unlinkOAuthProvider(provider: String): MessageResponse = call("DELETE", "/auth/oauth/identities/${enc(provider)}")

    // Time recording
    suspend fun getDashboard(): DashboardDto = call("GET", "/time/dashboard")
    suspend fun clock(request: ClockRequest): DashboardDto = call("POST", "/time/clock", json.encodeToString(request))
    /**
     * offset is an Int and goes into the query without encoding; negative values such as -1 are
     * sent as "-1".
     */
    suspend fun getWeek(offset: Int): WeekOverviewDto = call("GET", "/time/week?offset=$offset")
    suspend fun getEntries(): List<WorklogEntryDto> = call("GET", "/time/entries")
    suspend fun deleteEntry(id: String): MessageResponse = call("DELETE", "/time/entries/${enc(id)}")
    suspend fun getStats(): StatsDto = call("GET", "/time/stats")

    // Bookings
    suspend fun getVacations(): List<VacationDto> = call("GET", "/vacations")
    suspend fun createVacation(request: VacationCreateRequest): MessageResponse = call("POST", "/vacations", json.encodeToString(request))
    suspend fun deleteVacation(id: String): MessageResponse = call("DELETE", "/vacations/${enc(id)}")
    suspend fun getSickEntries(): List<SickEntryDto> = call("GET", "/sick")
    suspend fun getSickTypes(): List<SickTypeDto> = call("GET", "/sick/types")
    suspend fun createSick(request: SickCreateRequest): MessageResponse = call("POST", "/sick", json.encodeToString(request))
    suspend fun deleteSick(id: String): MessageResponse = call("DELETE", "/sick/${enc(id)}")
    suspend fun getTimefixes(): List<TimefixDto> = call("GET", "/timefixes")
    /**
     * The date sits in the query string, so it is encoded like the ids in the path calls.
     */
    suspend fun getWorklogEntries(date: String): List<WorklogEntryDto> = call("GET", "/worklog?date=${enc(date)}")
    suspend fun createTimefix(request: TimefixCreateRequest): MessageResponse = call("POST", "/timefixes", json.encodeToString(request))
    suspend fun deleteTimefix(id: String): MessageResponse = call("DELETE", "/timefixes/${enc(id)}")
    /**
     * year and month are Ints inserted directly into the query.
     */
    suspend fun getWorkdays(year: Int): WorkdaysDto = call("GET", "/workdays?year=$year")
    suspend fun getCalendar(year: Int, month: Int): CalendarDto = call("GET", "/calendar?year=$year&month=$month")

    // Settings
    suspend fun getProfile(): ProfileDto = call("GET", "/profile")
    suspend fun updateProfile(request: ProfileUpdateRequest): MessageResponse = call("PUT", "/profile", json.encodeToString(request))
    suspend fun getStates(): List<StateDto> = call("GET", "/states")
    suspend fun changePassword(request: PasswordChangeRequest): MessageResponse = call("POST", "/password", json.encodeToString(request))
    suspend fun getTimewishes(): List<TimewishDto> = call("GET", "/timewishes")
    suspend fun createTimewish(request: TimewishCreateRequest): MessageResponse = call("POST", "/timewishes", json.encodeToString(request))
    suspend fun deleteTimewish(id: String): MessageResponse = call("DELETE", "/timewishes/${enc(id)}")
    suspend fun getInvites(): List<InvitationDto> = call("GET", "/invites")
    /**
     * Unlike most create calls, this decodes the created InvitationDto rather than a
     * MessageResponse.
     */
    suspend fun sendInvite(request: InviteRequest): InvitationDto = call("POST", "/invites", json.encodeToString(request))
    suspend fun getWatchers(): List<WatcherDto> = call("GET", "/watchers")
    suspend fun addWatcher(request: WatcherRequest): WatcherDto = call("POST", "/watchers", json.encodeToString(request))
    suspend fun deleteWatcher(id: String): MessageResponse = call("DELETE", "/watchers/${enc(id)}")

    // Administration (admins only)
    suspend fun getHolidays(): List<HolidayDto> = call("GET", "/admin/holidays")
    suspend fun createHoliday(request: HolidayCreateRequest): MessageResponse = call("POST", "/admin/holidays", json.encodeToString(request))
    suspend fun deleteHoliday(id: String): MessageResponse = call("DELETE", "/admin/holidays/${enc(id)}")
    suspend fun getRoleUsers(): List<RoleUserDto> = call("GET", "/admin/users")
    /**
     * The user id travels encoded in the path, and the role travels in the JSON body.
     */
    suspend fun updateRole(userId: String, role: Int): MessageResponse =
        call("PUT", "/admin/users/${enc(userId)}/role", json.encodeToString(RoleUpdateRequest(role)))

    /**
     * Inline and reified so decode knows T at runtime. Any status outside 200..299 throws before
     * decoding, e.g. 404 with {"error":"Nicht gefunden"} becomes ApiException("Nicht gefunden",
     * 404).
     */
    private suspend inline fun <reified T> call(method: String, path: String, body: String? = null): T {
        val (status, text) = send(method, path, body)
        if (status !in 200..299) throw ApiException(errorText(status, text), status)
        return decode(status, text)
    }

    /**
     * Only statuses below 200 or from 500 up throw here. A 401 with
     * {"success":false,"error":"..."} is decoded into the envelope type for the caller to inspect.
     */
    private suspend inline fun <reified T> envelope(method: String, path: String, body: String? = null): T {
        val (status, text) = send(method, path, body)
        if (status !in 200..499) throw ApiException(errorText(status, text), status)
        return decode(status, text)
    }

    /**
     * The same status decides the error text: a 2xx body that does not fit T reports an invalid
     * answer, while a 4xx envelope body that does not fit falls back to errorText.
     */
    private inline fun <reified T> decode(status: Int, text: String): T = try {
        json.decodeFromString<T>(text)
    } catch (error: IllegalArgumentException) {
        // kotlinx.serialization reports malformed or unexpected JSON as IllegalArgumentException.
        throw ApiException(if (status in 200..299) "Ungültige Antwort vom Server" else errorText(status, text), status)
    }

    /**
     * runCatching plus the cast make non-JSON text, an array or a bare value all yield null
     * fields, so this never throws.
     */
    private fun errorText(status: Int, text: String): String {
        val fields = runCatching { json.parseToJsonElement(text) as? JsonObject }.getOrNull()
        // "error" is tried before "message", and blank values are skipped:
        // {"error":"","message":"Zu spät"} gives "Zu spät".
        val message = listOf("error", "message")
            .firstNotNullOfOrNull { (fields?.get(it) as? JsonPrimitive)?.contentOrNull?.takeIf(String::isNotBlank) }
        // Reached when neither key holds text, e.g. a 502 with an HTML body gives "Anfrage
        // fehlgeschlagen (HTTP 502)".
        return message ?: "Anfrage fehlgeschlagen (HTTP $status)"
    }

    /**
     * HttpURLConnection blocks, hence Dispatchers.IO. Connection failures and timeouts leave this
     * function as IOException unchanged, which TimeRepository uses to decide on offline queuing.
     */
    private suspend fun send(method: String, path: String, body: String?): Pair<Int, String> = withContext(Dispatchers.IO) {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Accept", "application/json")
            // With no stored token the header is left out entirely, as for the log-in request.
            tokenStore.token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            // Only calls with a body enable output and set Content-Type; GET and most DELETE calls
            // pass null.
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            // Reading responseCode performs the exchange; a 4xx or 5xx status is returned here
            // rather than thrown.
            val status = connection.responseCode
            // For 4xx and 5xx the body is only available on errorStream. That stream may be null,
            // and then the text becomes "".
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            status to (stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: "")
        } finally {
            // In finally, so the connection is released even when writing or reading throws.
            connection.disconnect()
        }
    }

    /**
     * Form encoding in UTF-8, used for every id and text placed into a URL.
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    private companion object {
        // Applied separately to connecting and to reading, so one request can wait up to about
        // twice this long before an IOException.
        const val TIMEOUT_MS = 15_000

        @OptIn(ExperimentalSerializationApi::class)
        val json = Json {
            // Fields the server adds that no DTO declares are skipped instead of failing the
            // decode.
            ignoreUnknownKeys = true
            // Null properties are left out of encoded requests, so for example a
            // ProfileUpdateRequest with stateId = null sends no stateId key at all.
            explicitNulls = false
            // Default values are written too, so LoginRequest always carries its action "0" even
            // when the caller does not set it.
            encodeDefaults = true
            // A JSON null for a non-nullable property with a default takes the default, e.g.
            // "hours": null in a HolidayDto decodes as 0.0.
            coerceInputValues = true
        }
    }
}
