/*
 * Loads the plan list from the cloud once, then shows the business's current plan, when the
 * licence runs out, and one card per plan with an action button. SubscriptionScreen owns all the
 * state: the plans, the load error, which plan is busy, which switch awaits confirmation and the
 * current plan id. It hands that state to PlanCard and to the PlanSelectClick and
 * ConfirmSwitchClick handlers. Upgrade and Downgrade come from each plan's position against the
 * current plan's index, so the order the list arrives in acts as the plan ranking.
 */
package com.syterix.wipos.ui.subscription

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.supabase.fetchPlans
import com.syterix.wipos.ui.components.MinimalHeader
import com.syterix.wipos.util.isSubscribed
import java.text.DateFormat
import java.util.Date

/**
 * The plans from the cloud, with this business's current one. Choosing a plan opens its checkout in
 * the browser; a subscribed business switches plan after a confirmation instead. "Refresh" reloads
 * the licence (after paying in the browser).
 */
@Composable
fun SubscriptionScreen(businessId: String, licenseState: LicenseState?, onRefresh: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val plansState = remember { mutableStateOf<List<PlanInfo>?>(null) }
    val loadError = remember { mutableStateOf<String?>(null) }
    val loadingPlanState = remember { mutableStateOf<String?>(null) }
    val confirmSwitchPlanState = remember { mutableStateOf<PlanInfo?>(null) }
    // Keyed on the licence's plan, so a new licence resets this local copy. The copy is also
    // handed to ConfirmSwitchClick, which can change it. A blank plan string counts as no plan.
    val currentPlanIdState = remember(licenseState?.subscriptionPlan) {
        mutableStateOf(licenseState?.subscriptionPlan?.takeIf { it.isNotBlank() })
    }
    // Keyed on Unit, so the fetch runs once while the screen stays composed; the Refresh button
    // only calls onRefresh and does not reload plans.
    LaunchedEffect(Unit) {
        // The last two PlanInfo fields are filled with empty strings, since only id, name and
        // price come back from the fetch.
        when (val r = SupabaseAuth.fetchPlans()) {
            is SupabaseAuth.FetchPlansResult.Success -> plansState.value = r.plans.map { PlanInfo(it.id, it.name, it.price, "", "") }
            is SupabaseAuth.FetchPlansResult.Error -> loadError.value = r.message
        }
    }
    val subscribed = licenseState?.isSubscribed() == true
    val plans = plansState.value
    // Stays -1 while plans load or when the current id is not in the list. Example: plans [basic,
    // pro, max] with current "pro" gives 1.
    val currentIndex = plans?.indexOfFirst { it.id == currentPlanIdState.value } ?: -1

    Scaffold(
        topBar = { MinimalHeader(onBack) { TextButton(onClick = onRefresh) { Text("Refresh") } } },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("Subscription", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            val current = currentPlanIdState.value
            // Prefers the listed plan's name and falls back to planDisplayName for an id the list
            // lacks.
            Text(
                if (current == null) "No plan yet."
                else "Current plan: ${plans?.getOrNull(currentIndex)?.name ?: planDisplayName(current)} (${licenseState?.subscriptionStatus.orEmpty()})",
            )
            // A null or zero expiry hides the line.
            licenseState?.licenseExpiresAtMs?.takeIf { it > 0 }?.let {
                Text("Valid until ${DateFormat.getDateInstance().format(Date(it))}", style = MaterialTheme.typography.bodySmall)
            }
            when {
                // Whichever case comes first wins, so an error hides the spinner; a non-empty list
                // shows nothing here.
                loadError.value != null -> Text(loadError.value!!, color = MaterialTheme.colorScheme.error)
                plans == null -> CircularProgressIndicator()
                plans.isEmpty() -> Text("No plans are offered right now.")
            }
            plans?.forEachIndexed { i, plan ->
                val isCurrent = plan.id == current
                // The handler's first argument is true only for a subscribed business that has a
                // current plan; the button state shows only one plan as loading at a time.
                PlanCard(
                    plan = plan,
                    isCurrent = isCurrent,
                    isLoading = loadingPlanState.value == plan.id,
                    actionLabel = when {
                        isCurrent -> "Current plan"
                        // With current "pro" at index 1, "max" at index 2 reads Upgrade and
                        // "basic" reads Downgrade; a subscribed business whose plan is missing
                        // from the list sees Subscribe.
                        subscribed && currentIndex >= 0 -> if (i > currentIndex) "Upgrade" else "Downgrade"
                        else -> "Subscribe"
                    },
                    onSelect = PlanSelectClick(subscribed && current != null, plan, scope, confirmSwitchPlanState, loadingPlanState, businessId, context, snackbar),
                )
            }
        }
    }

    // The dialog shows while a plan is pending confirmation. Clearing the state, by Cancel or
    // dismissal, removes it.
    confirmSwitchPlanState.value?.let { plan ->
        val verb = if ((plans?.indexOf(plan) ?: 0) > currentIndex) "Upgrade" else "Downgrade"
        AlertDialog(
            onDismissRequest = { confirmSwitchPlanState.value = null },
            title = { Text("$verb to ${plan.name}?") },
            text = { Text("The change applies to your current subscription.") },
            confirmButton = {
                TextButton(onClick = ConfirmSwitchClick(plan, scope, confirmSwitchPlanState, loadingPlanState, businessId, snackbar, verb, currentPlanIdState, plansState)) { Text(verb) }
            },
            dismissButton = { TextButton(onClick = { confirmSwitchPlanState.value = null }) { Text("Cancel") } },
        )
    }
}

/** One plan: badge, name, price and tagline, and its action button. */
@Composable
fun PlanCard(plan: PlanInfo, isCurrent: Boolean, isLoading: Boolean, actionLabel: String, onSelect: () -> Unit) {
    Card(
        Modifier.fillMaxWidth().widthIn(max = 560.dp),
        border = if (plan.highlight || isCurrent) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            plan.badge?.let { Surface(color = MaterialTheme.colorScheme.secondary, shape = MaterialTheme.shapes.small) { PlanCardBadge(it)() } }
            Text(plan.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // With an empty period the text ends in a space, which trim removes.
            Text("${plan.price} ${plan.period}".trim())
            if (plan.tagline.isNotEmpty()) Text(plan.tagline, style = MaterialTheme.typography.bodySmall)
            // Disabled for the current plan, while a request for it is running, or when the plan
            // is limited.
            Button(onClick = onSelect, enabled = !isCurrent && !isLoading && !plan.isLimited, modifier = Modifier.fillMaxWidth()) {
                PlanCardButtonContent(isLoading, actionLabel)(this)
            }
        }
    }
}

/** A plan id as words ("pro_yearly" → "Pro Yearly"), for a plan the list does not name. */
fun planDisplayName(id: String): String = id.split('_', '-').joinToString(" ") { it.replaceFirstChar(Char::titlecase) }

/** Opens [url] in the browser (checkouts); nothing happens when no app can show it. */
fun openUrl(context: Context, url: String) {
    // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the activity; runCatching swallows
    // the exception thrown when no app handles the intent.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}
