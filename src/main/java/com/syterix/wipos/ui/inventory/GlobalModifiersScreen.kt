/*
 * Builds a screen where the user picks one modifier group and a set of products, then hands the
 * group id and the product list to the caller's onApply callback. The selected group, target mode,
 * category and barcode set live in remembered state on this screen. ProductTargetPicker reads that
 * state and writes changes back through its lambdas. From those four inputs the target list is
 * recomputed with resolveTargets, and that list drives the Apply button's label and its enabled
 * state. Nothing is saved here; persisting the link is left to onApply.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import com.syterix.wipos.ui.components.MinimalHeader

@Composable
fun GlobalModifiersScreen(
    products: List<Product>,
    categories: List<String>,
    modifierGroups: List<ModifierGroupWithModifiers>,
    onApply: (groupId: Long, targets: List<Product>) -> Unit,
    onBack: () -> Unit,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    modifier: Modifier = Modifier,
) {
    // Null means no group has been chosen yet, and canApply stays false until a row or radio
    // button sets it.
    var selectedGroupId by remember { mutableStateOf<Long?>(null) }
    // The target picker opens in TargetMode.ALL.
    var targetMode by remember { mutableStateOf(TargetMode.ALL) }
    // Starts on the first category, or an empty string when categories is empty. The remember has
    // no key, so a categories list that arrives or changes later does not reset this choice.
    var selectedCategory by remember { mutableStateOf(categories.firstOrNull().orEmpty()) }
    // Products are identified by barcode string. The toggle lambda below removes a code that is
    // already present and adds it otherwise, so tapping the same product twice leaves the set as
    // it was.
    var selectedBarcodes by remember { mutableStateOf<Set<String>>(emptySet()) }

    // The keys make resolveTargets run again only when the product list, mode, category or barcode
    // set changes. Other recompositions reuse the cached list.
    val targets = remember(products, targetMode, selectedCategory, selectedBarcodes) {
        resolveTargets(products, targetMode, selectedCategory, selectedBarcodes)
    }
    // Both conditions must hold. For example, with a group chosen but zero resolved targets, the
    // button stays disabled.
    val canApply = targets.isNotEmpty() && selectedGroupId != null

    Scaffold(
        modifier = modifier,
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        topBar = { MinimalHeader(onBack) },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                "Global Modifiers",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "Link an existing modifier group to many products at once, instead of linking each product one-by-one in F&B → Modifiers.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // --- Step 1: pick ONE group to link ---
            Text("Modifier Group", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelLarge)
            // With no groups, a hint is shown instead of radio rows, so no group can be picked on
            // this screen.
            if (modifierGroups.isEmpty()) {
                Text(
                    "No modifier groups yet — create one in F&B → Modifiers first.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                Column {
                    modifierGroups.forEach { gwm ->
                        val groupId = gwm.group.groupId
                        // A row is marked only when its id equals the current selection, so at
                        // most one radio appears selected.
                        val isSelected = selectedGroupId != null && groupId == selectedGroupId
                        // The whole row is clickable and sets the same id as the radio button, so
                        // tapping the name or count also selects the group.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable { selectedGroupId = gwm.group.groupId },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(
                                selected = isSelected,
                                onClick = { selectedGroupId = gwm.group.groupId },
                            )
                            Column {
                                Text(gwm.group.name, fontWeight = FontWeight.Medium)
                                // Pluralises on the option count: 1 gives "1 option", while 0 or 3
                                // give "0 options" and "3 options".
                                Text(
                                    "${gwm.modifiers.size} option${if (gwm.modifiers.size == 1) "" else "s"}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }

            HorizontalDivider()

            // --- Step 2: pick the target products ---
            ProductTargetPicker(
                products = products,
                categories = categories,
                mode = targetMode,
                onModeChange = { targetMode = it },
                selectedCategory = selectedCategory,
                onCategoryChange = { selectedCategory = it },
                selectedBarcodes = selectedBarcodes,
                onToggleBarcode = { code ->
                    selectedBarcodes = if (code in selectedBarcodes) selectedBarcodes - code else selectedBarcodes + code
                },
            )

            // The let guard calls onApply only with a non-null group id. It passes the targets
            // list computed in the current composition.
            Button(
                onClick = { selectedGroupId?.let { onApply(it, targets) } },
                enabled = canApply,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The label follows the live target count, for example "Apply to 1 product" or
                // "Apply to 12 products".
                Text("Apply to ${targets.size} product${if (targets.size == 1) "" else "s"}")
            }
        }
    }
}
