/*
 * Shows a modal dialog where the user picks modifiers and optional extra charges for one product,
 * types a note, then confirms. The choices live in two snapshot maps. One maps a modifier group id
 * to a set of modifier ids and is changed by ModifierToggle; the other maps a charge group id to
 * one charge id and is changed by ChargeToggle. NoteChange writes the note text into its own
 * state. Each tap rewrites a map, so the dialog recomposes and works out the counters, lockouts
 * and the confirm button's enabled state again. On confirm, the stored ids are turned back into
 * entity lists, passed to onConfirm, and the dialog closes.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.Modifier as ModifierEntity
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges
import com.syterix.wipos.db.relations.ModifierGroupWithModifiers
import com.syterix.wipos.model.UiProduct
import com.syterix.wipos.ui.HideSystemBars

/**
 * Modal dialog for F&B modifier/extra-charge selection when adding a menu item to
 * an order.
 */

@Composable
fun FnbModifierDialog(
    product: UiProduct,
    modifierGroups: List<ModifierGroupWithModifiers>,
    chargeGroups: List<AdditionalChargeGroupWithCharges> = emptyList(),
    confirmText: String = "Add to Order",
    onConfirm: (List<ModifierEntity>, List<AdditionalCharge>, String) -> Unit,
    onDismiss: () -> Unit
) {
    // The note is held as a MutableState object, not only through a delegate, so that NoteChange
    // can be given the state itself; note reads the same value.
    val noteState = remember { mutableStateOf("") }
    var note by noteState

    // ── Selected modifier ids per modifier group ─────────────────────────────────
    val selected = remember { mutableStateMapOf<Long, Set<Long>>() }

    // ── Unified selected-charges state ───────────────────────────────────────────
    val selectedCharges = remember { mutableStateMapOf<Long, Long>() }

    // ── Pre-filter groups and items ───────────────────────────────────────────────
    val groups = modifierGroups
    // Inactive charge groups are dropped here, so they are never drawn or searched on confirm;
    // modifier groups are used as passed in.
    val activeChargeGroups = chargeGroups.filter { it.group.isActive }
    val hasCharges = activeChargeGroups.isNotEmpty()
    // A group counts as required only from its own required flag; its id is then checked against
    // the selection map on each recomposition.
    val requiredGroupIds = groups.filter { it.group.required }.map { it.group.groupId }.toSet()
    // A group with no map entry counts as zero selections. With no required groups, all() over an
    // empty set is true, so confirm starts enabled.
    val allRequiredSatisfied = requiredGroupIds.all { (selected[it]?.size ?: 0) > 0 }

    // Dismissing through onDismissRequest calls onDismiss without onConfirm, so the choices made
    // are not reported.
    Dialog(onDismissRequest = onDismiss) {
        HideSystemBars()
        Surface(
            modifier      = Modifier.widthIn(max = 440.dp),
            shape         = RoundedCornerShape(20.dp),
            color         = Color.White,
        ) {
            Column(Modifier.padding(28.dp)) {

                // ── Header ────────────────────────────────────────────────────────
                Text(
                    product.name,
                    fontFamily = HelveticaNeue, fontSize = 20.sp, fontWeight = FontWeight.Bold
                )
                if (product.hasVariants && product.currentVariant != null) {
                    val v = product.currentVariant
                    // Only non-null attributes are joined: for example, a color of Red and a size
                    // of L give "Variant: Red · L". When all four are null, sub is empty and no
                    // line is drawn.
                    val sub = listOfNotNull(
                        v.color?.let { "$it" }, v.size?.let { "$it" },
                        v.material?.let { "$it" }, v.brand?.let { "$it" }
                    ).joinToString(" · ")
                    if (sub.isNotEmpty()) Text(
                        "Variant: $sub", fontFamily = HelveticaNeue, fontSize = 13.sp,
                        color = Color.Gray, modifier = Modifier.padding(top = 2.dp)
                    )
                }

                // The weighted column below takes the height left over after the header, note
                // field and buttons, so only the groups scroll and the buttons stay on screen.
                Spacer(Modifier.height(20.dp))

                // ── Single scrollable area: modifier groups + unified charge groups ──
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                ) {
                    for (gw in groups) {
                        val group     = gw.group
                        val modifiers = gw.modifiers
                        val isRequired = group.required
                        val maxSel    = group.maxSelect
                        // A group with maxSelect of 1 counts as single-select, so it shows no
                        // counter and never locks out options. With maxSelect of 3 and 3 chosen,
                        // atMax is true.
                        val hasMax    = maxSel > 1
                        val currentSel = selected[group.groupId]?.size ?: 0
                        val atMax     = hasMax && currentSel >= maxSel

                        CSectionHeader(
                            title      = group.name,
                            isRequired = isRequired,
                            isMultiSelect = hasMax,
                            minLabel   = null,
                            maxSelect  = maxSel,
                            currentSel = currentSel,
                            atMax      = atMax
                        )
                        Spacer(Modifier.height(6.dp))

                        for (mod in modifiers) {
                            // A group with no entry yet falls back to an empty set, so every
                            // option shows as unselected.
                            val isSel = mod.modifierId in (selected[group.groupId] ?: emptySet())
                            // Only unselected options are disabled at the maximum, so the user can
                            // still tap a chosen one to free a slot.
                            val lockedOut = !isSel && atMax
                            // Each composition builds a new ModifierToggle, which keeps isSel as
                            // it was when drawn; the next recomposition after the tap rebuilds it.
                            COption(
                                name       = mod.name,
                                price      = mod.price,
                                isSelected = isSel,
                                isLockedOut = lockedOut,
                                onClick    = ModifierToggle(selected, group, isSel, mod)
                            )
                        }
                        Spacer(Modifier.height(10.dp))
                    }

                    // ── Unified optional charge groups — in declaration order ─────
                    if (hasCharges) {
                        for (cgw in activeChargeGroups) {
                            val group     = cgw.group
                            // Inactive charges are hidden. A group whose charges are all inactive
                            // is skipped entirely, header included.
                            val charges   = cgw.charges.filter { it.isActive }
                            if (charges.isEmpty()) continue
                            val alreadySelected = group.groupId in selectedCharges

                            // Because minLabel is set, CSectionHeader shows only the "Optional"
                            // badge, and the counter values passed here do not appear on screen.
                            CSectionHeader(
                                title         = group.name,
                                isRequired    = false,
                                isMultiSelect = alreadySelected,
                                minLabel      = "Optional",
                                maxSelect     = 0,
                                currentSel    = if (alreadySelected) 1 else 0,
                                atMax         = alreadySelected
                            )
                            Spacer(Modifier.height(6.dp))

                            for (charge in charges) {
                                // If the group has no selection, the lookup yields null, so no
                                // charge in it matches.
                                val isSel = charge.chargeId == selectedCharges[group.groupId]
                                // Single-select — tapping selected deselects; tapping unselected selects
                                COption(
                                    name        = charge.name,
                                    price       = charge.amount,
                                    isSelected  = isSel,
                                    // isLockedOut is semantic ("disabled") — in single-select
                                    // mode no options are locked out, so it is false here.
                                    isLockedOut = false,
                                    onClick     = ChargeToggle(isSel, selectedCharges, group, charge)
                                )
                            }
                            Spacer(Modifier.height(10.dp))
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Each edit goes through NoteChange into noteState, which recomposes the field
                // with the new text.
                CTextField(
                    value       = note, onValueChange = NoteChange(noteState),
                    label       = "Note (optional)", placeholder = "e.g. Extra hot, No onion",
                    isMultiline = false
                )

                Spacer(Modifier.height(16.dp))

                // Both buttons take weight 1f, so they split the row width equally.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    SecondaryPillButton(text = "Cancel", onClick = onDismiss,
                        modifier = Modifier.weight(1f))
                    // Confirm collects modifiers in group order, then in each group's list order.
                    // It keeps only those whose ids are in that group's set. Each stored charge id
                    // is looked up across all active groups, taking the first active charge with
                    // that id. Ids that match nothing are dropped by mapNotNull. The note is
                    // passed as typed, even when empty. onConfirm runs before onDismiss, so the
                    // caller receives the choices before the dialog closes.
                    PrimaryPillButton(
                        text    = confirmText,
                        onClick = {
                            val mods    = groups.flatMap { gw -> gw.modifiers.filter { it.modifierId in selected[gw.group.groupId].orEmpty() } }
                            val chgs    = if (hasCharges) selectedCharges.values.mapNotNull { id ->
                                activeChargeGroups.asSequence().flatMap { it.charges }.firstOrNull { it.isActive && it.chargeId == id }
                            } else emptyList()
                            onConfirm(mods, chgs, note)
                            onDismiss()
                        },
                        modifier        = Modifier.weight(1f),
                        enabled         = allRequiredSatisfied,
                        disabledContext = "Required Modifier"
                    )
                }
            }
        }
    }
}

