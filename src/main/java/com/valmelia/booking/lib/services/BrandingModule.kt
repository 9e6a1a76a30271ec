/*
 * Guice module that keeps BaseBrandingModule's bindings and adds EchoAuthService for AuthService
 * and MoneyBackServiceImpl for MoneyBackService.
 */
package com.valmelia.booking.lib.services

import com.google.inject.Binder
import com.valmelia.booking.lib.network.AuthService
import com.valmelia.booking.lib.network.EchoAuthService
import app.booking.lib.core.BookingApplication

open class BrandingModule(private val application : BookingApplication) : BaseBrandingModule() {
    override fun configure(binder: Binder) {
        super.configure(binder)
        binder.bind(AuthService::class.java).to(EchoAuthService::class.java)
        binder.bind(MoneyBackService::class.java).to(MoneyBackServiceImpl::class.java)
    }
}
