/*
 * Shows the current calculator expression on one line, with a backspace button at its end. The
 * text reads expression.value during composition, so any change to that state redraws the row. The
 * button's click runs BackspaceAction over the same expression and fresh-start states.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

private class CalculatorRowContent(
    private val expression: MutableState<String>,
    private val startFresh: MutableState<Boolean>,
) {
    @Composable
    fun invoke() {
        // Read once so that the size choice and the displayed text use the same string.
        val exprText = expression.value
        // Smaller text style the longer the expression gets
        val exprSize =
            when {
                // The checks run longest first. A 25-character expression gets headlineSmall, a
                // 15-character one headlineMedium, and one of 12 or fewer characters
                // displayMedium.
                exprText.length > 20 -> MaterialTheme.typography.headlineSmall
                exprText.length > 12 -> MaterialTheme.typography.headlineMedium
                else -> MaterialTheme.typography.displayMedium
            }
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the text all the width the button leaves free. End alignment keeps
            // the text pressed against the button, and maxLines 1 holds it to a single line.
            Text(
                text = exprText,
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
                maxLines = 1,
                style = exprSize,
            )
            // remember keeps one action instance for as long as this composition lives.
            val onBackspace = remember { BackspaceAction(startFresh, expression) }
            IconButton(
                onClick = onBackspace,
                modifier = Modifier.size(44.dp),
                content = { Icon(Icons.AutoMirrored.Filled.Backspace, contentDescription = "Backspace") },
            )
        }
    }
}
