/*
 * Chooses which settings tab composable to show from the selected index and wires that tab to the
 * shared draft and the view model. Each tab renders draft.value and gets a callback that sends the
 * edited AppSettings to updateDraft, so edits from every tab land in the same MutableState. The
 * printer and security tabs get small callable classes, and the other tabs get inline lambdas.
 * Branches are checked in order from index 0, so if two tab indices were equal, only the first
 * matching tab would show.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import com.syterix.wipos.hitpay.HitPayService
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.util.isPremium
import com.syterix.wipos.viewmodel.SettingsViewModel
import com.syterix.wipos.viewmodel.TestPrintState

/**
 * Renders the content of the currently selected settings tab. Tabs other than
 * "General" have dynamic indices because some of them are optional.
 */
internal class SettingsScreenTabContent(
    private val displayTabIdx: Int, private val viewModel: SettingsViewModel, private val printerTabIdx: Int,
    private val onNavigateToReceiptTemplates: () -> Unit, private val securityTabIdx: Int, private val staffTabIdx: Int,
    private val onNavigateToEmployees: () -> Unit, private val onNavigateToRoles: () -> Unit, private val canManageEmployees: Boolean,
    private val licenseState: LicenseState, private val onNavigateToSubscription: () -> Unit, private val barcodeTabIdx: Int,
    private val kioskTabIdx: Int, private val fnbTabIdx: Int, private val fnbCategories: List<String>,
    private val selectedTab: MutableIntState, private val draft: MutableState<AppSettings>,
    private val hitPayConfig: State<HitPayService.Config?>,
    private val testPrintState: State<TestPrintState>
) {

    @Composable
    operator fun invoke() {
        // Reading intValue during composition makes a change of the selected tab recompose this
        // function. Any index that matches no branch falls through to else and renders nothing.
        when (selectedTab.intValue) {
            0 -> GeneralTab(
                draft.value,
                { updateDraft(viewModel, draft, it) },
                hitPayConfig.value
            )
            displayTabIdx -> {
                // The context is captured here during composition because saveCustomerDisplayPhoto
                // needs one, and the lambda below runs later, outside composition.
                val context = LocalContext.current
                // collectAsState subscribes to the photo version and photo error flows while this
                // branch is composed, so the display tab recomposes after a save, a delete or a
                // failure.
                val photoVersion by viewModel.customerDisplayPhotoVersion.collectAsState()
                val photoError by viewModel.customerDisplayPhotoError.collectAsState()
                DisplayTab(
                    draft.value,
                    { updateDraft(viewModel, draft, it) },
                    photoVersion,
                    photoError,
                    { first, second -> viewModel.saveCustomerDisplayPhoto(context, first, second) },
                    { viewModel.deleteCustomerDisplayPhoto(it) },
                    { viewModel.clearCustomerDisplayPhotoError() }
                )
            }
            // New callback instances are built on each recomposition, and each one holds the same
            // view model and draft.
            printerTabIdx -> PrinterTab(
                draft.value,
                PrinterTabDraftChange(viewModel, draft),
                PrinterTabTestPrint(viewModel),
                PrinterTabTestDrawerKick(viewModel),
                testPrintState.value,
                onNavigateToReceiptTemplates
            )
            securityTabIdx -> SecurityTab(
                draft.value,
                SecurityTabDraftChange(viewModel, draft)
            )
            // The staff tab and the barcode tab both recompute the premium flag from licenseState
            // on each composition and also get a route to the subscription screen.
            staffTabIdx -> StaffTab(
                draft.value,
                { updateDraft(viewModel, draft, it) },
                onNavigateToEmployees,
                onNavigateToRoles,
                canManageEmployees,
                licenseState.isPremium(),
                onNavigateToSubscription
            )
            barcodeTabIdx -> BarcodeTab(
                draft.value,
                { updateDraft(viewModel, draft, it) },
                licenseState.isPremium(),
                onNavigateToSubscription
            )
            kioskTabIdx -> KioskTab(
                draft.value,
                { updateDraft(viewModel, draft, it) }
            )
            // The kitchen test print reads the same testPrintState as the printer tab, so both
            // tabs receive the same test status.
            fnbTabIdx -> FnbSettingsTab(
                draft.value,
                { updateDraft(viewModel, draft, it) },
                { viewModel.testKitchenPrint(it) },
                testPrintState.value,
                fnbCategories
            )
            else -> {}
        }
    }
}
