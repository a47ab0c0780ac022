/*
 * Sends client-side deny results to the server through XpointApi on GlobalScope coroutines. If a
 * send fails, the result is saved to disk as a JSON file so a later retry pass can resend it. The
 * single-result submit tries the network first and writes the file only when that fails. The
 * no-argument submit scans storage for files ending in the stored-result suffix, decodes each one
 * and resends it. Both share one mutex, so a live send and a retry pass never run at the same
 * time.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.KLogging
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tech.solnovia.Storage

class ClientSideDenySender(private val xpointApi: XpointApi) {

    private val mutex = Mutex()

    fun submit(
        result: ClientSideDeny,
    ): Job = GlobalScope.launch {
        mutex.withLock {
            runCatching {
                xpointApi.submitMissingResult(
                    clientKey = result.clientKey,
                    request = result.request,
                    host = result.host,
                )
                logger.i("result ${result.id} sent")
            }.onFailure {
                Storage.main.write(
                    filename = result.filename,
                    bytes = result.bytes,
                )
                logger.e("result ${result.id} stored on disk")
            }
        }
    }

    fun submit(): Job = GlobalScope.launch {
        mutex.withLock {
            val files = Storage.main.getItems()
                .filter { it.endsWith(STORED_RESULT_SUFFIX) }

            if (files.isEmpty()) {
                logger.i("no results")
                return@withLock
            }

            files.forEach { filename ->
                val result = Storage.main.read(filename).decodeToString().let {
                    // A file that cannot be decoded is deleted and skipped, because retrying it
                    // could never succeed.
                    runCatching { Json.decodeFromString<ClientSideDeny>(it) }.getOrElse {
                        Storage.main.remove(filename)
                        logger.e("unable to parse $filename - file removed")
                        return@forEach
                    }
                }

                runCatching {
                    xpointApi.submitMissingResult(
                        clientKey = result.clientKey,
                        request = result.request,
                        host = result.host,
                    )
                }.onSuccess {
                    Storage.main.remove(filename)
                    logger.i("result ${result.id} sent from disk")
                }.onFailure { throwable ->
                    if (throwable.isHTTPConflictError()) {
                        Storage.main.remove(filename)
                        logger.i("result ${result.id} conflict - removed")
                    } else {
                        // storage must be kept
                        logger.e("result ${result.id} kept stored: $throwable")
                    }
                }
            }
        }
    }

    companion object : KLogging() {
        const val STORED_RESULT_SUFFIX = ".str"

        private val ClientSideDeny.id: String
            get() = request.clientInfo.requestId

        /**
         * The filename comes from the request id, so storing the same request twice overwrites one
         * file. For example, id "abc" gives "abc.str".
         */
        private val ClientSideDeny.filename: String
            get() = id + STORED_RESULT_SUFFIX

        private val ClientSideDeny.bytes: ByteArray
            get() = Json.encodeToString(this).encodeToByteArray()
    }
}
