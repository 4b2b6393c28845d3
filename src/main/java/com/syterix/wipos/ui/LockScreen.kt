/*
 * Shows a full-screen licence gate whose icon, title, message, colours and buttons are all chosen
 * from a VerificationState. Three flags drive every branch: grace, session expired, and locked,
 * which also covers NeverVerified and expired sessions. Because session expiry also sets the
 * locked flag, each text choice tests it first. Every action goes back to the caller through the
 * callbacks, and isVerifying, also owned by the caller, disables the retry button and swaps its
 * label for a spinner.
 */
package com.syterix.wipos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.syterix.wipos.viewmodel.VerificationState

/**
 * The composable holds no state of its own, so the screen changes only when the caller passes a
 * new state or isVerifying; a null or blank userEmail hides the account line.
 */
@Composable
fun LockScreen(
    state: VerificationState,
    isVerifying: Boolean,
    onRetry: () -> Unit,
    onContinueDespiteGrace: () -> Unit,
    onSignOut: () -> Unit,
    userEmail: String? = null,
) {
    // isGrace is used only to decide whether the Continue button appears.
    val isGrace         = state is VerificationState.Grace
    val isSessionExpired = state is VerificationState.SessionExpired

    // Make one verification attempt each time this screen becomes visible,
    // without the user having to tap anything.
    LaunchedEffect(Unit) { onRetry() }
    // Expired sessions count as locked too, so they get the lock icon and the error colour from
    // every isLocked check below.
    val isLocked        = state is VerificationState.Locked
                       || state is VerificationState.NeverVerified
                       || isSessionExpired

    // The box fills the screen with the background colour and centres the column both ways.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center,
    ) {
        // The width is capped at 400 dp so the content stays narrow on wide screens; the 40 dp
        // horizontal padding sits inside that width.
        Column(
            modifier = Modifier
                .widthIn(max = 400.dp)
                .fillMaxWidth()
                .padding(horizontal = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The icon is decorative with no content description, since the title next to it
            // carries the meaning.
            Icon(
                imageVector = if (isLocked) Icons.Filled.Lock else Icons.Filled.Warning,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = if (isLocked) MaterialTheme.colorScheme.error
                       else MaterialTheme.colorScheme.tertiary,
            )

            Spacer(Modifier.height(4.dp))

            Text(
                text = when {
                    // This check must come before isLocked, because isLocked is also true for an
                    // expired session.
                    isSessionExpired -> "Sign-In Required"
                    isLocked          -> "Connection Required"
                    else              -> "Verification Overdue"
                },
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )

            // Show the signed-in user so they know which account is affected
            if (!userEmail.isNullOrBlank()) {
                Text(
                    text = userEmail,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    textAlign = TextAlign.Center,
                )
            }

            Text(
                text = when {
                    // This branch is ordered first for the same reason as the title.
                    isSessionExpired ->
                        "Your sign-in session has expired and can't be renewed automatically.\n\n" +
                        "Tap Sign Out below, then sign in again to continue."
                    isLocked ->
                        "WiPOS requires an internet connection every 24 hours to verify your license.\n\n" +
                        "Please connect to the internet and tap Retry."
                    else -> {
                        // state is Grace → show countdown
                        val remainingMs = (state as VerificationState.Grace).graceEndsMs - System.currentTimeMillis()
                        // Integer division truncates, and a passed deadline is clamped to zero.
                        // For example, 5,430,000 ms remaining gives 90 min, shown as "1 h 30 min",
                        // while 59,999 ms shows "0 min". The value is read only when this
                        // composable recomposes, so the countdown does not tick by itself.
                        val remainingMin = (remainingMs / 60_000).coerceAtLeast(0)
                        val hoursLeft = remainingMin / 60
                        val minsLeft  = remainingMin % 60
                        // The hours part is left out when less than one hour remains, as in "45
                        // min".
                        val timeStr = if (hoursLeft > 0) "$hoursLeft h $minsLeft min" else "$minsLeft min"
                        "WiPOS needs an internet connection every 24 hours to verify your license.\n\n" +
                        "Grace period: $timeStr remaining before the app locks."
                    }
                },
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )

            // Show when the last successful verify was, if known
            val millisOverdue = when (state) {
                is VerificationState.Grace          -> state.millisOverdue
                is VerificationState.Locked         -> state.millisOverdue
                is VerificationState.SessionExpired -> state.millisOverdue
                else                                -> 0L
            }
            // A value of zero, which NeverVerified and any unlisted state produce, hides the line,
            // and so does a negative value.
            if (millisOverdue > 0) {
                // The last verification was 24 hours before the deadline that is overdue. For
                // example, 5,400,000 ms overdue gives h = 25 and m = 30, shown as "25h 30m".
                val sinceVerified = millisOverdue + 24 * 3_600_000L
                // Whole hours come from the total, minutes are the remainder within the hour, and
                // seconds are dropped.
                val h = sinceVerified / 3_600_000
                val m = (sinceVerified / 60_000) % 60
                val overdueStr = buildString {
                    if (h > 0) append("${h}h ")
                    append("${m}m")
                }
                // The colour follows the icon: error when locked, tertiary during grace.
                Text(
                    text = "Last verified: $overdueStr ago",
                    style = MaterialTheme.typography.bodySmall,
                    color = if (isLocked) MaterialTheme.colorScheme.error
                            else MaterialTheme.colorScheme.tertiary,
                )
            }

            Spacer(Modifier.height(8.dp))

            // For an expired session, Sign Out is the primary action and
            // retrying is secondary; otherwise Retry comes first.
            if (isSessionExpired) {
                // For an expired session, Sign Out stays enabled even while a verification is
                // running, so the user can always leave.
                Button(
                    onClick = onSignOut,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error,
                    ),
                ) {
                    Text("Sign Out", fontWeight = FontWeight.SemiBold)
                }
                // The button is disabled while isVerifying is true, so onRetry cannot be fired
                // again while the spinner shows.
                OutlinedButton(
                    onClick = onRetry,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isVerifying,
                ) {
                    if (isVerifying) {
                        // The spinner keeps its default colour, which suits the outlined button's
                        // clear background.
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text("Try Again", fontWeight = FontWeight.SemiBold)
                    }
                }
            } else {
                // The container is the error colour when locked and primary during grace, and the
                // button is disabled while a verification runs.
                Button(
                    onClick = onRetry,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    enabled = !isVerifying,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (isLocked)
                            MaterialTheme.colorScheme.error
                        else
                            MaterialTheme.colorScheme.primary,
                    ),
                ) {
                    if (isVerifying) {
                        // The spinner is tinted onPrimary so it stands out against the filled
                        // container.
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = MaterialTheme.colorScheme.onPrimary,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text("Retry Connection", fontWeight = FontWeight.SemiBold)
                    }
                }

                // Continue (grace only)
                if (isGrace) {
                    // This button appears only during grace. It has no isVerifying check, so the
                    // user can continue even while a retry is running.
                    OutlinedButton(
                        onClick = onContinueDespiteGrace,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text("Continue with Grace Period")
                    }
                }

                // Sign out
                TextButton(
                    onClick = onSignOut,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Outside an expired session, Sign Out is offered as a low-emphasis text
                    // button below the main actions.
                    Text(
                        text = "Sign Out",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            Spacer(Modifier.height(8.dp))

            // A faint wordmark at 40% alpha closes the column.
            Text(
                text = "WiPOS",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
            )
        }
    }
}
