/*
 * Shows the F&B settings as controls that each pass a changed copy of the draft to onChange, never
 * editing the draft itself. Each kitchen printer in draft.fnbKitchenPrinters gets a card. Edits to
 * one printer go through update, which puts the edited copy back into the list by id; Remove and
 * Add replace the whole list. The connection type decides which address fields show, and one
 * test-print message sits under all the cards.
 */
package com.syterix.wipos.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.KitchenPrinter
import com.syterix.wipos.ui.components.ChoiceItemList
import com.syterix.wipos.viewmodel.TestPrintState

/**
 * F&B: the start view and the kitchen printers. Each kitchen printer gets all items, or only those
 * of the categories ticked for it.
 */
@Composable
internal fun FnbSettingsTab(
    draft: AppSettings,
    onChange: (AppSettings) -> Unit,
    onTestKitchenPrint: (KitchenPrinter) -> Unit,
    testPrintState: TestPrintState,
    fnbCategories: List<String>,
) {
    SwitchRow("Open F&B tables on start", draft.fnbDefaultView, { onChange(draft.copy(fnbDefaultView = it)) })
    val printers = draft.fnbKitchenPrinters
    // Matches by id, not by equality, so an edited copy replaces its original and the list order
    // stays the same; if no id matches, the list comes back unchanged.
    val update: (KitchenPrinter) -> Unit = { p -> onChange(draft.copy(fnbKitchenPrinters = printers.map { if (it.id == p.id) p else it })) }
    printers.forEach { printer ->
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                TextSetting("Printer Name", printer.name) { update(printer.copy(name = it)) }
                ChoiceItemList(listOf("NETWORK", "BLUETOOTH"), printer.type, KitchenPrinterConnectionUpdate(update, printer), KitchenPrinterConnectionLabel)
                // The address text is kept when the type changes; only its label switches between
                // Bluetooth and IP.
                TextSetting(if (printer.type == "BLUETOOTH") "Bluetooth address" else "IP Address", printer.address) { update(printer.copy(address = it)) }
                // Any type other than BLUETOOTH counts as network and gets a port field.
                if (printer.type != "BLUETOOTH") IntSetting("Port", printer.port) { update(printer.copy(port = it)) }
                ChoiceItemList(listOf("ALL", "CATEGORY"), printer.printMode, KitchenPrinterItemsUpdate(update, printer), KitchenPrinterItemsLabel)
                // The toggle only reports on when cat is absent, so adding never duplicates a
                // category, and off only when it is present.
                if (printer.printMode == "CATEGORY") fnbCategories.forEach { cat ->
                    Row(Modifier.toggleable(cat in printer.categories, role = Role.Checkbox) { on ->
                        update(printer.copy(categories = if (on) printer.categories + cat else printer.categories - cat))
                    }, verticalAlignment = Alignment.CenterVertically) {
                        // onCheckedChange is null so taps reach only the row's toggleable, which
                        // leaves one click target and no double toggle.
                        Checkbox(cat in printer.categories, null)
                        Text(cat)
                    }
                }
                Row {
                    // Disabled while any test is Loading, so a second print cannot start until the
                    // first one reports.
                    TextButton(onClick = { onTestKitchenPrint(printer) }, enabled = testPrintState !is TestPrintState.Loading) { Text("Test") }
                    // Removes the first entry equal to this printer.
                    TextButton(onClick = { onChange(draft.copy(fnbKitchenPrinters = printers - printer)) }) { Text("Remove") }
                }
            }
        }
    }
    TestPrintMessage(testPrintState)
    // The name counts the existing cards. With two printers the new one is "Kitchen 3"; after
    // removing one of three, adding gives "Kitchen 3" again.
    OutlinedButton(
        onClick = { onChange(draft.copy(fnbKitchenPrinters = printers + KitchenPrinter(name = "Kitchen ${printers.size + 1}"))) },
        modifier = Modifier.fillMaxWidth(),
    ) { Text("Add Kitchen Printer") }
}
