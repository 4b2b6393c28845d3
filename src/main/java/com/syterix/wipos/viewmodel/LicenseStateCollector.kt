/*
 * Receives each emitted license state, records whether the ODS add-on is enabled, then asks the
 * ODS service to sync itself to that entitlement.
 */
package com.syterix.wipos.viewmodel

import android.content.Context
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.ods.OdsOrders
import com.syterix.wipos.ods.OdsService
import kotlinx.coroutines.flow.FlowCollector

class LicenseStateCollector(private val viewModel: LicenseViewModel) : FlowCollector<LicenseState> {
    override suspend fun emit(value: LicenseState) {
        OdsOrders.addonEnabled = value.odsEnabled
        OdsService.syncToEntitlement(viewModel.application as Context)
    }
}
