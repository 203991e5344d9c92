package de.elronex.timeclock.data.offline

import android.content.Context
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** A clock action made while the server could not be reached; time is the ISO moment it was made. */
@Serializable
data class QueuedClockAction(val action: String, val time: String)

/**
 * First-in, first-out queue of clock actions waiting for the server, kept on the device as a JSON
 * list in the SharedPreferences "timeclock_offline", so it survives a restart of the app.
 */
class OfflineClockQueue(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** The oldest waiting action, or null when nothing waits. */
    fun peek(): QueuedClockAction? = synchronized(lock) { read().firstOrNull() }

    /**
     * Reads, appends and writes the whole list under the shared lock, so an add racing removeFirst
     * cannot lose an entry. Duplicates are kept.
     */
    fun add(action: String, time: String) = synchronized(lock) { write(read() + QueuedClockAction(action, time)) }

    /** Drops the oldest action once it has been handed over. */
    fun removeFirst() = synchronized(lock) { write(read().drop(1)) }

    /**
     * A missing key or stored JSON that no longer decodes reads as empty, so the next write
     * replaces it.
     */
    private fun read(): List<QueuedClockAction> =
        prefs.getString(KEY_ACTIONS, null)
            ?.let { runCatching { Json.decodeFromString(serializer, it) }.getOrNull() }
            .orEmpty()

    private fun write(actions: List<QueuedClockAction>) {
        // commit, not apply: a queued booking must be on disk before the user sees it accepted.
        prefs.edit().putString(KEY_ACTIONS, Json.encodeToString(serializer, actions)).commit()
    }

    private companion object {
        const val PREFS_NAME = "timeclock_offline"
        const val KEY_ACTIONS = "actions"
        val serializer = ListSerializer(QueuedClockAction.serializer())
        // One lock for all instances: every queue works on the same preferences.
        val lock = Any()
    }
}
