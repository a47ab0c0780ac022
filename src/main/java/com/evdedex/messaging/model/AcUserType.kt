/*
 * Lists user kinds and maps stored ordinals back to constants, with a fallback.
 */
package com.evdedex.messaging.model

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
enum class AcUserType {
    /**
     * Ordinals follow this order, so reordering changes what typeOfOrDefault returns.
     */
    CONTROLLER,
    HUMAN,
    BOT,
    UNKNOWN
    ;

    companion object {
        @JvmStatic
        fun typeOfOrDefault(ordinal: Int, type: AcUserType): AcUserType {
            // Out-of-range ordinals such as 4 or -1 return the given default instead of throwing.
            return values().getOrNull(ordinal) ?: type
        }
    }
}
