package com.syterix.wipos.viewmodel

import android.app.Application
import android.net.Uri
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.hitpay.HitPayService
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.KitchenPrinter
import com.syterix.wipos.model.mergeJsonObjects
import com.syterix.wipos.model.toBarcodeSettingsJson
import com.syterix.wipos.model.toFnbKitchenPrintersJson
import com.syterix.wipos.model.toPosSettingsJson
import com.syterix.wipos.ods.OdsOrders
import com.syterix.wipos.printer.PrinterService
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.supabase.SupabaseSync
import com.syterix.wipos.supabase.pullBusinessSettings
import com.syterix.wipos.supabase.pushBarcodeSettings
import com.syterix.wipos.supabase.pushBusinessInfo
import com.syterix.wipos.supabase.pushFnbKitchenPrinters
import com.syterix.wipos.supabase.pushPosSettings
import com.syterix.wipos.util.CustomerDisplayPhotoHelper
import com.syterix.wipos.util.ProductImageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = SettingsRepository(application)

    /**
     * The upstream stays active for 5 s after the last subscriber leaves. The value is
     * AppSettings() until the first emission arrives.
     */
    val settings: StateFlow<AppSettings> = repo.settingsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AppSettings())

    /** Whether the app opens on the F&B screen (AppSettings.fnbDefaultView). */
    val prefDefaultView: Flow<Boolean> = repo.settingsFlow.map { it.fnbDefaultView }

    // Mirrors the ODS (order display) settings into OdsOrders' config.
    init {
        viewModelScope.launch {
            // This collects the repository flow directly rather than settings, so OdsOrders keeps
            // updating while no UI is subscribed. It runs for the ViewModel's lifetime.
            repo.settingsFlow.collect { st ->
                OdsOrders.config = OdsOrders.Config(
                    sourcePos = st.odsSourcePos, sourceFnb = st.odsSourceFnb, sourceKiosk = st.odsSourceKiosk,
                    announceLang = st.odsAnnounceLang, announceRepeat = st.odsAnnounceRepeat,
                    chimeEnabled = st.odsChimeEnabled, boardTitle = st.odsBoardTitle,
                    readyAutoClear = st.odsReadyAutoClear, readyAutoClearMins = st.odsReadyAutoClearMins,
                )
            }
        }
    }

    // ── HitPay ─────────────────────────────────────────────────────────────
    private val _hitPayConfig = MutableStateFlow<HitPayService.Config?>(null)

    /** HitPay config as last fetched by [loadHitPayConfig]. */
    val hitPayConfig: StateFlow<HitPayService.Config?> = _hitPayConfig.asStateFlow()

    fun loadHitPayConfig() {
        // Each call replaces the previous value, including with null if fetchConfig returns null.
        viewModelScope.launch { _hitPayConfig.value = HitPayService.fetchConfig() }
    }

    /** [save], under the name the screens call. */
    fun saveSettings(settings: AppSettings) = save(settings)

    // Saves locally (marking the settings dirty), then pushes the changes to
    // Supabase. Once every push succeeds the dirty flag is cleared and the
    // local copy is brought up to the merged cloud values.
    fun save(settings: AppSettings): Job =
        viewModelScope.launch {
            // Only the section(s) that actually changed get pushed. We diff
            // against the settings saved before this call and merge changed
            // sections into the cloud JSON, preserving keys this version
            // didn't touch.
            val old = repo.getSettings()

            // Must run after old is read above. Otherwise old would equal settings and no field or
            // section would count as changed. Marking dirty before any network call means a failed
            // push still leaves the flag set.
            repo.save(settings)
            repo.setSettingsDirty(true)

            // May be null. Each field then falls back to the form value, and each JSON merge
            // starts from an empty object or array.
            val cloud = SupabaseSync.pullBusinessSettings()

            // Use the form value only if the user edited it from what was
            // saved before; otherwise keep the cloud's own value.
            val name = if (settings.storeName != old.storeName) settings.storeName else cloud?.name ?: settings.storeName
            // For example, if only the phone was edited, the name, address and reg no sent are the
            // cloud's, and only the phone comes from the form.
            val address = if (settings.storeAddress != old.storeAddress) settings.storeAddress else cloud?.address ?: settings.storeAddress
            val phone = if (settings.storePhone != old.storePhone) settings.storePhone else cloud?.phone ?: settings.storePhone
            val regNo = if (settings.storeRegNo != old.storeRegNo) settings.storeRegNo else cloud?.regNo ?: settings.storeRegNo

            val infoOk = SupabaseSync.pushBusinessInfo(name, address, phone, regNo)

            val posChanged = settings.toPosSettingsJson(old)
            // Keys from the cloud JSON that are absent from the changed set pass through
            // unchanged. With no cloud copy, the pushed object holds only the changed keys.
            val newPos = mergeJsonObjects(cloud?.posSettingsJson ?: "{}", posChanged)
            val posOk = SupabaseSync.pushPosSettings(newPos)

            val barcodeChanged = settings.toBarcodeSettingsJson(old)
            val newBarcode = mergeJsonObjects(cloud?.barcodeSettingsJson ?: "{}", barcodeChanged)
            val barcodeOk = SupabaseSync.pushBarcodeSettings(newBarcode)

            // Overwrite the cloud kitchen printer array only when the user
            // actually changed it; otherwise the local copy takes the cloud's.
            val fnbChanged = settings.fnbKitchenPrinters != old.fnbKitchenPrinters
            // This is list equality, so reordering the printers also counts as a change and
            // triggers a push.
            val fnbOk = if (fnbChanged)
                pushFnbKitchenPrinters(settings.toFnbKitchenPrintersJson())
            else true

            // Any failed push leaves the dirty flag set and the local copy as saved by the form.
            // None of the cloud values are applied.
            if (!infoOk || !posOk || !barcodeOk || !fnbOk) return@launch

            // Clear the dirty flag and bring the local copy up to the merged
            // cloud values.
            repo.setSettingsDirty(false)
            repo.applyCloudBusinessInfo(name, address, phone, regNo)
            repo.applyCloudPosSettings(newPos)
            repo.applyCloudBarcodeSettings(newBarcode)
            // When the printers changed, the local copy already holds the array just pushed.
            // Otherwise it takes the cloud array; when nothing was pulled it keeps its own.
            if (!fnbChanged && cloud != null) repo.applyCloudFnbKitchenPrinters(cloud.fnbKitchenPrintersJson)
        }

    // ── Customer-facing screen photos ──────────────────────────────────────
    // Bumped after every successful save and every delete.
    private val _customerDisplayPhotoVersion = MutableStateFlow(0)
    val customerDisplayPhotoVersion: StateFlow<Int> = _customerDisplayPhotoVersion.asStateFlow()

    private val _customerDisplayPhotoError = MutableStateFlow<String?>(null)
    val customerDisplayPhotoError: StateFlow<String?> = _customerDisplayPhotoError.asStateFlow()

    fun saveCustomerDisplayPhoto(context: Context, slot: Int, uri: Uri) {
        // This read happens on the calling thread, before any coroutine starts. A failed read sets
        // the error and never bumps the version.
        val bytes = ProductImageHelper.readUriBytes(context, uri)
        if (bytes == null) {
            _customerDisplayPhotoError.value = "Could not read the selected photo."
            return
        }
        viewModelScope.launch {
            val ok = withContext(Dispatchers.IO) {
                CustomerDisplayPhotoHelper.savePhoto(getApplication(), slot, bytes)
            }
            // A false result from savePhoto is always reported as the size message.
            if (ok) _customerDisplayPhotoVersion.update { it + 1 }
            else _customerDisplayPhotoError.value = "Photo is too large — max 2 MB."
        }
    }

    /** [saveCustomerDisplayPhoto] / [deleteCustomerDisplayPhoto] under the settings tab's names. */
    fun setCustomerDisplayPhoto(context: Context, slot: Int, uri: Uri) = saveCustomerDisplayPhoto(context, slot, uri)
    fun removeCustomerDisplayPhoto(slot: Int) = deleteCustomerDisplayPhoto(slot)

    fun deleteCustomerDisplayPhoto(slot: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { CustomerDisplayPhotoHelper.deletePhoto(getApplication(), slot) }
            // The version is bumped whatever the delete did, so observers reload the slot either
            // way.
            _customerDisplayPhotoVersion.update { it + 1 }
        }
    }

    fun clearCustomerDisplayPhotoError() { _customerDisplayPhotoError.value = null }

    // ── Test print ─────────────────────────────────────────────────────────
    // Sends a test print using the given settings.

    private val _testPrintState = MutableStateFlow<TestPrintState>(TestPrintState.Idle)
    val testPrintState: StateFlow<TestPrintState> = _testPrintState.asStateFlow()

    fun testPrint(settings: AppSettings) {
        // All three test actions share this one state, so a running test of any kind blocks the
        // others.
        if (_testPrintState.value is TestPrintState.Loading) return
        viewModelScope.launch {
            _testPrintState.value = TestPrintState.Loading
            val result = PrinterService.testPrint(getApplication(), settings)
            _testPrintState.value = when (result) {
                is PrinterService.PrintResult.Success ->
                    TestPrintState.Done(true, "Test print sent successfully!")
                is PrinterService.PrintResult.Failure ->
                    TestPrintState.Done(false, result.message)
            }
        }
    }

    /** Sends a sample kitchen chit to the given printer, with its station set
     *  to ALL, using the current settings otherwise. */
    fun testKitchenPrint(printer: KitchenPrinter) {
        if (_testPrintState.value is TestPrintState.Loading) return
        viewModelScope.launch {
            _testPrintState.value = TestPrintState.Loading
            val sample = listOf(
                FnbOrderItem(
                    orderId = 0, productBarcode = "TEST", productNameSnapshot = "Test Item",
                    qty = 2.0, unitPrice = 0.0, lineTotal = 0.0, modifierNamesSnapshot = "No ice",
                    note = "Special request",
                )
            )
            // Until the first emission this is the default AppSettings(). Replacing the whole list
            // leaves this printer as the only kitchen printer in the settings passed.
            val testSettings = settings.value.copy(
                fnbKitchenPrinters = listOf(printer.copy(printMode = "ALL"))
            )
            val result = PrinterService.printKitchenChit(
                getApplication(), testSettings, tableName = "T1 (Test)", items = sample,
            )
            _testPrintState.value = when (result) {
                is PrinterService.PrintResult.Success ->
                    TestPrintState.Done(true, "Kitchen chit sent!")
                is PrinterService.PrintResult.Failure ->
                    TestPrintState.Done(false, result.message)
            }
        }
    }

    /** Sends a bare "open the drawer" command — no receipt. */
    fun testDrawerKick(settings: AppSettings) {
        if (_testPrintState.value is TestPrintState.Loading) return
        viewModelScope.launch {
            _testPrintState.value = TestPrintState.Loading
            val result = PrinterService.openDrawer(getApplication(), settings)
            _testPrintState.value = when (result) {
                is PrinterService.PrintResult.Success ->
                    TestPrintState.Done(true, "Cash drawer kick sent!")
                is PrinterService.PrintResult.Failure ->
                    TestPrintState.Done(false, result.message)
            }
        }
    }

    fun resetTestPrintState() { _testPrintState.value = TestPrintState.Idle }
}
