/*
 * Reads stored sign-in data from the "user_data" preferences. Private and business users keep
 * email and password under their own key prefix, and a business user also needs a company id.
 */
package com.valmelia.booking.gtc

import android.content.Context

/**
 * Reads the credentials that the previous app stored for its private and business users.
 */
class MigrationHelper(context: Context) {

    class UserData(val email: String, val password: String, val companyId: String?)

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun privateUser(): UserData? = userData("private_", null)

    fun businessUser(): UserData? {
        /**
         * No company id means no business user, even when a business email and password exist.
         */
        val companyId = preferences.getString(KEY_COMPANY_ID, null) ?: return null
        return userData("business_", companyId)
    }

    fun clear() {
        // Removes every key in "user_data", both users at once.
        preferences.edit().clear().apply()
    }

    private fun userData(prefix: String, companyId: String?): UserData? {
        // A missing key on either line gives null, so an email stored without a password yields no
        // user.
        val email = preferences.getString(prefix + "email", null) ?: return null
        val password = preferences.getString(prefix + "password", null) ?: return null
        return UserData(email, password, companyId)
    }

    companion object {
        const val PREFERENCES = "user_data"
        const val KEY_COMPANY_ID = "business_company_id"
    }
}
