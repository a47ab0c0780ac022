/*
 * Classifies failures from HTTP calls by status code or error message, and turns a client string
 * into a salted, lowercase SHA-1 hex digest.
 */
package tech.solnovia.sdk

import com.soywiz.krypto.sha1

import io.ktor.client.plugins.ResponseException
import io.ktor.http.HttpStatusCode

fun Throwable.isHTTPConflictError(): Boolean {
	return (this as? ResponseException)?.response?.status == HttpStatusCode.Conflict
}

fun Throwable.isNotFoundException(): Boolean {
	return (this as? ResponseException)?.response?.status == HttpStatusCode.NotFound
}

/**
 * A null receiver yields an empty message, so the result is false; both substrings must appear.
 */
fun Throwable?.isNSURLCancellationException(): Boolean {
	val message = this?.message ?: ""
	return message.contains("Domain=NSURLErrorDomain") && message.contains("cancelled")
}

fun getHash(client: String): String {
	// Lowercasing before salting makes the digest case-insensitive, e.g. "Abc" and "abc" hash
	// alike.
	val hashClient = "HASH_SALT_PLACEHOLDER" + client.lowercase()


	return hashClient.encodeToByteArray().sha1().hexLower
}

private fun Long.setLastBit(cond: Boolean): Long {
	return if (cond) {
		this or 1
	} else {
		this and -2
	}
}
