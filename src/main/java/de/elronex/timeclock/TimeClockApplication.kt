/*
 * Logs startup and wraps the default uncaught-exception handler so each crash is logged before
 * being passed to the earlier handler.
 */
package de.elronex.timeclock

import android.app.Application
import android.util.Log

class TimeClockApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "Application started")
        val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e(TAG, "Uncaught exception on ${thread.name}", throwable)
            // With no earlier handler, the crash is only logged.
            defaultExceptionHandler?.uncaughtException(thread, throwable)
        }
    }

    private companion object {
        const val TAG = "TimeClockStartup"
    }
}
