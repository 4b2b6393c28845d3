/*
 * Bundles the nine state holders of the table dialog into a no-argument handler. When invoked, it
 * forwards them to openAdd in constructor order. Unlike the edit handler, it binds no table.
 */
package com.syterix.wipos.ui.fnb

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.entities.FnbTable

private class OpenAddAction(
    private val editingTable: MutableState<FnbTable?>,
    private val labelField: MutableState<String>,
    private val sectionField: MutableState<String>,
    private val prefixField: MutableState<String>,
    private val genSectionField: MutableState<String>,
    private val fromField: MutableState<String>,
    private val toField: MutableState<String>,
    private val dialogTab: MutableState<Int>,
    private val showDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The argument order must match openAdd's parameters exactly; several are
        // MutableState<String>, so a swap would still compile.
        openAdd(
            editingTable, labelField, sectionField, prefixField, genSectionField,
            fromField, toField, dialogTab, showDialog,
        )
    }
}
