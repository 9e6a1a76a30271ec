/*
 * Welcome screen that, on each resume, signs in the private and business accounts a
 * MigrationHelper supplies and then calls proceed. The sign-in runs on the RxJava io scheduler and
 * its outcome is handled on the main thread. The companion functions take the activity as a
 * parameter so they can reach its private members.
 */
package com.valmelia.booking.gtc

import com.google.inject.Inject
import com.valmelia.booking.lib.log.Logger
import com.valmelia.booking.lib.model.Profile
import com.valmelia.booking.lib.services.LoginManager
import com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity
import app.booking.shared.config.Configuration
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GtcWelcomeActivity : WelcomeActivity() {

    override fun isMigrationEnabled() = false

    /**
     * Created on first access, which is inside loginMigratedUsers on the io thread rather than on
     * the main thread.
     */
    private val migrationHelper by lazy {
        MigrationHelper(this)
    }

    /**
     * Must be injected before onResume, because loginPrivate and loginBusiness read appId from it;
     * reading a lateinit before that throws.
     */
    @Inject
    private lateinit var configuration : Configuration

    /**
     * The private account signs in first; an exception from either login skips the rest and
     * reaches onMigrationFailure.
     */
    private fun loginMigratedUsers() {
        loginPrivate(migrationHelper.privateUser())
        loginBusiness(migrationHelper.businessUser())
    }

    private fun loginPrivate(privateData: MigrationHelper.UserData?) {
        if (privateData != null) {
            val user = LoginManager.createUserDetails(
                Profile.PRIVATE,
                null,
                privateData.email,
                privateData.password,
                configuration.appId
            );
            loginManager.login(user)
        }
    }

    private fun loginBusiness(businessData: MigrationHelper.UserData?) {
        if (businessData != null) {
            val user = LoginManager.createUserDetails(
                Profile.BUSINESS,
                businessData.companyId,
                businessData.email,
                businessData.password,
                configuration.appId
            );
            loginManager.login(user)
        }
    }

    override fun onResume() {
        super.onResume()
        Observable
            .fromCallable {
                runMigration(this)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onMigrationSuccess(this, it) },
                { onMigrationFailure(this, it) }
            )
    }

    companion object {

        private fun runMigration(activity: GtcWelcomeActivity) {
            activity.loginMigratedUsers()
        }

        /**
         * Stored migration data is cleared only here, so after a failure it stays and the next
         * onResume tries the sign-in again.
         */
        private fun onMigrationSuccess(activity: GtcWelcomeActivity, it: Unit) {
            Logger.log("Migrating", "Success migrate process")
            activity.migrationHelper.clear()
            activity.proceed()
        }

        private fun onMigrationFailure(activity: GtcWelcomeActivity, throwable: Throwable) {
            Logger.log("Migrating", "Failed migrate process")
            activity.proceed()
        }
    }

}
