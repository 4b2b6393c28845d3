/*
 * Holds the bodies of the General, Display, Security, Staff, Barcode and Kiosk tabs, plus the
 * shared field composables. Each tab reads fields from the draft and passes draft.copy(...) to
 * onChange; nothing is stored here. Text goes through TextSetting. IntSetting, DecimalSetting and
 * the barcode setters parse the input and drop anything they cannot read, so numeric draft fields
 * only ever get numbers. Staff and Barcode show PremiumLocked and stop early without Premium.
 * Display also lists photo files through CustomerDisplayPhotoHelper and reports picks and deletes
 * through callbacks.
 */
package com.syterix.wipos.ui.settings

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.syterix.wipos.hitpay.HitPayService
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.ScaleBarcodePreset
import com.syterix.wipos.ui.components.ChoiceItemList
import com.syterix.wipos.util.CustomerDisplayPhotoHelper

/** Business details, tax and payment defaults; the HitPay link is shown, not edited, here. */
@Composable
internal fun GeneralTab(draft: AppSettings, onChange: (AppSettings) -> Unit, hitPayConfig: HitPayService.Config?) {
    // Text fields store exactly what is typed, with no trimming or checks.
    TextSetting("Store Name", draft.storeName) { onChange(draft.copy(storeName = it)) }
    TextSetting("Address", draft.storeAddress, singleLine = false) { onChange(draft.copy(storeAddress = it)) }
    TextSetting("Phone", draft.storePhone) { onChange(draft.copy(storePhone = it)) }
    TextSetting("Registration No.", draft.storeRegNo) { onChange(draft.copy(storeRegNo = it)) }
    // Uses DecimalSetting so that part-typed numbers such as "6." stay visible while the draft
    // holds 6.0.
    DecimalSetting("Tax (%)", draft.taxPercent) { onChange(draft.copy(taxPercent = it)) }
    TextSetting("Receipt Footer", draft.receiptFooter, singleLine = false) { onChange(draft.copy(receiptFooter = it)) }
    TextSetting("Close-counter report e-mail", draft.reportEmail) { onChange(draft.copy(reportEmail = it)) }
    LabeledField("Language") {
        // Any code other than "ms" is labelled English.
        ChoiceItemList(listOf("en", "ms"), draft.language, { onChange(draft.copy(language = it)) }, { if (it == "ms") "Bahasa Melayu" else "English" })
    }
    SwitchRow("MyKasih payments", draft.myKasihEnabled, { onChange(draft.copy(myKasihEnabled = it)) })
    SwitchRow("Open the cash drawer on cash sales", draft.autoOpenDrawerOnCash, { onChange(draft.copy(autoOpenDrawerOnCash = it)) })
    Text(
        when {
            // The blank-key check comes first, so a sandbox config with no key still reads "not
            // set up".
            hitPayConfig == null || hitPayConfig.apiKey.isBlank() -> "HitPay QR: not set up for this business"
            hitPayConfig.sandbox -> "HitPay QR: connected (sandbox)"
            else -> "HitPay QR: connected"
        },
        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** The customer-facing display: its switch, idle message and up to five slideshow photos. */
@Composable
internal fun DisplayTab(
    draft: AppSettings,
    onChange: (AppSettings) -> Unit,
    photoVersion: Int,
    photoError: String?,
    onPickPhoto: (Int, Uri) -> Unit,
    onDeletePhoto: (Int) -> Unit,
    onClearError: () -> Unit,
) {
    val context = LocalContext.current
    SwitchRow("Customer Display", draft.customerDisplayEnabled, { onChange(draft.copy(customerDisplayEnabled = it)) })
    TextSetting("Idle Message", draft.customerDisplayMessage) { onChange(draft.copy(customerDisplayMessage = it)) }
    IntSetting("Idle timeout (seconds)", draft.customerDisplayIdleTimeoutSecs) { onChange(draft.copy(customerDisplayIdleTimeoutSecs = it)) }
    // Re-read whenever the view model reports a saved or deleted photo.
    val photos = remember(photoVersion) { CustomerDisplayPhotoHelper.listPhotos(context) }
    // -1 means no slot is chosen; it is set just before the picker opens, and the result is used
    // only when a slot is set.
    var pickSlot by remember { mutableIntStateOf(-1) }
    // GetContent returns null when the user cancels, and then nothing happens.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null && pickSlot >= 0) onPickPhoto(pickSlot, uri)
    }
    LabeledField("Idle Photos (max 2 MB each)") {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Slots run from 0 to MAX_PHOTOS - 1, and a file belongs to a slot only by its exact
            // name, e.g. slot 2 matches "photo_2".
            repeat(CustomerDisplayPhotoHelper.MAX_PHOTOS) { slot ->
                val file = photos.firstOrNull { it.name == "photo_$slot" }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The slot is stored before the launch so the result callback knows which slot
                    // to fill. Tapping a filled slot picks a replacement the same way.
                    Card(onClick = { pickSlot = slot; picker.launch("image/*") }, modifier = Modifier.size(72.dp)) {
                        // The description counts from 1, so slot 0 reads "Photo 1".
                        if (file != null) AsyncImage(model = file, contentDescription = "Photo ${slot + 1}", modifier = Modifier.size(72.dp))
                        else Text("+", modifier = Modifier.align(Alignment.CenterHorizontally))
                    }
                    // Remove appears only under filled slots.
                    if (file != null) TextButton(onClick = { onDeletePhoto(slot) }) { Text("Remove") }
                }
            }
        }
    }
    // The dialog depends on photoError alone, so it stays open until the caller passes null after
    // onClearError.
    if (photoError != null) {
        AlertDialog(
            onDismissRequest = onClearError,
            text = { Text(photoError) },
            confirmButton = { TextButton(onClick = onClearError) { Text("OK") } },
        )
    }
}

