/*
 * A no-argument callback that passes the showApplyDialog state holder and the group-with-charges
 * captured at construction to openApplyDialog each time it is invoked.
 */
package com.syterix.wipos.ui.inventory

import androidx.compose.runtime.MutableState
import com.syterix.wipos.db.relations.AdditionalChargeGroupWithCharges

internal class ShowApplyDialogAction(
    private val groupWithCharges: AdditionalChargeGroupWithCharges,
    private val showApplyDialog: MutableState<AdditionalChargeGroupWithCharges?>
) : () -> Unit {
    override fun invoke() {
        openApplyDialog(showApplyDialog, groupWithCharges)
    }
}
