/*
 * Shows an OK text button that sets the given flag to false when clicked; the caller decides what
 * that flag shows or hides.
 */
package com.syterix.wipos

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun CounterOpenOnLogoutButton(
    counterOpenOnLogout: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            counterOpenOnLogout.value = false
        },
    ) {
        Text("OK")
    }
}
