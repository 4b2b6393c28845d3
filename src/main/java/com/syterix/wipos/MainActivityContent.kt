package com.syterix.wipos

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.viewmodel.EmployeeAuth
import kotlinx.coroutines.CoroutineScope

// Screen content hosted by MainActivity. It receives the activity-level state it shares with
// the rest of the shell and holds its own state for the refund, ODS, kiosk and FnB screens.
@Composable
fun MainActivityContent(
    currentScreen: MutableState<AppScreen>,
    activity: MainActivity,
    isPremium: Boolean,
    addOnsEntryScreen: MutableState<AppScreen>,
    posOnlyDevice: Boolean,
    selectedPackageId: MutableState<String>,
    onNavigateToKioskAction: () -> Unit,
    onKioskLockedAction: () -> Unit,
    onNavigateToFnbAction: () -> Unit,
    onFnbLockedAction: () -> Unit,
    onCustomerLockedAction: () -> Unit,
    onOdsLockedAction: () -> Unit,
    licenseState: State<LicenseState>,
    fnbEntryScreen: MutableState<AppScreen>,
    scope: CoroutineScope,
    lastAuth: MutableState<EmployeeAuth>,
    employees: State<List<Employee>>,
    // Pending target + module name shown by the role picker when the gate
    // intercepts a permission-gated nav action.
    pendingTarget: MutableState<AppScreen?>,
    pendingModuleName: MutableState<String>,
    pendingPermissions: MutableState<Set<Permission>>,
    // Update + progress console state.
    consoleLogs: SnapshotStateList<String>,
    consoleUpdateInfo: MutableState<UpdateInfo?>,
    consoleIsDone: MutableState<Boolean>,
    downloadProgress: MutableIntState,
    showUpdateConsole: MutableState<Boolean>,
    repository: WiPosRepository
) {
    val viewModel = activity.viewModel

    // Refund search state.
    var showRefundSearch by remember { mutableStateOf(false) }
    var refundQuery by remember { mutableStateOf("") }
    var refundInvoice by remember { mutableStateOf<com.syterix.wipos.db.entities.SalesMaster?>(null) }
    var pendingRefundConfirm by remember { mutableStateOf<PendingCheckoutRefund?>(null) }
    var refundSuccessReceipt by remember { mutableStateOf<ReceiptSnapshot?>(null) }
    val refundSearchResults by viewModel.outstandingInvoices.collectAsStateWithLifecycle()
    val refundExpandedItems by viewModel.outstandingItemsCache.collectAsStateWithLifecycle()

    // Live packages list; re-emits whenever the packages table changes.
    val packages by repository.packages.collectAsStateWithLifecycle(initial = emptyList())
    val odsActiveOrders by repository.observeOdsActiveOrders().collectAsState(initial = emptyList())
    val lanLinkState by com.syterix.wipos.lan.LanClient.state.collectAsStateWithLifecycle()
    val hubState by com.syterix.wipos.lan.HubService.state.collectAsStateWithLifecycle()
    // "Ready" toggle for the ODS ticket; held in memory only.
    var odsMarkedReady by remember { mutableStateOf(false) }

    // Kiosk settings, payment config and session state.
    val kioskSettings by viewModel.kioskSettings.collectAsStateWithLifecycle()
    val kioskHitPay by viewModel.kioskHitPayConfig.collectAsStateWithLifecycle()
    val kioskUiState by viewModel.kioskUiState.collectAsStateWithLifecycle()
    var kioskSessionId by remember { mutableStateOf(0L) }
    var kioskSessionOpenedAt by remember { mutableStateOf(0L) }

    // FnB settings, payment config and the current order with its items.
    val fnbSettings by viewModel.fnbSettings.collectAsStateWithLifecycle()
    val fnbHitPay by viewModel.fnbHitPayConfig.collectAsStateWithLifecycle()
    val fnbOrderWithItems by viewModel.fnbOrderWithItems.collectAsStateWithLifecycle()
}
