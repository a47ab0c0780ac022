/*
 * Holds optional user profile fields, created directly or through the nested Builder. Every
 * construction logs the instance at verbose level through LPLog, passing it through LPLog.mask
 * first.
 */
package com.evdedex.messaging.model

import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import com.evdedex.infra.log.LPLog

/**
 * User Profile
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Keep
data class UserProfile(val firstName: String?,
                       val lastName: String?,
                       val phoneNumber: String?,
                       val nickname: String?,
                       val avatarUrl: String?) {
    /**
     * Runs on each construction, including copy() and Builder.build(), since both go through the
     * primary constructor.
     */
    init {
        LPLog.v(TAG, "Built a ${LPLog.mask(this)}")
    }

    /**
     * recommended to use [UserProfile.Builder] instead of the UserProfile constructor
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    class Builder {
        /**
         * Fields start null, so a setter never called leaves that property null in the built
         * profile.
         */
        private var firstName: String? = null

        private var lastName: String? = null

        private var nickname: String? = null

        private var phoneNumber: String? = null

        private var avatarUrl: String? = null


        /**
         * Each setter returns this Builder through apply, so calls chain; calling one twice keeps
         * the last value.
         */
        fun firstName(firstName: String?) = apply { this.firstName = firstName }
        fun lastName(lastName: String?) = apply { this.lastName = lastName }
        fun nickname(nickname: String?) = apply { this.nickname = nickname }
        fun phoneNumber(phoneNumber: String?) = apply { this.phoneNumber = phoneNumber }
        fun avatarUrl(avatarUrl: String?) = apply { this.avatarUrl = avatarUrl }

        /**
         * Build the Profile object
         *
         * @return Profile
         */
        fun build(): UserProfile {
            // Arguments are positional: phoneNumber comes before nickname here to match the
            // constructor, not the setter order.
            return UserProfile(firstName, lastName, phoneNumber, nickname, avatarUrl)
        }
    }

    companion object {
        /**
         * Log tag for the init block.
         */
        private const val TAG = "UserProfile"
    }
}
