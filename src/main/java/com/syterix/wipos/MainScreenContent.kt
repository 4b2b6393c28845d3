/*
 * Draws the app's main body: a Box, inset by the caller's bottom padding, shows one screen chosen
 * by matching currentScreen against AppScreen values. Each branch collects view-model flows
 * reached through the activity into Compose state. It passes callbacks that either call a view
 * model or write a new AppScreen into currentScreen, and that write recomposes this class into
 * another branch. Navigation details shared between branches travel through the MutableState
 * fields passed in, such as addOnsEntryScreen, fnbEntryScreen and selectedPackageId, which one
 * branch writes before switching so the next can read them. Guarded entries call requirePermission
 * with the shared lastAuth and pending fields. CHECKOUT, KIOSK and FNB also run effects that feed
 * the customer display, and they keep dialog state in remember that lasts only while their branch
 * stays composed.
 */
package com.syterix.wipos

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.lan.ConnectToMainScreen
import com.syterix.wipos.lan.HubService
import com.syterix.wipos.lan.LanClient
import com.syterix.wipos.model.CloseCounterReport
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.model.Permission
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.SupabaseAuth.DeviceRole
import com.syterix.wipos.ui.customers.CustomersScreen
import com.syterix.wipos.ui.employees.EmployeeListScreen
import com.syterix.wipos.ui.employees.RoleListScreen
import com.syterix.wipos.ui.fnb.FnbRootScreen
import com.syterix.wipos.ui.inventory.AdditionalChargesScreen
import com.syterix.wipos.ui.inventory.GlobalModifiersScreen
import com.syterix.wipos.ui.inventory.InventoryScreen
import com.syterix.wipos.ui.kiosk.KioskRootScreen
import com.syterix.wipos.ui.others.AddOnsScreen
import com.syterix.wipos.ui.others.CustomizeScreen
import com.syterix.wipos.ui.others.HubDashboardScreen
import com.syterix.wipos.ui.others.OrderDisplayScreen
import com.syterix.wipos.ui.others.OthersScreen
import com.syterix.wipos.ui.packages.PackageListScreen
import com.syterix.wipos.ui.packages.PackageOptionsScreen
import com.syterix.wipos.ui.pos.CheckoutLinkStatus
import com.syterix.wipos.ui.pos.CloseCounterDialog
import com.syterix.wipos.ui.pos.OpenCounterDialog
import com.syterix.wipos.ui.pos.PaymentSuccessDialog
import com.syterix.wipos.ui.pos.PosScreen
import com.syterix.wipos.ui.pos.RefundSearchDialog
import com.syterix.wipos.ui.report.SalesReportScreen
import com.syterix.wipos.ui.report.TransactionsScreen
import com.syterix.wipos.ui.report.RefundDialog
import com.syterix.wipos.ui.report.RefundMethodDialog
import com.syterix.wipos.ui.restock.RestockScreen
import com.syterix.wipos.ui.service.ExpensesScreen
import com.syterix.wipos.ui.settings.ReceiptTemplateScreen
import com.syterix.wipos.ui.settings.SettingsScreen
import com.syterix.wipos.ui.subscription.SubscriptionScreen
import com.syterix.wipos.viewmodel.EmployeeAuth
import com.syterix.wipos.viewmodel.PosEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Bottom-padded body of MainActivity's content that draws the screen selected by
 * the current screen state.
 */
