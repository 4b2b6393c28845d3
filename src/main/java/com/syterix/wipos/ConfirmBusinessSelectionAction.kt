/*
 * Wraps the license view model's business confirmation as a one-argument callback that takes the
 * chosen SupabaseAuth.BusinessInfo.
 */
package com.syterix.wipos

import com.syterix.wipos.supabase.SupabaseAuth

internal class ConfirmBusinessSelectionAction(
    private val activity: MainActivity
) : (SupabaseAuth.BusinessInfo) -> Unit {
    override fun invoke(info: SupabaseAuth.BusinessInfo) =
        activity.licenseViewModel.confirmBusinessSelection(info)
}
