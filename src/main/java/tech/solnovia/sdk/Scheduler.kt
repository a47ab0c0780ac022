/*
 * Runs coroutines on one dedicated thread under a supervisor job that can be swapped out, so a
 * failing child does not cancel its siblings and cancelAll can drop all pending work at once.
 * launch and startPeriodicOperation send failures to a shared handler that logs them unless silent
 * is set. executeInScope waits for its operation and rethrows its failure to the caller. Periodic
 * operations run, wait, then relaunch themselves in the scope captured when they started, so after
 * cancelAll they end instead of moving to the new supervisor.
 */
package tech.solnovia.sdk

import co.touchlab.kermit.KLogging
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import tech.solnovia.AtomicReference
import tech.solnovia.freeze

internal class Scheduler(
    name: String,
    val silent: Boolean = false,
) {
    private val coroutineContext = newSingleThreadContext(name = "xpoint-$name-thread")

    /**
     * Keeps the supervisor job and its scope together so that one read always gets a matching
     * pair; cancelAll replaces the whole holder.
     */
    private val holderRef = AtomicReference(newSupervisor(coroutineContext))
    private val scope get() = holderRef.value.coroutineScope

    fun cancelAll() {
        // Cancelling first ends every coroutine launched on the old scope; only launches made
        // after the swap use the fresh supervisor.
        holderRef.value.supervisorJob.cancel()
        holderRef.value = newSupervisor(coroutineContext)
    }

    private val defaultHandler = CoroutineExceptionHandler { _, throwable ->
        if (!silent) {
            logger.e(throwable) { "Coroutine failed" }
        }
    }

    fun launch(operation: suspend CoroutineScope.() -> Unit) {
        scope.launch(defaultHandler) {
            operation()
        }
    }

    suspend fun <T> executeInScope(operation: suspend CoroutineScope.() -> T): T {
        // Both values are filled from inside the launched coroutine and read here only after join
        // returns.
        val error = AtomicReference<Throwable?>(null)
        val resRef = AtomicReference<T?>(null)
        // Captures the failure of the launched operation so it can be rethrown to the caller
        val handler = CoroutineExceptionHandler { _, throwable ->
            error.value = throwable
        }
        scope.launch(handler) {
            resRef.value = operation()
        }.join()
        // A failure seen by the handler wins over any result; if the operation returns null,
        // requireNotNull ends in IllegalArgumentException.
        if (error.value != null) {
            throw error.value!!
        }
        return requireNotNull(resRef.value)
    }

    fun startPeriodicOperation(
        operationName: String,
        periodInMillis: Long,
        operation: suspend () -> Unit,
    ) {
        // Captured once, so every reschedule stays in this supervisor and stops with it when
        // cancelAll cancels it.
        val scope = this.scope
        scope.launch(defaultHandler) {
            doPeriodicOperationAndReschedule(operationName, operation, periodInMillis, scope)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    internal suspend fun doPeriodicOperationAndReschedule(
        operationName: String,
        operation: suspend () -> Unit,
        periodInMillis: Long,
        scope: CoroutineScope,
    ) {
        try {
            operation()
        } catch (e: Exception) {
            // Cancellation is not logged; once the job is cancelled, the delay below throws and
            // ends the chain.
            if (e !is CancellationException && !silent) {
                logger.e(e) { "Periodic operation $operationName failed" }
            }
        }
        // Each round launches a new coroutine instead of looping, and the period counts from the
        // end of the operation: a period of 1000 with a 300 ms operation starts rounds 1300 ms
        // apart.
        delay(periodInMillis)
        scope.launch(defaultHandler) {
            doPeriodicOperationAndReschedule(operationName, operation, periodInMillis, scope)
        }
    }

    private class Holder(
        val supervisorJob: CompletableJob,
        val coroutineScope: CoroutineScope,
    )

    companion object : KLogging() {
        /**
         * Each call makes a new SupervisorJob bound to the thread's dispatcher, so a scope never
         * outlives its own job.
         */
        private fun newSupervisor(coroutineContext: CoroutineDispatcher): Holder {
            val job = SupervisorJob()
            return freeze(
                Holder(job, CoroutineScope(coroutineContext + job))
            )
        }
    }
}
