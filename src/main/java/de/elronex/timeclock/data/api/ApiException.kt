package de.elronex.timeclock.data.api

/**
 * The server answered with an error; message is the server's error text, status the HTTP status.
 * A server that cannot be reached stays an IOException and never becomes an ApiException.
 */
class ApiException(message: String, val status: Int = 0) : Exception(message)
