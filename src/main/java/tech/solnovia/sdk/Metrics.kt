/*
 * Two collectors of timing measurements. MetricCollector belongs to a session and is synchronized;
 * it buffers measurements until retrieve returns them, copying and clearing under one lock, so
 * each measurement is returned once. MetricBuilder serves one check attempt, recording start and
 * finish pairs for the force-check calls. build joins its own list with the ones passed in to make
 * a single MetricRequest.
 */
package tech.solnovia.sdk

import tech.solnovia.dto.ClientInfo
import tech.solnovia.dto.Measurement
import tech.solnovia.dto.MetricRequest
import tech.solnovia.dto.MetricType

/**
 * Gathers a session's measurements until a check hands them on.
 */
class MetricCollector(private val currentTimeMillis: () -> Long) {
    private val measurements = mutableListOf<Measurement>()

    @Synchronized
    fun addMeasurement(type: MetricType, value: Long) {
        // Named after the enum constant and time-stamped when it is added.
        measurements += Measurement(type.name, value, currentTimeMillis())
    }

    /** What was measured since the last call. */
    @Synchronized
    fun retrieve(): List<Measurement> = measurements.toList().also { measurements.clear() }
}

/**
 * Times one check attempt's calls and builds its metric request.
 */
class MetricBuilder(private val currentTimeMillis: () -> Long) {
    /**
     * Not synchronized, unlike MetricCollector, so its calls must not overlap.
     */
    private val measurements = mutableListOf<Measurement>()
    private var initForceStart = 0L
    private var forceResultStart = 0L

    fun merge(other: List<Measurement>) {
        measurements += other
    }

    /** With the session's start, how long its first result took. */
    fun finish(startTimestamp: Long?) {
        // For example, a session started at 5 000 with now at 8 000 records 3 000. A null start
        // records nothing.
        startTimestamp?.let { add("FIRST_RESULT_TIME", currentTimeMillis() - it) }
    }

    fun initForceStart() {
        initForceStart = currentTimeMillis()
    }

    /**
     * initForceStart must run first; while the start is still 0, the value would be the whole
     * clock reading.
     */
    fun initForceFinish() = add("INIT_FORCE_TIME", currentTimeMillis() - initForceStart)

    fun forceResultStart() {
        forceResultStart = currentTimeMillis()
    }

    /**
     * forceResultStart must run first, for the same reason.
     */
    fun forceResultFinish() = add("FORCE_RESULT_TIME", currentTimeMillis() - forceResultStart)

    /**
     * Its own measurements come first, then the ones passed in. Its own list is not cleared.
     */
    fun build(requestId: String, clientInfo: ClientInfo, measurements: List<Measurement>): MetricRequest =
        MetricRequest(requestId, clientInfo, this.measurements + measurements)

    private fun add(name: String, value: Long) {
        measurements += Measurement(name, value, currentTimeMillis())
    }
}
