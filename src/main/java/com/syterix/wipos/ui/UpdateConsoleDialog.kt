package com.syterix.wipos.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * The update check's console: its log lines, the download's progress (-1 before one starts) and,
 * when [hasUpdate], the button that approves the download. It closes only once [isDone].
 */
@Composable
fun UpdateConsoleDialog(
    logs: List<String>,
    isDone: Boolean,
    downloadProgress: Int,
    hasUpdate: Boolean,
    onApprove: () -> Unit,
    onDismiss: () -> Unit,
) {
    val scrollState = rememberScrollState()
    Dialog(onDismissRequest = { if (isDone) onDismiss() }) {
        Card {
            UpdateConsoleDialogContent(
                logs, downloadProgress, hasUpdate, isDone, scrollState,
                onDownload = onApprove, onClose = onDismiss, clipboardManager = LocalClipboardManager.current,
            )
        }
    }
}

/** The log lines in a monospace column that follows the newest line. */
@Composable
internal fun UpdateConsoleLogs(logs: List<String>, scrollState: ScrollState) {
    LaunchedEffect(logs.size) { scrollState.animateScrollTo(scrollState.maxValue) }
    Column(Modifier.fillMaxWidth().heightIn(max = 280.dp).verticalScroll(scrollState)) {
        logs.forEach { Text(it, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.bodySmall) }
    }
}