// ── Section header ────────────────────────────────────────────────────────────

@Composable
private fun CSectionHeader(
    title: String, isRequired: Boolean, isMultiSelect: Boolean,
    minLabel: String?, maxSelect: Int, currentSel: Int, atMax: Boolean
) {
    // The title takes weight 1f, which pushes the badges to the right edge.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, fontFamily = HelveticaNeue, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f))
        // At most one label badge is shown, and minLabel takes priority over Required.
        when {
            minLabel != null -> CBadge(minLabel, AppTheme.sageGreen)
            isRequired       -> CBadge("Required", AppTheme.coral)
        }
        // The counter badge appears only for multi-select groups that have no minLabel. For
        // example, maxSelect 3 with 1 chosen shows a grey "Choose up to 3 • Selected: 1", while at
        // the maximum it shows a coral "Max reached".
        if (isMultiSelect && minLabel == null) {
            Spacer(Modifier.width(6.dp))
            CBadge(
                text = if (atMax) "Max reached" else "Choose up to $maxSelect • Selected: $currentSel",
                bg   = if (atMax) AppTheme.coral else Color(0xFF616161)
            )
        }
    }
}

// ── Option tile (used for both modifiers and charges) ─────────────────────────

@Composable
private fun COption(
    name: String, price: Double, isSelected: Boolean,
    isLockedOut: Boolean, onClick: () -> Unit
) {
    // The reduced alpha applies only to the price text of an unselected, locked-out option. The
    // Surface itself is disabled through enabled.
    val alpha   = if (isLockedOut) 0.4f else 1f
    val bgColor = if (isSelected) AppTheme.coral.copy(alpha = 0.15f) else Color(0xFFF5F5F5)
    val bdColor = if (isSelected)  AppTheme.coral                     else Color(0xFFEEEEEE)

    // A disabled Surface ignores clicks, so a locked-out option never runs its toggle.
    Surface(
        onClick = onClick, enabled = !isLockedOut, shape = RoundedCornerShape(10.dp),
        color = bgColor, border = BorderStroke(1.5.dp, bdColor),
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.5.dp)
    ) {
        Row(modifier = Modifier.padding(horizontal = 14.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text(name, fontFamily = HelveticaNeue, fontSize = 14.sp, modifier = Modifier.weight(1f))
            // Only a positive price shows with a plus sign through formatPHP; zero or a negative
            // price shows "Free".
            Text(
                if (price > 0) "+${formatPHP(price)}" else "Free",
                fontFamily = HelveticaNeue, fontSize = 13.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.SemiBold,
                color = if (isSelected) AppTheme.coral else Color.Gray.copy(alpha = alpha)
            )
        }
    }
}

// ── Badge pill ────────────────────────────────────────────────────────────────

@Composable
private fun CBadge(text: String, bg: Color) {
    // A small rounded pill with white bold text on the given background, used for the Optional,
    // Required and counter labels.
    Surface(shape = RoundedCornerShape(4.dp), color = bg) {
        Text(text, fontFamily = HelveticaNeue, fontSize = 10.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White)
    }
}