class MainScreenContent(
    private val currentScreen: MutableState<AppScreen>,
    private val activity: MainActivity,
    private val isPremium: Boolean,
    private val addOnsEntryScreen: MutableState<AppScreen>,
    private val posOnlyDevice: Boolean,
    private val selectedPackageId: MutableState<String?>,
    private val onNavigateToKioskAction: () -> Unit,
    private val onKioskLockedAction: () -> Unit,
    private val onNavigateToFnbAction: () -> Unit,
    private val onFnbLockedAction: () -> Unit,
    private val onCustomerLockedAction: () -> Unit,
    private val onOdsLockedAction: () -> Unit,
    private val licenseState: State<LicenseState?>,
    private val fnbEntryScreen: MutableState<AppScreen>,
    private val scope: CoroutineScope,
    private val lastAuth: MutableState<EmployeeAuth?>,
    private val employees: State<List<Employee>>,
    private val pendingTarget: MutableState<AppScreen?>,
    private val pendingModuleName: MutableState<String?>,
    private val pendingPermissions: MutableState<Set<Permission>?>,
    private val consoleLogs: SnapshotStateList<String>,
    private val consoleUpdateInfo: MutableState<UpdateInfo?>,
    private val consoleIsDone: MutableState<Boolean>,
    private val downloadProgress: MutableIntState,
    private val showUpdateConsole: MutableState<Boolean>,
    private val repository: WiPosRepository,
) {

    /**
     * Each call composes exactly one branch. The when reads currentScreen.value, so any callback
     * that writes that state recomposes this function and swaps the branch. The swap drops every
     * remember, LaunchedEffect, SideEffect and BackHandler of the old branch and starts those of
     * the new one.
     */
    @Composable
    operator fun invoke(bottomPadding: PaddingValues) {
        // Padding comes before fillMaxSize, so the Box fills only what is left after the caller's
        // bottom inset. Every screen below starts at the top-left of that area.
        Box(modifier = Modifier.padding(bottomPadding).fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // An AppScreen value with no branch here falls to the empty else at the end and
                // draws nothing, so writing such a value to currentScreen leaves a blank body.
                when (currentScreen.value) {

                    // ─── Hub-mode operator screens ───────────────────────────────
                    AppScreen.HUB_DASHBOARD -> {
                        // A BackHandler exists only while its branch is composed, so back goes to
                        // OTHERS only while this dashboard is showing. onBack below writes the
                        // same target, so both exits agree.
                        BackHandler { currentScreen.value = AppScreen.OTHERS }
                        // A missing business name or business id is shown as an empty string, and
                        // hubEnabled is false when there is no license. Logout calls
                        // licenseViewModel.logout at once, then starts SupabaseAuth.signOut in a
                        // coroutine on scope, so the callback returns before sign-out finishes.
                        HubDashboardScreen(
                            storeName          = licenseState.value?.businessName ?: "",
                            businessId         = SupabaseAuth.businessId ?: "",
                            deviceId           = activity.licenseViewModel.deviceId,
                            onBack             = { currentScreen.value = AppScreen.OTHERS },
                            onSwitchDeviceType = { activity.confirmSwitchDeviceType() },
                            onOpenOrderDisplay = { currentScreen.value = AppScreen.ORDER_DISPLAY },
                            onLogout           = { activity.licenseViewModel.logout(); scope.launch { SupabaseAuth.signOut(activity) } },
                            hubEnabled         = licenseState.value?.hubEnabled ?: false,
                        )
                    }

                    // This screen is reached from the hub dashboard and from OTHERS, through an
                    // ACCESS_POS check, but back and onBack both lead to HUB_DASHBOARD.
                    AppScreen.ORDER_DISPLAY -> {
                        BackHandler { currentScreen.value = AppScreen.HUB_DASHBOARD }
                        // The order view model is the activity's own instance, the same one
                        // CHECKOUT collects to count PREPARING orders, so both screens see one
                        // order list.
                        OrderDisplayScreen(
                            storeName  = licenseState.value?.businessName ?: "",
                            vm         = activity.odsOrderViewModel,
                            settingsVm = activity.settingsViewModel,
                            onBack     = { currentScreen.value = AppScreen.HUB_DASHBOARD },
                        )
                    }

                    // Expense data is loaded when this branch is entered, not when the app starts.
                    AppScreen.EXPENSES -> {
                        BackHandler { currentScreen.value = AppScreen.OTHERS }
                        // Because the key is Unit, ensureLoaded is called once each time this
                        // screen is entered, not on every recomposition.
                        LaunchedEffect(Unit) { activity.expenseViewModel.ensureLoaded() }
                        // Both flows are collected as state, so the screen redraws whenever the
                        // view model emits a new expense list or category list.
                        val expenses by activity.expenseViewModel.expenses.collectAsState()
                        val categories by activity.expenseViewModel.categories.collectAsState()
                        // New expenses go through SaveExpenseAction, which is built with the
                        // activity. Deletion calls the view model directly with the item the
                        // screen hands back.
                        ExpensesScreen(
                            expenses       = expenses,
                            categories     = categories,
                            onAdd          = SaveExpenseAction(activity),
                            onDelete       = { activity.expenseViewModel.deleteExpense(it) },
                            onBack         = { currentScreen.value = AppScreen.OTHERS },
                        )
                    }

                    // OTHERS is the menu that most sub-screens return to when back is pressed.
                    // This branch registers no BackHandler of its own, so this class does not
                    // intercept back here.
                    AppScreen.OTHERS -> {
                        // Only lastSyncTime from the sync info and adminPasscode from the settings
                        // are used on this screen.
                        val menuSyncInfo by activity.posViewModel.syncInfo.collectAsState()
                        val othersSettings by activity.settingsViewModel.settings.collectAsState()
                        // licenseState.value is read with !!, so a license must be loaded before
                        // OTHERS is shown. Each guarded item makes the same ten-argument
                        // requirePermission call and varies only the permission and the target;
                        // customers and the order display share ACCESS_POS. Customize,
                        // subscription and inventory switch screens without a check. Add-ons first
                        // records OTHERS as its entry screen, so its back returns here.
                        // serviceUnlocked needs both the license flag and isPremium. At login,
                        // tryPin's result is kept only when its employeeId equals the chosen one;
                        // any other outcome sets lastAuth to null.
                        OthersScreen(
                            licenseState   = licenseState.value!!,
                            deviceId       = activity.licenseViewModel.deviceId,
                            appVersion     = "3.1-dev",
                            lastSyncTime   = menuSyncInfo.lastSyncTime,
                            adminPasscode  = othersSettings.adminPasscode,
                            onLogout       = { lastAuth.value = null; activity.licenseViewModel.logout() },
                            onNavigateToSettings       = { requirePermission(Permission.ACCESS_SETTINGS, AppScreen.SETTINGS, activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions) },
                            onNavigateToEmployees      = { requirePermission(Permission.MANAGE_EMPLOYEES, AppScreen.EMPLOYEES, activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions) },
                            onNavigateToCustomers      = { requirePermission(Permission.ACCESS_POS, AppScreen.CUSTOMERS, activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions) },
                            onNavigateToOds            = { requirePermission(Permission.ACCESS_POS, AppScreen.ORDER_DISPLAY, activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions) },
                            onNavigateToCustomize      = { currentScreen.value = AppScreen.CUSTOMIZE },
                            onNavigateToExpenses       = { requirePermission(Permission.MANAGE_EXPENSES, AppScreen.EXPENSES, activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions) },
                            onNavigateToAddOns         = { addOnsEntryScreen.value = AppScreen.OTHERS; currentScreen.value = AppScreen.ADDONS },
                            onOpenSubscription         = { currentScreen.value = AppScreen.SUBSCRIPTION },
                            onNavigateToInventory      = { currentScreen.value = AppScreen.INVENTORY },
                            onNavigateToReports        = ReportsNavigation(activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions),
                            isSatellite    = SupabaseAuth.isSatellite(),
                            serviceUnlocked = licenseState.value!!.serviceEnabled && isPremium,
                            onNavigateToHubDashboard   = { requirePermission(Permission.ACCESS_SETTINGS, AppScreen.HUB_DASHBOARD, activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions) },
                            // The item runs a fresh check; installing a found update is the console's own step.
                            onInstallUpdate = CheckForUpdatesAction(consoleLogs, scope, consoleUpdateInfo, consoleIsDone, downloadProgress, showUpdateConsole),
                            onEmployeeLogin = { employeeId, pin ->
                                // The PIN must be that employee's own.
                                scope.launch { lastAuth.value = activity.employeeViewModel.tryPin(pin)?.takeIf { it.employee.employeeId == employeeId } }
                            },
                        )
                    }

                    // Transactions registers no BackHandler and gets no onBack, so leaving it is
                    // not handled inside this branch.
                    AppScreen.TRANSACTIONS -> {
                        val appSettings by activity.settingsViewModel.settings.collectAsState()
                        // A new PrintReceiptHandler is built with the activity on each
                        // recomposition. REPORTS uses the same handler type.
                        TransactionsScreen(
                            vm             = activity.reportViewModel,
                            settings       = appSettings,
                            onPrintReceipt = PrintReceiptHandler(activity),
                        )
                    }

                    // Back and onBack both lead to CHECKOUT rather than OTHERS.
                    AppScreen.REPORTS -> {
                        val appSettings by activity.settingsViewModel.settings.collectAsState()
                        BackHandler { currentScreen.value = AppScreen.CHECKOUT }
                        // The F&B and customer flags come from the license with !!. The other flag
                        // is read from settings, so it can change without a license refresh.
                        SalesReportScreen(
                            vm             = activity.reportViewModel,
                            settings       = appSettings,
                            myKasihEnabled = appSettings.myKasihEnabled,
                            fnbEnabled     = licenseState.value!!.fnbEnabled,
                            customerEnabled = licenseState.value!!.customerEnabled,
                            onBack         = { currentScreen.value = AppScreen.CHECKOUT },
                            onPrintReceipt = PrintReceiptHandler(activity),
                        )
                    }

                    AppScreen.CUSTOMERS -> {
                        // The add-on counts as unlocked only when the device is premium and the
                        // license enables customers; a null license gives false. Example:
                        // isPremium false with customerEnabled true still gives false.
                        val customerAddonUnlocked = if (isPremium) licenseState.value?.customerEnabled == true else false
                        // Keyed on the unlock flag, customers load when the screen opens unlocked,
                        // and again if the flag turns true while it is showing. A locked screen
                        // loads nothing.
                        LaunchedEffect(customerAddonUnlocked) { if (customerAddonUnlocked) activity.posViewModel.loadCustomers() }
                        // Each flow is collected only on the unlocked side of its if. A locked
                        // screen gets empty lists and an empty tag set without subscribing, and if
                        // the flag changes while the screen is shown, the set of collectAsState
                        // calls changes with it.
                        val allCustomers = if (customerAddonUnlocked) activity.posViewModel.allCustomers.collectAsState().value else emptyList()
                        val customerSearchResults = if (customerAddonUnlocked) activity.posViewModel.customerSearchResults.collectAsState().value else emptyList()
                        val customerHistory = if (customerAddonUnlocked) activity.posViewModel.customerHistory.collectAsState().value else emptyList()
                        val custAllTags = if (customerAddonUnlocked) activity.posViewModel.allCustomerTags.collectAsState().value else emptyList()
                        val custFocusedTagIds = if (customerAddonUnlocked) activity.posViewModel.editCustomerTagIds.collectAsState().value else emptySet()
                        // Most callbacks are method references on posViewModel, the same instance
                        // CHECKOUT uses, so customers added or edited here show up in checkout
                        // search. onBeginEdit wraps that view model in BeginEditCustomerReference.
                        CustomersScreen(
                            addonUnlocked  = licenseState.value?.customerEnabled ?: false,
                            isPremium      = isPremium,
                            businessId     = SupabaseAuth.businessId ?: "",
                            onBack         = { currentScreen.value = AppScreen.CHECKOUT },
                            onAddonTapped  = onCustomerLockedAction,
                            customers      = allCustomers,
                            searchResults  = customerSearchResults,
                            onSearch       = activity.posViewModel::searchCustomers,
                            onSaveCustomer = activity.posViewModel::updateCustomer,
                            onAddCustomer  = activity.posViewModel::addCustomer,
                            onOpenCustomer = activity.posViewModel::loadCustomerHistory,
                            allTags        = custAllTags,
                            focusedTagIds  = custFocusedTagIds,
                            onToggleTag    = activity.posViewModel::setTagForCustomer,
                            history        = customerHistory,
                            onDeleteCustomer = activity.posViewModel::deleteCustomer,
                            onBeginEdit    = BeginEditCustomerReference(activity.posViewModel),
                        )
                    }

                    // INVENTORY is opened from OTHERS without a check, but its sub-screens for
                    // additional charges, restock and packages each need ACCESS_INVENTORY through
                    // requirePermission. Global modifiers switch directly.
                    AppScreen.INVENTORY -> {
                        BackHandler { currentScreen.value = AppScreen.OTHERS }
                        // fnbEnabled and freeProductLimit come from the license with !!. The limit
                        // is passed together with isPremium, and posOnlyDevice is passed through,
                        // so restock and packages get the same flag.
                        InventoryScreen(
                            vm = activity.inventoryViewModel,
                            onBack = { currentScreen.value = AppScreen.OTHERS },
                            fnbEnabled = licenseState.value!!.fnbEnabled,
                            isPremium = isPremium,
                            freeProductLimit = licenseState.value!!.freeProductLimit,
                            onNavigateToGlobalModifiers = { currentScreen.value = AppScreen.GLOBAL_MODIFIERS },
                            onNavigateToAdditionalCharges = { requirePermission(Permission.ACCESS_INVENTORY, AppScreen.ADDITIONAL_CHARGES, activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions) },
                            onNavigateToRestock = { requirePermission(Permission.ACCESS_INVENTORY, AppScreen.RESTOCK, activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions) },
                            onNavigateToPackages = { requirePermission(Permission.ACCESS_INVENTORY, AppScreen.PACKAGES, activity, licenseState, currentScreen, employees, lastAuth, pendingTarget, pendingModuleName, pendingPermissions) },
                            posOnlyDevice = posOnlyDevice
                        )
                    }

                    // Global modifiers, additional charges, restock and packages all return to
                    // INVENTORY on back, matching their onBack lambdas.
                    AppScreen.GLOBAL_MODIFIERS -> {
                        BackHandler { currentScreen.value = AppScreen.INVENTORY }
                        // Products come from inventoryViewModel's displayedProducts, the list the
                        // inventory screen itself shows, so the products offered here follow that
                        // screen's current list.
                        val gmProducts by activity.inventoryViewModel.displayedProducts.collectAsState()
                        val gmCategories by activity.inventoryViewModel.allCategories.collectAsState()
                        // The modifier groups are the full list from the view model; the screen
                        // picks one group and the products or categories to apply it to.
                        val gmGroups by activity.inventoryViewModel.allModifierGroups.collectAsState()
                        // onApply hands the group to the view model and returns to INVENTORY
                        // straight away, without waiting on a result.
                        GlobalModifiersScreen(
                            products = gmProducts,
                            categories = gmCategories,
                            modifierGroups = gmGroups,
                            onApply = ApplyGlobalModifierGroupAction(activity, currentScreen),
                            onBack = { currentScreen.value = AppScreen.INVENTORY }
                        )
                    }

                    // Additional charges are managed entirely through inventoryViewModel. This
                    // branch only collects four flows and wires method references.
                    AppScreen.ADDITIONAL_CHARGES -> {
                        BackHandler { currentScreen.value = AppScreen.INVENTORY }
                        val acProducts by activity.inventoryViewModel.displayedProducts.collectAsState()
                        val acCategories by activity.inventoryViewModel.allCategories.collectAsState()
                        val acChargeGroups by activity.inventoryViewModel.allAdditionalChargeGroups.collectAsState()
                        // The linked-products flow is collected next to the groups and handed to
                        // the screen as linkedProducts.
                        val acLinkedProducts by activity.inventoryViewModel.linkedChargeGroupProducts.collectAsState()
                        // All seven group and charge callbacks are method references on
                        // inventoryViewModel, so they act on the same data that is collected
                        // above. Applying a group to products calls
                        // applyGlobalAdditionalChargeGroup.
                        AdditionalChargesScreen(
                            chargeGroups = acChargeGroups,
                            products = acProducts,
                            categories = acCategories,
                            linkedProducts = acLinkedProducts,
                            onAddGroup = activity.inventoryViewModel::addAdditionalChargeGroup,
                            onUpdateGroup = activity.inventoryViewModel::updateAdditionalChargeGroup,
                            onDeleteGroup = activity.inventoryViewModel::deleteAdditionalChargeGroup,
                            onAddCharge = activity.inventoryViewModel::addAdditionalCharge,
                            onUpdateCharge = activity.inventoryViewModel::updateAdditionalCharge,
                            onDeleteCharge = activity.inventoryViewModel::deleteAdditionalCharge,
                            onApplyToProducts = activity.inventoryViewModel::applyGlobalAdditionalChargeGroup,
                            onBack = { currentScreen.value = AppScreen.INVENTORY }
                        )
                    }

                    AppScreen.RESTOCK -> {
                        BackHandler { currentScreen.value = AppScreen.INVENTORY }
                        // The restock view model is passed whole, so loading and saving stay
                        // inside it. This branch wires only the exit and the posOnlyDevice flag.
                        RestockScreen(
                            vm = activity.restockViewModel,
                            onBack = { currentScreen.value = AppScreen.INVENTORY },
                            posOnlyDevice = posOnlyDevice
                        )
                    }

                    // SETTINGS is reached from OTHERS through the ACCESS_SETTINGS check, and its
                    // back returns there.
                    AppScreen.SETTINGS -> {
                        BackHandler { currentScreen.value = AppScreen.OTHERS }
                        // The category list is passed to the settings screen as fnbCategories.
                        val fnbCategories by activity.inventoryViewModel.allCategories.collectAsState()
                        // While no employees exist yet (first-time setup), allow access.
                        val canManageEmployees = if (employees.value.isEmpty()) true else (lastAuth.value?.has(Permission.MANAGE_EMPLOYEES) ?: false)
                        // Employees, roles, receipt templates and connect-to-main are opened from
                        // here by writing currentScreen directly. The only gate in this branch is
                        // canManageEmployees, which is handed to the screen. Example: with three
                        // employees and lastAuth null the flag is false, and with no employees it
                        // is true whatever lastAuth holds.
                        SettingsScreen(
                            vm                     = activity.settingsViewModel,
                            licenseState           = licenseState.value!!,
                            deviceId               = activity.licenseViewModel.deviceId,
                            onFullSync             = { activity.posViewModel.manualSync() },
                            onBack                 = { currentScreen.value = AppScreen.OTHERS },
                            onNavigateToReceiptTemplates = { currentScreen.value = AppScreen.RECEIPT_TEMPLATES },
                            onNavigateToEmployees  = { currentScreen.value = AppScreen.EMPLOYEES },
                            onNavigateToRoles      = { currentScreen.value = AppScreen.ROLES },
                            onNavigateToConnectToMain = { currentScreen.value = AppScreen.CONNECT_TO_MAIN },
                            canManageEmployees     = canManageEmployees,
                            fnbCategories          = fnbCategories,
                            onNavigateToSubscription = { currentScreen.value = AppScreen.SUBSCRIPTION },
                            // The same sign-out as Others, with its unsynced-data prompt.
                            onLogout               = { lastAuth.value = null; activity.licenseViewModel.logout() },
                        )
                    }

                    // Connect-to-main opens from settings and returns to them on back.
                    AppScreen.CONNECT_TO_MAIN -> {
                        BackHandler { currentScreen.value = AppScreen.SETTINGS }
                        // After pairing, the screen goes straight to CHECKOUT instead of back to
                        // settings.
                        ConnectToMainScreen(
                            deviceId = activity.licenseViewModel.deviceId,
                            onBack = { currentScreen.value = AppScreen.SETTINGS },
                            onPaired = { currentScreen.value = AppScreen.CHECKOUT },
                        )
                    }

                    AppScreen.EMPLOYEES -> {
                        BackHandler { currentScreen.value = AppScreen.SETTINGS }
                        val roleList by activity.employeeViewModel.roles.collectAsState()
                        val employeeList by activity.employeeViewModel.employees.collectAsState()
                        // Saving goes through SaveEmployee, built with the activity. The current
                        // role list is passed with the employee list, so the editor offers the
                        // roles the view model holds now.
                        EmployeeListScreen(
                            employees  = employeeList,
                            roles      = roleList,
                            onSave     = SaveEmployee(activity),
                            onDelete   = { activity.employeeViewModel.deleteEmployee(it) },
                            onBack     = { currentScreen.value = AppScreen.SETTINGS },
                        )
                    }

                    AppScreen.ROLES -> {
                        BackHandler { currentScreen.value = AppScreen.SETTINGS }
                        val roleList by activity.employeeViewModel.roles.collectAsState()
                        // saveRole receives the id, name and permissions exactly as the screen
                        // hands them over.
                        RoleListScreen(
                            roles      = roleList,
                            onSave     = { id, name, permissions -> activity.employeeViewModel.saveRole(id, name, permissions) },
                            onDelete   = { activity.employeeViewModel.deleteRole(it) },
                            onBack     = { currentScreen.value = AppScreen.SETTINGS },
                        )
                    }

                    // ─── Package Catalogue ─────────────────────────────────────────
                    AppScreen.PACKAGES -> {
                        // Reached from INVENTORY through the ACCESS_INVENTORY check.
                        BackHandler { currentScreen.value = AppScreen.INVENTORY }
                        val packageList by activity.packageViewModel.allPackages.collectAsState()
                        // onManageOptions stores the id before switching screen, so PACKAGE_OPTIONS
                        // reads the new id on its first composition. A satellite only views packages.
                        PackageListScreen(
                            packages         = packageList,
                            onSave           = SavePackage(activity),
                            onDelete         = DeletePackage(activity),
                            onManageOptions  = SelectPackage(selectedPackageId, currentScreen),
                            onBack           = { currentScreen.value = AppScreen.INVENTORY },
                            editingLocked    = posOnlyDevice,
                        )
                    }

                    // ─── Package Options (drill-down) ──────────────────────────────
                    AppScreen.PACKAGE_OPTIONS -> {
                        // Back returns to the list without clearing selectedPackageId; the next
                        // onManageOptions overwrites it.
                        BackHandler { currentScreen.value = AppScreen.PACKAGES }
                        val packageList by activity.packageViewModel.allPackages.collectAsState()
                        // The products offered for options are the inventory view model's
                        // displayedProducts, the same list the inventory screens use.
                        val activeProducts by activity.inventoryViewModel.displayedProducts.collectAsState()
                        // The package is looked up by id in the live list on every recomposition,
                        // so changes to its options appear at once. If no package has that id, pwo
                        // is null.
                        val pwo = packageList.firstOrNull { it.pkg.packageId == selectedPackageId.value }
                        if (pwo != null) {
                            // SaveOption is built with the matched package, so saved options
                            // belong to it. Deleting needs only the activity.
                            PackageOptionsScreen(
                                packageName    = pwo.pkg.name,
                                options        = pwo.options,
                                products       = activeProducts,
                                onSaveOption   = SaveOption(activity, pwo),
                                onDeleteOption = DeleteOptionAction(activity),
                                onBack         = { currentScreen.value = AppScreen.PACKAGES },
                            )
                        } else {
                            // Package no longer exists — fall back to the list.
                            currentScreen.value = AppScreen.PACKAGES
                        }
                    }

                    AppScreen.RECEIPT_TEMPLATES -> {
                        BackHandler { currentScreen.value = AppScreen.SETTINGS }
                        // With no license loaded, fnbEnabled is false here, where most other
                        // branches read the license with !!.
                        ReceiptTemplateScreen(
                            viewModel = activity.settingsViewModel,
                            fnbEnabled = licenseState.value?.fnbEnabled ?: false,
                            onNavigateBack = { currentScreen.value = AppScreen.SETTINGS }
                        )
                    }

                    AppScreen.SUBSCRIPTION -> {
                        BackHandler { currentScreen.value = AppScreen.OTHERS }
                        // The license state is passed as it stands and may be null. Refresh calls
                        // licenseViewModel.refreshLicense, and any new value arrives through
                        // licenseState and recomposes this branch.
                        SubscriptionScreen(
                            businessId   = SupabaseAuth.businessId ?: "",
                            licenseState = licenseState.value,
                            onRefresh    = { activity.licenseViewModel.refreshLicense() },
                            onBack       = { currentScreen.value = AppScreen.OTHERS },
                        )
                    }

                    AppScreen.ADDONS -> {
                        // Back returns to addOnsEntryScreen, which OTHERS and CHECKOUT each set to
                        // themselves before opening add-ons, so the user lands where they came
                        // from.
                        BackHandler { currentScreen.value = addOnsEntryScreen.value }
                        // Kiosk and F&B are passed as enabled only when the license allows them
                        // and the device is not pos-only. Example: a licensed kiosk on a pos-only
                        // device gives false. The other flags and the seat count come straight
                        // from the license with !!, and the card actions are the lambdas passed to
                        // this class.
                        AddOnsScreen(
                            businessId       = SupabaseAuth.businessId ?: "",
                            isPremium        = isPremium,
                            onBack           = { currentScreen.value = addOnsEntryScreen.value },
                            kioskEnabled     = licenseState.value!!.kioskEnabled && !posOnlyDevice,
                            onKioskCard      = onNavigateToKioskAction,
                            onKioskLocked    = onKioskLockedAction,
                            fnbEnabled       = licenseState.value!!.fnbEnabled && !posOnlyDevice,
                            onFnbCard        = onNavigateToFnbAction,
                            onFnbLocked      = onFnbLockedAction,
                            customerEnabled  = licenseState.value!!.customerEnabled,
                            onCustomerCard   = onCustomerLockedAction,
                            odsEnabled       = licenseState.value!!.odsEnabled,
                            onOdsCard        = onOdsLockedAction,
                            serviceEnabled   = licenseState.value!!.serviceEnabled,
                            hubEnabled       = licenseState.value!!.hubEnabled,
                            seatCount        = licenseState.value!!.hubSeats,
                            posOnlyDevice    = posOnlyDevice,
                        )
                    }

                    AppScreen.CUSTOMIZE -> {
                        // The State object is kept, not only its value, so SaveColorModeAction can
                        // read the settings that are current when save runs. The delegated value
                        // feeds the screen's starting colour and theme.
                        val settingsState = activity.settingsViewModel.settings.collectAsState()
                        val settings by settingsState
                        BackHandler { currentScreen.value = AppScreen.OTHERS }
                        CustomizeScreen(
                            currentAccentColor = settings.accentColor,
                            currentThemeMode   = settings.themeMode,
                            onSave             = SaveColorModeAction(activity, settingsState),
                            onNavigateBack     = { currentScreen.value = AppScreen.OTHERS },
                        )
                    }

                    // The sale screen collects the cart and many view-model flows and keeps local
                    // state for the success, close-counter, unsaved-payment and refund dialogs. It
                    // runs effects that push the tax rate, the cashier and the display state, then
                    // draws PosScreen followed by any dialog whose state holds a value. All of
                    // this remember state is dropped when the branch leaves composition, so an
                    // open dialog does not survive a trip to another screen.
                    AppScreen.CHECKOUT -> {
                        // uiState carries the cart, totals, customer, lock and variant-picker
                        // fields that PosScreen reads one by one.
                        val uiState               by activity.posViewModel.uiState.collectAsState()
                        val products              by activity.posViewModel.products.collectAsState()
                        val heldBills             by activity.posViewModel.heldBillsUi.collectAsState()
                        // The State object is kept for CounterOpener, so it reads the settings
                        // current when the open-counter dialog is confirmed.
                        val settingsState         = activity.settingsViewModel.settings.collectAsState()
                        val settings              by settingsState
                        // The payment config may be null; PosScreen then gets an empty key and
                        // sandbox false.
                        val hitPayConfigCheckout by activity.settingsViewModel.hitPayConfig.collectAsState()
                        val syncInfo               by activity.posViewModel.syncInfo.collectAsState()
                        val clearSearchTick        by activity.posViewModel.clearSearchTick.collectAsState()
                        // The customer search results are the same flow that CUSTOMERS collects,
                        // because both screens use posViewModel.
                        val customerSearchResults   by activity.posViewModel.customerSearchResults.collectAsState()
                        val chargeGroupsForItem    by activity.posViewModel.chargeGroupsForItem.collectAsState()
                        val checkoutDiscountRules  by activity.posViewModel.discountRules.collectAsState()
                        val custTagIds             by activity.posViewModel.customerTagIds.collectAsState()
                        val tagNameById            by activity.posViewModel.tagNameById.collectAsState()
                        // Tags are collected unconditionally here. CUSTOMERS collects them only
                        // when its add-on is unlocked.
                        val allTags                by activity.posViewModel.allCustomerTags.collectAsState()
                        // Local state to hold the checkout success for displaying the success dialog
                        val checkoutSuccess = remember { mutableStateOf<PosEvent.CheckoutSuccess?>(null) }
                        // Local state to hold the close counter report
                        val closeReport = remember { mutableStateOf<CloseCounterReport?>(null) }
                        // Holds a payment that was captured but whose invoice could not be saved.
                        val unsavedPayment = remember { mutableStateOf<PosEvent.PaymentCaptureUnsaved?>(null) }
                        // Refund-from-checkout flow: find an invoice + method, then confirm.
                        val showRefundSearch = remember { mutableStateOf(false) }
                        // Holds the refund search text. onRefundClick clears it, and each edit
                        // stores the raw text while the search gets a trimmed copy.
                        val refundSearchQuery = remember { mutableStateOf("") }
                        // The invoice picked for refund. The search dialog's onSelect sets it, and
                        // dismissing the refund dialog clears it.
                        val refundTarget = remember { mutableStateOf<SalesMaster?>(null) }
                        // Passed to RefundConfirmHandler; while it holds a value, the refund
                        // method dialog is shown.
                        val pendingRefund = remember { mutableStateOf<PendingCheckoutRefund?>(null) }
                        // Passed to RefundMethodConfirmHandler; while it holds a value, the refund
                        // success dialog is shown, and dismissing that dialog clears it.
                        val refundReceipt = remember { mutableStateOf<ReceiptSnapshot?>(null) }
                        // Search results and expanded invoice items live in reportViewModel, so
                        // the reports screens and this refund flow share them.
                        val refundSearchResults by activity.reportViewModel.refundSearchResults.collectAsState()
                        // A map from invoice id to that invoice's loaded items; the refund dialog
                        // below looks up its invoice here.
                        val refundExpanded by activity.reportViewModel.expandedItems.collectAsState()

                        // Sync tax rate from settings and sync cashier name
                        LaunchedEffect(settings.taxPercent) {
                            // Keyed on settings.taxPercent, so the view model gets the rate on
                            // entry and again whenever it changes, not on every recomposition.
                            activity.posViewModel.setTaxPercent(settings.taxPercent)
                        }
                        // The effect is keyed on both the cashier name and the employee list, so
                        // it reruns when employees load. The default cashier is set only when
                        // there are no employees, or when some employee's name matches
                        // cashierName ignoring case ("front desk" matches "Front Desk"). Otherwise
                        // the previous default is left unchanged.
                        LaunchedEffect(settings.cashierName, employees.value) {
                            // The list is read inside the effect. Because employees.value is also
                            // a key, a new list restarts the effect and the check runs again.
                            val list = employees.value
                            // Example: with employees Ann and Bob, a cashierName of "bob" matches
                            // and is set. With "Carl" nothing matches and nothing is set.
                            if (list.isEmpty() || list.any {
                                    it.name.equals(
                                        settings.cashierName,
                                        ignoreCase = true
                                    )
                                }) {
                                // The name passed is the settings value as typed, not the spelling
                                // stored on the matching employee.
                                activity.posViewModel.setCashierName(settings.cashierName)
                            }
                        }


                        // Sync cart UI state to the customer display
                        androidx.compose.runtime.LaunchedEffect(
                            uiState,
                            settings.customerDisplayMessage, settings.customerDisplayIdleTimeoutSecs,
                            licenseState.value?.businessName
                        ) {
                            // Any change in uiState, the two display settings or the business name
                            // restarts this effect, so the customer display follows every cart
                            // change. A null business name is sent as an empty string.
                            DualDisplayManager.updateState(
                                uiState = uiState,
                                idleMessage = settings.customerDisplayMessage, idleTimeoutSecs = settings.customerDisplayIdleTimeoutSecs,
                                businessName = licenseState.value?.businessName ?: ""
                            )
                        }

                        // The dialog shows whenever settings report the counter closed and goes
                        // away once they report it open.
                        if (!settings.counterIsOpen) {
                            OpenCounterDialog(
                                onConfirm    = CounterOpener(activity, repository, settingsState),
                                onDismiss    = { currentScreen.value = AppScreen.CHECKOUT },
                            )
                        }

                        // The collector lives as long as the CHECKOUT branch is composed. Leaving
                        // checkout cancels it, and returning starts a new one. It fills the
                        // success and unsaved-payment dialogs, shows messages, auto-prints and
                        // kicks the drawer.
                        LaunchedEffect(Unit) { collectPosEvents(activity, checkoutSuccess, unsavedPayment) }

                        // Packages for the sale screen come from posViewModel, not from the
                        // packageViewModel used by the package catalogue.
                        val packages by activity.posViewModel.packages.collectAsState()
                        val odsActiveOrders by activity.odsOrderViewModel.orders.collectAsState()
                        // Count of preparing ODS orders, only on a non-satellite device with ODS licensed.
                        val odsLicensed = licenseState.value?.odsEnabled == true && !SupabaseAuth.isSatellite()
                        // Example: three orders, two PREPARING and one with another status, give 2
                        // when ODS is licensed on a non-satellite device and 0 otherwise.
                        val odsActiveCount = if (odsLicensed) odsActiveOrders.count { it.status == "PREPARING" } else 0

                        // Link status chip for the checkout strip.
                        val lanLinkState by LanClient.state.collectAsState()
                        // LanClient and HubService expose their state on the type itself, so the
                        // chip follows the device's single link whichever screen started it.
                        val hubState by HubService.state.collectAsState()
                        // True only on a satellite whose LAN client is in any state other than
                        // Connected, including Connecting and Reconnecting. Main and standalone
                        // devices always give false.
                        val mainLinkDown = SupabaseAuth.isSatellite() && lanLinkState !is LanClient.State.Connected
                        // The chip depends on the role SupabaseAuth reports: a main device shows
                        // hub status, a satellite shows its link to the main, and a standalone
                        // device gets no chip.
                        val checkoutLinkStatus: CheckoutLinkStatus? = when (SupabaseAuth.deviceRole) {
                            DeviceRole.MAIN -> {
                                // Example: a running hub with 3 terminals gives "Hub: 3 connected"
                                // in the good tone. Before the hub runs, the label shows it
                                // starting, in the busy tone.
                                CheckoutLinkStatus(
                                    label = if (hubState.running) "Hub: ${hubState.terminals.size} connected" else "Hub: starting…",
                                    tone = if (hubState.running) CheckoutLinkStatus.Tone.GOOD else CheckoutLinkStatus.Tone.BUSY,
                                )
                            }
                            DeviceRole.SATELLITE -> {
                                // Connecting and Reconnecting are both shown as reconnecting;
                                // every other state falls to disconnected with the bad tone.
                                val (label, tone) = when (lanLinkState) {
                                    is LanClient.State.Connected -> "Main: connected" to CheckoutLinkStatus.Tone.GOOD
                                    LanClient.State.Connecting, is LanClient.State.Reconnecting -> "Main: reconnecting…" to CheckoutLinkStatus.Tone.BUSY
                                    else -> "Main: disconnected" to CheckoutLinkStatus.Tone.BAD
                                }
                                // Only the satellite chip gets a click action, which asks the
                                // activity to confirm a switch of device type.
                                CheckoutLinkStatus(label, tone) { activity.confirmSwitchDeviceType() }
                            }
                            DeviceRole.STANDALONE -> null
                        }

                        // State goes to PosScreen as plain values and every action as a callback.
                        // Of these, only onOpenAddOns changes the screen, after recording CHECKOUT
                        // as the add-ons entry. Price override follows the employee-management
                        // rule: allowed with no employees, otherwise only when lastAuth has
                        // OVERRIDE_PRICE. The customer add-on is locked if either the license flag
                        // is off or the device is not premium. Closing the counter hands
                        // closeReport a setter, so the report dialog opens when the view model
                        // calls back. A grid change saves a copy of the settings with only
                        // posGridView changed.
                        PosScreen(
                            products              = products,
                            packages              = packages,
                            onAddToCart           = activity.posViewModel::addToCart,
                            onUpdateCartItem      = UpdateCartItemAction(activity),
                            onRemoveItemDiscount  = RemoveLineDiscountRef(activity.posViewModel),
                            onRemovePackageGroup  = RemovePackageGroup(activity.posViewModel),
                            onUpdatePackageQty    = UpdatePackageGroupQty(activity.posViewModel),
                            onAddManualItem       = AddManualItemRef(activity.posViewModel),
                            onAddPackageOptionToCart = AddPackageOptionToCart(activity.posViewModel),
                            onAddWeighedToCart    = AddToCartByProductAction(activity),
                            onRemoveFromCart      = activity.posViewModel::removeFromCart,
                            onQuantityChanged     = activity.posViewModel::updateQuantity,
                            cartItems             = uiState.cartItems,
                            subtotal              = uiState.subtotal,
                            discountAmount        = uiState.discountAmount,
                            discountDescription   = uiState.discountDesc,
                            taxPercent            = uiState.taxPercent,
                            taxAmount             = uiState.taxAmount,
                            total                 = uiState.total,
                            myKasihEnabled        = settings.myKasihEnabled,
                            hitPayApiKey          = hitPayConfigCheckout?.apiKey ?: "",
                            hitPaySandbox         = hitPayConfigCheckout?.sandbox ?: false,
                            billRemark            = uiState.billRemark,
                            onSetBillRemark       = activity.posViewModel::setBillRemark,
                            customerName          = uiState.customerName,
                            customerPhone         = uiState.customerPhone,
                            customerSearchResults = customerSearchResults,
                            onSearchCustomers     = activity.posViewModel::searchCustomers,
                            onSelectCustomer      = activity.posViewModel::selectCustomer,
                            onQuickAddCustomer    = activity.posViewModel::quickAddCustomer,
                            onClearCustomer       = activity.posViewModel::clearCustomer,
                            customerAddonLocked   = !licenseState.value!!.customerEnabled || !isPremium,      // true when Customer Database add-on is LOCKED
                            onCustomerAddonLocked = onCustomerLockedAction,
                            serviceAddonEnabled   = licenseState.value!!.serviceEnabled && isPremium,
                            employees             = employees.value,
                            selectedEmployeeId    = uiState.primaryEmployeeId,
                            onSelectEmployee      = activity.posViewModel::assignStaffToBill,
                            onSetItemEmployee     = activity.posViewModel::assignStaffToLine,
                            discountRules         = checkoutDiscountRules,
                            customerTagIds        = custTagIds,
                            tagNameById           = tagNameById,
                            onApplyDiscountRule   = activity.posViewModel::applyDiscountRule,
                            allTags               = allTags,
                            onAddWithPrice        = { product, price -> activity.posViewModel.addToCartWithPrice(product, price) },
                            onLoadItemCharges     = activity.posViewModel::loadAdditionalChargesForProduct,
                            onAddItemWithCharges  = { product, variant, modifiers, charges, quantity, unitPrice, note, employeeId, takeaway ->
                                activity.posViewModel.addItemWithCharges(product, variant, modifiers, charges, quantity, unitPrice, note, employeeId, takeaway)
                            },
                            onVoidItem            = activity.posViewModel::removeFromCart,
                            chargeGroupsForItem   = chargeGroupsForItem,
                            onToggleCharge        = activity.posViewModel::toggleCharge,
                            onDismissCharges      = activity.posViewModel::clearAdditionalChargesForItem,
                            adminPasscode         = settings.adminPasscode,
                            allowPriceOverride    = if (employees.value.isEmpty()) true else (lastAuth.value?.has(Permission.OVERRIDE_PRICE) ?: false),
                            heldBills             = heldBills,
                            onHold                = { name, note -> activity.posViewModel.holdBill(name, note) },
                            onApplyManualDiscount = { amount, reason -> activity.posViewModel.applyBillDiscount(amount, reason) },
                            onResume              = { bill -> activity.posViewModel.recallBill(bill.invoiceId) },
                            onDeleteHeldBill      = activity.posViewModel::voidHeldBill,
                            onClearCart           = activity.posViewModel::clearCart,
                            onCloseCounter        = { activity.posViewModel.closeCounter { closeReport.value = it } },
                            onPayOut              = RecordCashMovementAction(activity, repository),
                            onOpenDrawer          = OpenDrawerAction(activity),
                            onCheckout            = activity.posViewModel::checkout,
                            onRefundClick         = {
                                refundSearchQuery.value = ""
                                activity.reportViewModel.searchForRefund("")
                                showRefundSearch.value = true
                            },
                            onReprint             = { ReceiptPrintLauncher(activity, it).invoke() },
                            checkoutLocked        = uiState.checkoutLocked,
                            mainLinkDown          = mainLinkDown,
                            onUnlockCheckout      = activity.posViewModel::unlockCheckout,
                            posGridView           = settings.posGridView,
                            onGridViewChange      = { grid -> activity.settingsViewModel.saveSettings(settings.copy(posGridView = grid)) },
                            syncInfo              = syncInfo,
                            onSyncNow             = activity.posViewModel::manualSync,
                            linkStatus            = checkoutLinkStatus,
                            fnbEnabled            = licenseState.value!!.fnbEnabled,
                            onOpenAddOns          = { addOnsEntryScreen.value = AppScreen.CHECKOUT; currentScreen.value = AppScreen.ADDONS },
                            pendingVariantProduct = uiState.pendingVariantProduct,
                            pendingVariantList    = uiState.pendingVariantList,
                            onSelectVariant       = activity.posViewModel::addVariantToCart,
                            onDismissVariant      = activity.posViewModel::dismissVariantPicker,
                            isPremium             = isPremium,
                            premiumFeatures       = isPremium,
                            clearSearchTick       = clearSearchTick,
                            activeOrdersCount     = odsActiveCount,
                            activeOrders          = odsActiveOrders.filter { it.status == "PREPARING" },
                            onMarkOrderReady      = activity.odsOrderViewModel::markReady,
                        )
                        // ── Refund from checkout ───────────────────────────────────────────
                        if (showRefundSearch.value) {
                            // Opening the flow clears the query and runs an empty search first, so
                            // the dialog opens with the results for an empty query. Selecting an
                            // invoice requests its items, records it as refundTarget and closes
                            // the search, in that order.
                            RefundSearchDialog(
                                query          = refundSearchQuery.value,
                                onQueryChange  = { q -> refundSearchQuery.value = q; activity.reportViewModel.searchForRefund(q.trim()) },
                                results        = refundSearchResults,
                                onSelect       = { inv -> activity.reportViewModel.loadItemsForInvoice(inv.invoiceId); refundTarget.value = inv; showRefundSearch.value = false },
                                onDismiss      = { showRefundSearch.value = false },
                            )
                        }
                        // The refund dialog waits until refundExpanded holds an entry for this
                        // invoiceId, which onSelect requests through loadItemsForInvoice. Until
                        // then nothing is drawn and refundTarget stays set.
                        val rt = refundTarget.value
                        if (rt != null) {
                            // Items are found by this invoice's id in the map, so an entry loaded
                            // for another invoice never opens this dialog.
                            val rItems = refundExpanded[rt.invoiceId]
                            if (rItems != null) {
                                // RefundConfirmHandler gets the items, the target and the
                                // pendingRefund and refundTarget states, which drive the next step
                                // of the flow.
                                RefundDialog(
                                    invoiceNumber = rt.invoiceNumber,
                                    items         = rItems,
                                    onDismiss     = { refundTarget.value = null },
                                    onConfirm     = RefundConfirmHandler(rItems, rt, pendingRefund, refundTarget),
                                )
                            }
                        }
                        // The confirm handler refunds, then (postRefundPrint) loads the refund's
                        // receipt into refundReceipt for the success dialog, auto-prints it and
                        // opens the drawer for cash, as a sale does.
                        pendingRefund.value?.let { p ->
                            RefundMethodDialog(
                                amount = p.amount,
                                onConfirm = RefundMethodConfirmHandler(activity, p, refundReceipt, pendingRefund),
                                onDismiss = { pendingRefund.value = null },
                            )
                        }
                        // The refund success dialog reuses the sale dialog with change fixed at
                        // 0.0 and prints the refund receipt through ReceiptPrintLauncher.
                        refundReceipt.value?.let { r ->
                            PaymentSuccessDialog(
                                invoiceNumber       = r.invoiceNumber,
                                changeGiven         = 0.0,
                                receiptToken        = r.receiptToken,
                                title               = "Refund Successful",
                                onPrint             = ReceiptPrintLauncher(activity, r),
                                onDismiss           = { refundReceipt.value = null },
                            )
                        }
                        // ── Close Counter daily report dialog ──────────────────────────────────
                        closeReport.value?.let { report ->
                            CloseCounterDialog(
                                report = report,
                                onPrintAndClose = { closingCash -> CloseCounterSaveAction(activity, report, repository).invoke(closingCash) },
                                onClose = { closingCash -> CloseCounterSaveOnlyAction(activity, report, repository).invoke(closingCash) },
                                onDismiss = CloseCounterDismissAction(closeReport),
                            )
                        }
                        // ── Checkout success dialog ───────────────────────────────────────────
                        checkoutSuccess.value?.let { success ->
                            val odsMarkedReady = remember(success) { mutableStateOf(false) }
                            // odsMarkedReady is remembered per success value, so each new sale
                            // starts unmarked. onMarkOrderReady is null when the sale has no order
                            // id; otherwise it marks that order ready and sets the flag so the
                            // dialog shows it as ready.
                            PaymentSuccessDialog(
                                invoiceNumber = success.invoiceNumber,
                                changeGiven   = success.changeGiven,
                                receiptToken  = success.receipt.receiptToken,
                                odsOrderNo    = success.odsOrderNo,
                                odsReady      = odsMarkedReady.value,
                                onMarkOrderReady = success.odsOrderId?.let { id -> { activity.odsOrderViewModel.markReady(id); odsMarkedReady.value = true } },
                                onPrint       = ReceiptPrintLauncher(activity, success.receipt),
                                // The sale's success ends here, so the customer display drops its
                                // overlay and shows the next cart.
                                onDismiss     = { checkoutSuccess.value = null; ClearCustomerDisplaySuccess() },
                            )
                        }
                        // ── Payment captured but invoice save failed — recoverable ─────────
                        unsavedPayment.value?.let { up ->
                            AlertDialog(
                                onDismissRequest = {},
                                title = { Text("Payment captured — receipt not saved") },
                                text = {
                                    Text(
                                        "Payment was taken for ${"%.2f".format(up.amount)} but the receipt could not be saved" +
                                            (up.paymentUuid?.let { " (reference ${it.take(8).uppercase()})" } ?: "") +
                                            ". Retry to save it.",
                                    )
                                },
                                confirmButton = {
                                    TextButton(onClick = { activity.posViewModel.retryUnsavedCapture(activity, up) }) {
                                        // Retry hands the view model both the activity and the
                                        // unsaved capture. With an empty onDismissRequest, an
                                        // outside tap does not close the dialog; it stays until
                                        // Dismiss or until unsavedPayment is cleared. Example: an
                                        // amount of 12.5 shows as 12.50, and the reference shows
                                        // the first eight characters of the payment id in upper
                                        // case.
                                        Text("Retry save")
                                    }
                                },
                                dismissButton = {
                                    TextButton(onClick = { unsavedPayment.value = null }) { Text("Dismiss") }
                                },
                            )
                        }
                    }

                    // The kiosk runs a session from entry to exit: it opens on entry, mirrors its
                    // state to the customer display after every recomposition, and closes on exit
                    // through CloseKioskSessionAction.
                    AppScreen.KIOSK -> {

                        // The State object is kept so the close action and the receipt printer
                        // read the settings current when they run.
                        val kioskSettingsState = activity.settingsViewModel.settings.collectAsState()
                        val kioskSettings by kioskSettingsState
                        val kioskHitPay   by activity.settingsViewModel.hitPayConfig.collectAsState()
                        // The kiosk's own uiState supplies the phase and cart that are sent to the
                        // customer display.
                        val kioskUi       by activity.kioskViewModel.uiState.collectAsState()
                        // Open a new session when kiosk launches
                        val kioskSessionId = remember { mutableStateOf(0L) }
                        // 0L in both values means the session has not been opened yet. The exit
                        // closes only when the id is above zero, so an exit before
                        // openKioskSession has returned finds 0 and skips the close.
                        val kioskOpenedAt  = remember { mutableStateOf(0L) }
                        // This runs once each time the KIOSK branch enters composition, so every
                        // entry opens a new session under the kiosk's name.
                        LaunchedEffect(Unit) {
                            // The start time is stored before the suspending open call, so the
                            // opened-at value is already set while the repository works.
                            val now = System.currentTimeMillis()
                            kioskOpenedAt.value = now
                            // A blank kiosk name is replaced with "Kiosk", so the session name is
                            // never blank. The id returned by the repository replaces the 0L start
                            // value. The name is read from the settings as they stand when the
                            // effect runs.
                            kioskSessionId.value = repository.openKioskSession(now, kioskSettings.kioskName.ifBlank { "Kiosk" })
                        }
                        // Sync kiosk mode to dual display
                        SideEffect {
                            // SideEffect runs after every successful recomposition of this branch,
                            // so the customer display follows the kiosk's screen and cart.
                            DualDisplayManager.setModeFromKiosk(
                                phase        = kioskUi.screen,
                                takeawayMode = false,
                                tableNumber  = null,
                                cartItems    = kioskUi.cartItems,
                                idleMessage  = kioskSettings.customerDisplayMessage,
                            )
                        }
                        // Built on each recomposition from the State objects, not their values, so
                        // a call reads the session id and open time at the moment of exit.
                        val closeKioskSession = CloseKioskSessionAction(activity, kioskSessionId, kioskOpenedAt, kioskSettingsState, repository, currentScreen)
                        // Lock and unlock go through actions built on the activity. A successful
                        // kiosk checkout is printed by KioskReceiptPrintAction with the live
                        // settings state.
                        KioskRootScreen(
                            viewModel         = activity.kioskViewModel,
                            settings          = kioskSettings,
                            hitPayConfig      = kioskHitPay,
                            // The session closes in the activity's scope and the screen returns to
                            // OTHERS at once; the customer display goes back to idle.
                            onExit            = { closeKioskSession(); DualDisplayManager.clearPresentation() },
                            onLockTask        = EnterKioskLockAction(activity),
                            onUnlockTask      = ExitKioskLockAction(activity),
                            onCheckoutSuccess = KioskReceiptPrintAction(activity, kioskSettingsState),
                        )
                    }

                    // ─── F&B Restaurant POS Mode ───────────────────────────────────────────
                    AppScreen.FNB -> {
                        // Both back and onExit return to fnbEntryScreen, which is set by whoever
                        // opened F&B.
                        BackHandler { currentScreen.value = fnbEntryScreen.value }
                        // The State object is kept for CheckoutResultHandler, so it reads the
                        // settings current when a checkout completes.
                        val fnbSettingsState = activity.settingsViewModel.settings.collectAsState()
                        val fnbSettings   by fnbSettingsState
                        val fnbHitPay     by activity.settingsViewModel.hitPayConfig.collectAsState()
                        // The current order with its items is what the customer display shows, and
                        // any change to it restarts the effect below.
                        val fnbCurrentOrder by activity.fnbViewModel.currentOrderWithItems.collectAsState()
                        // Sync open F&B orders to the customer display
                        androidx.compose.runtime.LaunchedEffect(
                            fnbCurrentOrder,
                            fnbSettings.taxPercent, fnbSettings.customerDisplayMessage, fnbSettings.customerDisplayIdleTimeoutSecs,
                            licenseState.value?.businessName
                        ) {
                            // The tax rate and display settings are sent on every restart, and the
                            // other flag is fixed to false in F&B mode. A null business name is
                            // sent as an empty string.
                            DualDisplayManager.updateFnbOrderState(
                                orderWithItems      = fnbCurrentOrder,
                                taxPercent          = fnbSettings.taxPercent,
                                myKasihEnabled      = false,
                                idleMessage         = fnbSettings.customerDisplayMessage,
                                idleTimeoutSecs     = fnbSettings.customerDisplayIdleTimeoutSecs,
                                businessName        = licenseState.value?.businessName ?: "",
                            )
                        }
                        // onExit goes through FnbReturnAction, which is given both the entry state
                        // and currentScreen, while back writes fnbEntryScreen directly.
                        // onDismissSuccess takes ClearCustomerDisplaySuccess, the same name
                        // CHECKOUT uses when its success dialog closes.
                        FnbRootScreen(
                            viewModel         = activity.fnbViewModel,
                            settings          = fnbSettings,
                            hitPayConfig      = fnbHitPay,
                            onExit            = FnbReturnAction(fnbEntryScreen, currentScreen),
                            onCheckoutSuccess = CheckoutResultHandler(activity, fnbSettingsState),
                            onDismissSuccess  = ClearCustomerDisplaySuccess,
                        )
                    }

                    else -> {}
                }
            }
    }
}
