/*
 * Full-width outlined button that, when clicked, asks the caller to add an element without naming
 * a line.
 */
package com.syterix.wipos.ui.settings.receipt

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Called as `AddButtonItem(onAddElement)(this)`: a class cannot implement a @Composable function type, so
// this one has a composable invoke instead.
internal class AddButtonItem(
    private val onAddElement: (String?) -> Unit,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
    ) {
        OutlinedButton(
            onClick = remember(onAddElement) {
                AddButtonClickLambda(onAddElement)
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text("+ Add element")
        }
    }
}