/** The admin passcode (four digits) that guards the subscription, staff screens and kiosk exit. */
@Composable
internal fun SecurityTab(draft: AppSettings, onChange: (AppSettings) -> Unit) {
    val setPasscode: (String) -> Unit = { onChange(draft.copy(adminPasscode = it)) }
    // Input is taken only when it has at most four characters, all digits. "12a" and "12345" are
    // ignored and the field keeps its old value. Clearing the field passes "", which removes the
    // passcode. Lengths one to three are stored as typed.
    OutlinedTextField(
        value = draft.adminPasscode,
        onValueChange = { v -> if (v.length <= 4 && v.all { it.isDigit() }) setPasscode(v) },
        label = { Text("Admin Passcode (4 digits)") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.fillMaxWidth(),
    )
    // The Remove button appears only while a passcode is set.
    if (draft.adminPasscode.isNotEmpty()) {
        OutlinedButton(onClick = PasscodeClearAction(setPasscode)) { Text("Remove Passcode") }
    }
}

/** Default cashier and the way to employees and roles (premium, behind the admin passcode). */
@Composable
internal fun StaffTab(
    draft: AppSettings,
    onChange: (AppSettings) -> Unit,
    onNavigateToEmployees: () -> Unit,
    onNavigateToRoles: () -> Unit,
    canManageEmployees: Boolean,
    isPremium: Boolean,
    onNavigateToSubscription: () -> Unit,
) {
    // PremiumLocked returns Unit, so this return shows the lock and nothing below it.
    if (!isPremium) return PremiumLocked("Staff accounts and roles", onNavigateToSubscription)
    // The dialog flag is passed to both navigation actions below, which can raise the alert.
    val showAlert = remember { mutableStateOf(false) }
    TextSetting("Default Cashier Name", draft.cashierName, onValueChange = StaffTabNameChange(onChange, draft))
    // Both buttons are disabled when the current role cannot manage employees, and a note explains
    // why.
    OutlinedButton(StaffTabEmployeesNavigation(onNavigateToEmployees, draft, showAlert), Modifier.fillMaxWidth(), enabled = canManageEmployees) { Text("Employees") }
    OutlinedButton(StaffTabRolesNavigation(onNavigateToRoles, draft, showAlert), Modifier.fillMaxWidth(), enabled = canManageEmployees) { Text("Roles & Permissions") }
    if (!canManageEmployees) Text("Your role cannot manage employees.", style = MaterialTheme.typography.bodySmall)
    if (showAlert.value) {
        AlertDialog(
            onDismissRequest = StaffTabAdminAlertDismiss(showAlert),
            title = { Text("Admin passcode required") },
            text = { Text("Set an admin passcode in the Security tab before managing employees.") },
            confirmButton = { TextButton(onClick = StaffTabAdminAlertDismiss(showAlert)) { Text("OK") } },
        )
    }
}

/** Weighing-scale barcodes: a preset fills every field; editing a field makes it Custom. */
@Composable
internal fun BarcodeTab(draft: AppSettings, onChange: (AppSettings) -> Unit, isPremium: Boolean, onNavigateToSubscription: () -> Unit) {
    // Without Premium only the lock shows, the same as in StaffTab.
    if (!isPremium) return PremiumLocked("Scale barcodes", onNavigateToSubscription)
    SwitchRow("Read weighing-scale barcodes", draft.scaleBarcodeEnabled, { onChange(draft.copy(scaleBarcodeEnabled = it)) })
    LabeledField("Format") {
        // The stored preset id is mapped back to a preset for the selection, and choosing a preset
        // passes its applyTo(draft) result to onChange.
        ChoiceItemList(ScaleBarcodePreset.entries, ScaleBarcodePreset.fromId(draft.scaleBarcodePreset), { onChange(it.applyTo(draft)) }, { it.label })
    }
    // The prefixes stay one string as typed; splitting on commas is not done here.
    TextSetting("Prefixes (comma-separated)", draft.scaleBarcodePrefix, onValueChange = BarcodeTabStringSetter(onChange, draft))
    // Each number field shows the draft value as text, and the setter ignores input it cannot
    // parse. Deleting the last digit of "1" gives "", which is ignored, so the field shows "1"
    // again.
    TextSetting("Item code start", draft.scaleItemCodeStart.toString(), onValueChange = BarcodeTabItemCodeStartSetter(onChange, draft))
    TextSetting("Item code length", draft.scaleItemCodeLength.toString(), onValueChange = BarcodeTabItemCodeLengthSetter(onChange, draft))
    TextSetting("Value start", draft.scaleValueStart.toString(), onValueChange = BarcodeTabValueStartSetter(onChange, draft))
    TextSetting("Value length", draft.scaleValueLength.toString(), onValueChange = BarcodeTabValueLengthSetter(onChange, draft))
    LabeledField("Value") {
        // The value type choice goes through BarcodeTabValueTypeSetter, so it also switches the
        // preset to CUSTOM.
        ChoiceItemList(listOf("PRICE", "WEIGHT"), draft.scaleValueType, BarcodeTabValueTypeSetter(onChange, draft), BarcodeTabLabelMapper)
    }
    TextSetting("Decimal places", draft.scaleValueDecimals.toString(), onValueChange = BarcodeTabDecimalPlacesSetter(onChange, draft))
}

/** Self-ordering kiosk: its name and mode, payments, printing and screen lock. */
@Composable
internal fun KioskTab(draft: AppSettings, onChange: (AppSettings) -> Unit) {
    TextSetting("Kiosk Name", draft.kioskName) { onChange(draft.copy(kioskName = it)) }
    LabeledField("Mode") {
        // Any mode other than SCAN is labelled "Browse menu".
        ChoiceItemList(listOf("BROWSE", "SCAN"), draft.kioskMode, { onChange(draft.copy(kioskMode = it)) }, { if (it == "SCAN") "Scan items" else "Browse menu" })
    }
    // Like every IntSetting, non-numeric input leaves the timeout unchanged.
    IntSetting("Idle reset (seconds)", draft.kioskIdleTimeoutSecs) { onChange(draft.copy(kioskIdleTimeoutSecs = it)) }
    // Each group gets the same draft and onChange and builds its own copies.
    LabeledField("Payment Methods") { KioskPaymentMethodsContent(draft, onChange) }
    LabeledField("Printing") { KioskReceiptOptionsContent(draft, onChange) }
    LabeledField("Lock Mode") { KioskLockContent(draft, onChange) }
}

@Composable
private fun PremiumLocked(what: String, onNavigateToSubscription: () -> Unit) {
    Text("$what are available on Premium.")
    Button(onClick = onNavigateToSubscription) { Text("View plans") }
}

/**
 * The field shows exactly the value passed in, so a caller that drops an edit also leaves the old
 * text on screen.
 */
@Composable
internal fun TextSetting(label: String, value: String, singleLine: Boolean = true, onValueChange: (String) -> Unit) {
    OutlinedTextField(value, onValueChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = singleLine)
}

/**
 * Empty, non-numeric or out-of-range text is ignored, so the field falls back to the old number,
 * while "-5" parses and passes through.
 */
@Composable
internal fun IntSetting(label: String, value: Int, onValue: (Int) -> Unit) =
    TextSetting(label, value.toString()) { it.toIntOrNull()?.let(onValue) }

/** A decimal field that keeps what is typed ("6.") while the draft holds its number. */
@Composable
private fun DecimalSetting(label: String, value: Double, onValue: (Double) -> Unit) {
    // Initial text drops a trailing ".0": 6.0 shows as "6" and 6.5 as "6.5". remember has no key,
    // so later values arrive only through the effect below.
    var text by remember { mutableStateOf(value.toString().removeSuffix(".0")) }
    // The text is reset only when it does not already parse to the new value, so "6." (6.0)
    // survives while the draft holds 6.0, and an outside change such as a cloud pull replaces it.
    LaunchedEffect(value) { if (text.toDoubleOrNull() != value) text = value.toString().removeSuffix(".0") }
    // Every keystroke is kept in text, but only parsable text reaches onValue. "" or "." stays on
    // screen while the draft keeps its previous number, because the effect's key has not changed.
    OutlinedTextField(
        text, { t -> text = t; t.toDoubleOrNull()?.let(onValue) }, Modifier.fillMaxWidth(), label = { Text(label) },
        singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}
