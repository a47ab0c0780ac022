/*
 * Immutable value of four non-null strings; @Keep stops code shrinking from removing or renaming
 * it.
 */
package com.evdedex.messaging.model

import androidx.annotation.Keep
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Keep
data class ConversationField(
        val field: String,
        val type: String,
        val userId: String,
        val role: String) {
}
