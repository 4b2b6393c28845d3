package com.syterix.wipos

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun LogoutButton(
    activity: MainActivity,
    unsyncedLogoutCount: MutableState<Int?>,
) {
    // Handler is rebuilt each recomposition; all state lives in the passed MutableState.
    Button(onClick = LogoutClickHandler(activity = activity, unsyncedLogoutCount = unsyncedLogoutCount)) { Text("Log Out") }
}
