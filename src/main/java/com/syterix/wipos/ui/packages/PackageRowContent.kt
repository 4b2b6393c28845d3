/*
 * Draws one package's list row: its name, an "(inactive)" marker when needed, a summary of its
 * option count, edit and delete buttons unless editing is locked, and a trailing chevron. The
 * class holds the row's package and the caller's shared MutableState objects, and it only hands
 * them on. The edit button passes the package and the form states to editPackageClick. The delete
 * button passes the package and deleteTarget to deletePackageClick.
 */
package com.syterix.wipos.ui.packages

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.syterix.wipos.db.relations.PackageWithOptions

internal class PackageRowContent(
    private val editingLocked: Boolean,
    private val pwo: PackageWithOptions,
    private val editingPackage: MutableState<PackageWithOptions?>,
    private val nameField: MutableState<String>,
    private val descField: MutableState<String>,
    private val activeField: MutableState<Boolean>,
    private val showDialog: MutableState<Boolean>,
    private val deleteTarget: MutableState<PackageWithOptions?>,
) {
    /**
     * Declared on ColumnScope, so it can only be called inside a Column scope with this instance
     * as a receiver, for example through with().
     */
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the text column the leftover width, which keeps the buttons and
            // chevron at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(pwo.pkg.name, fontWeight = FontWeight.SemiBold)
                    // Active packages show only the name.
                    if (!pwo.pkg.isActive) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            "(inactive)",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // Zero options gives "No options yet", one gives "1 option" and three give "3
                // options".
                Text(
                    if (pwo.options.isEmpty()) "No options yet"
                    else "${pwo.options.size} option${if (pwo.options.size == 1) "" else "s"}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // When editing is locked, neither button is composed and only the chevron remains.
            if (!editingLocked) {
                // The click handler is the lambda that editPackageClick returns, and it is built
                // again on each recomposition.
                IconButton(onClick = editPackageClick(pwo, editingPackage, nameField, descField, activeField, showDialog)) {
                    Icon(Icons.Default.Edit, contentDescription = "Edit")
                }
                Spacer(Modifier.width(4.dp))
                IconButton(onClick = deletePackageClick(pwo, deleteTarget)) {
                    Icon(
                        Icons.Default.Delete,
                        contentDescription = "Delete",
                        tint = MaterialTheme.colorScheme.error
                    )
                }
            }
            // Always shown, and it has no click handler of its own.
            Icon(
                Icons.Default.ChevronRight,
                contentDescription = "Manage options",
            )
        }
    }
}
