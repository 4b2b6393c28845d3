/*
 * Builds each view model with the repositories it needs, using the caller's WiPosRepository and
 * one LicenseRepository and SettingsRepository created per factory. create walks a fixed list of
 * view model classes in order and builds the first one that matches. Classes that match none of
 * them throw IllegalArgumentException.
 */
package com.syterix.wipos.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.WiPosRepository

class WiPosViewModelFactory(
    private val application: Application,
    private val repository: WiPosRepository
) : ViewModelProvider.Factory {

    private val licenseRepo   = LicenseRepository(application)
    /**
     * This one instance goes to both LicenseViewModel and InventoryViewModel when this factory
     * builds them, so they share it. SettingsViewModel gets none of it.
     */
    private val settingsRepo  = SettingsRepository(application)

    /**
     * The cast holds because a branch matches only when its view model is a subtype of modelClass.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // The isAssignableFrom test also matches when the request is a supertype. Asking for
            // ViewModel itself gives a LicenseViewModel, so the order of the branches decides the
            // result.
            modelClass.isAssignableFrom(LicenseViewModel::class.java) ->
                LicenseViewModel(application, licenseRepo, repository, settingsRepo) as T
            modelClass.isAssignableFrom(PosViewModel::class.java) ->
                PosViewModel(application, repository) as T
            modelClass.isAssignableFrom(SalesReportViewModel::class.java) ->
                SalesReportViewModel(repository) as T
            modelClass.isAssignableFrom(InventoryViewModel::class.java) ->
                InventoryViewModel(application, repository, settingsRepo) as T
            modelClass.isAssignableFrom(RestockViewModel::class.java) ->
                RestockViewModel(repository) as T
            modelClass.isAssignableFrom(KioskViewModel::class.java) ->
                KioskViewModel(application, repository) as T
            modelClass.isAssignableFrom(FnbViewModel::class.java) ->
                FnbViewModel(application, repository) as T
            modelClass.isAssignableFrom(EmployeeViewModel::class.java) ->
                EmployeeViewModel(repository) as T
            modelClass.isAssignableFrom(PackageViewModel::class.java) ->
                PackageViewModel(repository) as T
            modelClass.isAssignableFrom(ExpenseViewModel::class.java) ->
                ExpenseViewModel(repository) as T
            // These two open their own repositories (SettingsRepository, the database singleton),
            // as the default provider builds them too.
            modelClass.isAssignableFrom(SettingsViewModel::class.java) ->
                SettingsViewModel(application) as T
            modelClass.isAssignableFrom(OdsOrderViewModel::class.java) ->
                OdsOrderViewModel(application) as T
            else -> throw IllegalArgumentException("Unknown ViewModel: ${modelClass.name}")
        }
    }
}
