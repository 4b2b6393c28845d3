package com.syterix.wipos.ui.customers

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.db.entities.CustomerTag
import com.syterix.wipos.ui.HideSystemBars

/**
 * Finds a customer by phone number, or registers a new one. The field shows the number grouped,
 * while the search gets its digits alone, the form the customer book stores them in. A new
 * customer's first and last names are joined; the form asks no e-mail, so it goes on as "".
 */
@Composable
fun PhoneSearchDialog(
    results: List<Customer>,
    onQueryChange: (String) -> Unit,
    onSelect: (Customer) -> Unit,
    onAddNew: (name: String, email: String, phone: String, tagUuids: Set<String>) -> Unit,
    onDismiss: () -> Unit,
    allTags: List<CustomerTag> = emptyList(),
) {
    var query by remember { mutableStateOf("") }
    val registering = remember { mutableStateOf(false) }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        HideSystemBars()
        Surface(
            shape = RoundedCornerShape(20.dp),
            modifier = Modifier.fillMaxWidth(0.92f).fillMaxHeight(0.85f),
        ) {
            PhoneSearchDialogContent(
                query = query,
                onQueryChange = { q -> query = q; onQueryChange(q.filter { it.isDigit() }) },
                results = results,
                allTags = allTags,
                onSelect = onSelect,
                onRegister = { firstName, lastName, phone, tags ->
                    onAddNew(listOf(firstName, lastName).filter { it.isNotBlank() }.joinToString(" "), "", phone, tags)
                },
                onDismiss = onDismiss,
                accent = MaterialTheme.colorScheme.primary,
                registeringState = registering,
            )
        }
    }
}
