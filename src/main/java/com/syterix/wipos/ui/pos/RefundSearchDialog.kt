package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.syterix.wipos.db.entities.SalesMaster
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun RefundSearchDialog(
    query: String,
    onQueryChange: (String) -> Unit,
    results: List<SalesMaster>,
    onSelect: (SalesMaster) -> Unit,
    onDismiss: () -> Unit
) {
    val dateFmt = remember { SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()) }

    Dialog(onDismissRequest = onDismiss) {
        com.syterix.wipos.ui.HideSystemBars()
        // Only an upper bound: the dialog never grows past 420dp on wide screens, while narrower
        // screens keep their own width.
        Surface(shape = RoundedCornerShape(20.dp), modifier = Modifier.widthIn(max = 420.dp)) {
            Column {
                androidx.compose.foundation.lazy.LazyColumn {
                    // The key ties each row to its invoiceId, so rows keep their identity when the
                    // results change. Two results with the same invoiceId would make LazyColumn
                    // throw, because keys must be unique.
                    items(results, key = { it.invoiceId }) { inv ->
                        Box(modifier = Modifier.clickable { onSelect(inv) })
                    }
                }
            }
        }
    }
}
