/*
 * Confirms a pending plan switch. It first clears the pending-confirmation state and marks the
 * target plan as loading. Then, in a coroutine, it asks SupabaseAuth.updateSubscription to change
 * the business's plan, stores the plan the server returns and reports the outcome in a snackbar.
 */
package com.syterix.wipos.ui.subscription

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.syterix.wipos.supabase.SupabaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles the user confirming a plan switch.
 *
 * Dismisses the confirmation, calls [SupabaseAuth.updateSubscription], updates local state, and
 * shows a status snackbar.
 */
internal class ConfirmSwitchClick(
    private val plan: PlanInfo,
    private val scope: CoroutineScope,
    private val confirmSwitchPlanState: MutableState<PlanInfo?>,
    private val loadingPlanState: MutableState<String?>,
    private val businessId: String,
    private val snackbarState: SnackbarHostState,
    private val verb: String,
    private val currentPlanIdState: MutableState<String?>,
    private val plansState: MutableState<List<PlanInfo>?>
) : () -> Unit {

    override fun invoke() {
        val targetPlan = plan
        // The pending plan is cleared before the request starts, and the loading id is set to the
        // target plan so its card can show progress while the call runs.
        confirmSwitchPlanState.value = null
        loadingPlanState.value = targetPlan.id
        scope.launch {
            val result = SupabaseAuth.updateSubscription(targetPlan.id, businessId)
            // Loading is cleared before either outcome is handled, because showSnackbar suspends
            // until the snackbar is dismissed.
            loadingPlanState.value = null
            when (result) {
                is SupabaseAuth.UpdateSubscriptionResult.Success -> {
                    // The current plan is taken from the server's reply, not from targetPlan.
                    currentPlanIdState.value = result.plan
                    // The name comes from the loaded plans list when an entry matches result.plan,
                    // otherwise from planDisplayName; with verb "Upgrade" the text reads like
                    // "Upgraded to Pro plan."
                    snackbarState.showSnackbar(
                        "${verb}d to " +
                                (plansState.value?.firstOrNull { it.id == result.plan }?.name
                                    ?: planDisplayName(result.plan)) + " plan."
                    )
                }
                is SupabaseAuth.UpdateSubscriptionResult.Error -> {
                    snackbarState.showSnackbar(result.message)
                }
            }
        }
    }
}
