/*
 * Requests an add-on checkout session for a business and seat count. It then opens the returned
 * checkout URL or shows the returned message in a snackbar.
 */
package com.syterix.wipos.ui.others

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.createAddonCheckoutSession
import com.syterix.wipos.ui.subscription.openUrl

internal suspend fun addOnsSubscribe(
    addonKey: String,
    businessId: String,
    seats: Int,
    context: Context,
    snackbarState: SnackbarHostState,
    loadingKey: MutableState<String?>
) {
    val result = SupabaseAuth.createAddonCheckoutSession(addonKey, businessId, seats)
    // Clear the loading marker before reacting to the checkout outcome.
    loadingKey.value = null
    // showSnackbar suspends until the snackbar is dismissed, so this function returns only after
    // that. By then loadingKey has already been cleared.
    when (result) {
        is SupabaseAuth.CheckoutResult.Success -> openUrl(context, result.url)
        is SupabaseAuth.CheckoutResult.Done -> { snackbarState.showSnackbar(result.message) }
        is SupabaseAuth.CheckoutResult.Error -> { snackbarState.showSnackbar(result.message) }
    }
}
