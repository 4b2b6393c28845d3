/*
 * Reacts to a tap on a plan card's action button. In switch mode it only stores the plan as
 * pending confirmation, which is the same state ConfirmSwitchClick later clears. Otherwise it
 * marks the plan as loading and, in a coroutine, asks createCheckoutSession for a checkout. A
 * Success result opens its URL, while Done and Error each show their message in a snackbar.
 */
package com.syterix.wipos.ui.subscription

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.createCheckoutSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles a user tapping the action button on a [PlanCard].
 *
 * When [useSwitch] is true a switch confirmation is requested instead of starting a checkout session.
 */
internal class PlanSelectClick(
    private val useSwitch: Boolean,
    private val plan: PlanInfo,
    private val scope: CoroutineScope,
    private val confirmSwitchPlanState: MutableState<PlanInfo?>,
    private val loadingPlanState: MutableState<String?>,
    private val businessId: String,
    private val context: Context,
    private val snackbarState: SnackbarHostState
) : () -> Unit {

    override fun invoke() {
        if (useSwitch) {
            // No request is made in this branch, and the early return also skips setting the
            // loading state.
            confirmSwitchPlanState.value = plan
            return
        }
        loadingPlanState.value = plan.id
        scope.launch {
            val result = SupabaseAuth.createCheckoutSession(plan.id, businessId)
            // Loading is cleared before branching, so every outcome leaves the card idle.
            loadingPlanState.value = null
            // A result of any other type matches none of the branches and gives no feedback.
            if (result is SupabaseAuth.CheckoutResult.Success) {
                openUrl(context, result.url)
            } else if (result is SupabaseAuth.CheckoutResult.Done) {
                snackbarState.showSnackbar(result.message)
            } else if (result is SupabaseAuth.CheckoutResult.Error) {
                snackbarState.showSnackbar(result.message)
            }
        }
    }
}
