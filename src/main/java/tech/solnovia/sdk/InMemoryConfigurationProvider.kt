/*
 * Keeps five configuration strings in atomic references, either seeded from constructor arguments
 * or copied lazily from a base provider. Every getter and setter first calls the synchronized
 * initialized(), so the one-time copy from base happens before any read or write. Setters update
 * the local value and then write the same value through to base when there is one. destroy clears
 * only the local values and leaves inited set, so later reads return null instead of reloading
 * from base.
 */
package tech.solnovia.sdk

import tech.solnovia.AtomicReference

class InMemoryConfigurationProvider(
    client: String? = null,
    initialUserId: String? = null,
    initialGameUrl: String? = null,
    initialCustomData: String? = null,
    initialBrandName: String? = null,
    val base: ConfigurationProvider? = null,
) : ConfigurationProvider {
    private val inited = AtomicReference(false)

    private val clientReference = AtomicReference<String?>(client)
    private val userIdReference = AtomicReference<String?>(initialUserId)
    private val gameUrlReference = AtomicReference<String?>(initialGameUrl)
    private val clientBrandReference = AtomicReference<String?>(initialBrandName)
    private val customDataReference = AtomicReference<String?>(initialCustomData)

    init {
        // Giving a base together with any of client, userId, gameUrl or customData throws; for
        // example base plus initialUserId fails here.
        if ((client != null || initialUserId != null || initialGameUrl != null || initialCustomData != null)
            && base != null
        ) {
            throw RuntimeException("Either base or value fields should be filled")
        }
    }

    @Synchronized
    fun initialized(): InMemoryConfigurationProvider {
        // The inited check sits inside the synchronized method, so concurrent first accesses copy
        // from base only once; with no base this does nothing and the constructor values stay.
        if (base != null && !inited.value) {
            base.let {
                clientReference.value = it.client
                userIdReference.value = it.userId
                gameUrlReference.value = it.gameUrl
                customDataReference.value = it.customData
                clientBrandReference.value = it.clientBrand
                inited.value = true
            }
        }
        return this
    }

    override var client: String?
        get() = initialized().clientReference.value
        set(value) {
            initialized().clientReference.value = value
            base?.client = value
        }

    override var userId: String?
        get() = initialized().userIdReference.value
        set(value) {
            initialized().userIdReference.value = value
            base?.userId = value
        }

    override var gameUrl: String?
        get() = initialized().gameUrlReference.value
        set(value) {
            initialized().gameUrlReference.value = value
            base?.gameUrl = value
        }

    override var customData: String?
        get() = initialized().customDataReference.value
        set(value) {
            initialized().customDataReference.value = value
            base?.customData = value
        }

    override var clientBrand: String?
        get() = initialized().clientBrandReference.value
        set(value) {
            initialized().clientBrandReference.value = value
            base?.clientBrand = value
        }

    override fun destroy() {
        clientReference.value = null
        userIdReference.value = null
        gameUrlReference.value = null
        customDataReference.value = null
        clientBrandReference.value = null
    }
}
