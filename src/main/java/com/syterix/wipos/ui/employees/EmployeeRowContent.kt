/*
 * Draws one employee row and routes its two buttons to actions that receive the caller's state
 * holders. The class is built with the employee, its resolved role name, and MutableState holders
 * for the edit form, the dialog flag and the delete target. invoke lays these out in a Row and
 * passes the holders on unchanged. Whatever the actions write to them is therefore read by the
 * composable that created them.
 */
package com.syterix.wipos.ui.employees

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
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
import androidx.compose.ui.unit.dp
import com.syterix.wipos.db.entities.Employee

// Card content for one employee: name, role/status line, edit and delete buttons.
internal class EmployeeRowContent(private val employee: Employee, private val roleName: String, private val editingEmployee: MutableState<Employee?>, private val nameField: MutableState<String>, private val pinField: MutableState<String>, private val pinConfirmField: MutableState<String>, private val selectedRoleId: MutableState<String>, private val isActiveField: MutableState<Boolean>, private val showDialog: MutableState<Boolean>, private val deleteTarget: MutableState<Employee?>) {
    @Composable
    operator fun invoke(
        scope: ColumnScope
    ) {

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all width left after the two icon buttons, so the
            // buttons stay at the right edge however long the name is.
            Column(modifier = Modifier.weight(1f)) {
                Text(employee.name, fontWeight = FontWeight.SemiBold)
                // The suffix is added only for inactive employees, e.g. roleName "Cashier" with
                // isActive false shows "Cashier · Inactive", while an active one shows just
                // "Cashier".
                Text(
                    roleName + if (!employee.isActive) " · Inactive" else "",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // remember(employee) keeps the same click lambda across recompositions and builds a
            // new one only when a different employee value arrives.
            IconButton(onClick = remember(employee) { {
                editEmployeeAction(
                    employee,
                    editingEmployee,
                    nameField,
                    pinField,
                    pinConfirmField,
                    selectedRoleId,
                    isActiveField,
                    showDialog
                )
            } }) { Icon(Icons.Default.Edit, "Edit") }
            Spacer(Modifier.width(4.dp))
            // The delete button only hands this employee and the deleteTarget holder to
            // deleteAction.
            IconButton(onClick = remember(employee) { { deleteAction(
                employee,
                deleteTarget
            ) } }) { Icon(Icons.Default.Delete, "Delete") }
        }
    }
}
