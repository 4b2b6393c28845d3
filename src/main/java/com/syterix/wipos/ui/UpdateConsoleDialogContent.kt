/*
 * Renders the body of an update-check dialog: a title row with a copy-logs button, a selectable
 * log area, a progress bar while a download runs, and a right-aligned row of action buttons. The
 * code holds no state of its own. The caller supplies the logs, progress, flags and scroll state,
 * and user actions go back through the callbacks and the clipboard manager.
 */
package com.syterix.wipos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.ScrollState

/**
 * downloadProgress selects what is shown. With -1 the download button can appear, 0..99 shows the
 * bar, and any other value, such as 100, shows neither.
 */
@Composable
internal fun UpdateConsoleDialogContent(
    logs: List<String>,
    downloadProgress: Int,
    updateAvailable: Boolean,
    isDone: Boolean,
    scrollState: ScrollState,
    onDownload: () -> Unit,
    onClose: () -> Unit,
    clipboardManager: ClipboardManager,
) {
    Column(
        modifier = Modifier
            .padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = "Check Update",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            // Copies every log line joined by newlines as one string, so an empty list puts an
            // empty string on the clipboard.
            IconButton(
                onClick = { clipboardManager.setText(AnnotatedString(logs.joinToString("\n"))) },
                modifier = Modifier.then(Modifier.size(32.dp)),
            ) {
                Icon(
                    Icons.Default.ContentCopy,
                    contentDescription = "Copy logs",
                    modifier = Modifier.then(Modifier.size(16.dp)),
                )
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        // The caller's scrollState is passed straight through, so the scroll position lives
        // outside this composable and survives recomposition.
        SelectionContainer {
            UpdateConsoleLogs(logs = logs, scrollState = scrollState)
        }
        // A progress bar is shown only while a download is running (0..99).
        if (downloadProgress in 0..99) {
            Spacer(modifier = Modifier.height(10.dp))
            // Keyed on downloadProgress, so the lambda is rebuilt only when the value changes; for
            // example, 45 yields 0.45f.
            val progressFraction = remember(downloadProgress) {
                { downloadProgress / 100f }
            }
            LinearProgressIndicator(
                progress = progressFraction,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // This weighted spacer takes the free width, pushing the buttons to the right edge.
            Spacer(modifier = Modifier.weight(1f))
            // Requires exactly -1, so the button stays hidden during a download and at any other
            // progress value, even when an update is available.
            if (updateAvailable && downloadProgress == -1) {
                Button(onClick = onDownload) {
                    Text("Download & Install")
                }
                Spacer(modifier = Modifier.width(8.dp))
            }
            // The Close button stays disabled until the caller reports isDone.
            TextButton(onClick = onClose, enabled = isDone) {
                Text("Close")
            }
        }
    }
}
