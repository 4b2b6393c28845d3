/*
 * Drives the role and employee screens with the real EmployeeViewModel. First, a Barista role is
 * created with two permissions ticked in its dialog, and the stored permission string is checked
 * to decode to exactly those two. Then the same composition switches to the employee list and adds
 * Siti with a PIN and that role. Finally, the test checks that her PIN authenticates her with the
 * role's permissions while a different PIN does not.
 */
package com.syterix.wipos.ui.employees

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.syterix.wipos.model.Permission
import com.syterix.wipos.ui.inventory.BackOfficeTest
import com.syterix.wipos.viewmodel.EmployeeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StaffScreensTest : BackOfficeTest() {
    @Test
    fun aRoleWithPermissionsAndAnEmployeeWhosePinResolvesToThem() {
        activate()
        val staff = vm<EmployeeViewModel>()
        // setContent is called once, so the switch between the two screens is made by flipping
        // this state and letting the composition recompose.
        var roleScreen by mutableStateOf(true)
        // Wired as the shell wires ROLES and EMPLOYEES (SaveRole, SaveEmployee).
        compose.setContent {
            val roles by staff.roles.collectAsState()
            val employees by staff.employees.collectAsState()
            if (roleScreen) RoleListScreen(roles, staff::saveRole, staff::deleteRole, onBack = {})
            else EmployeeListScreen(employees, roles, staff::saveEmployee, staff::deleteEmployee, onBack = {})
        }
        val allowed = setOf(Permission.ACCESS_POS, Permission.ACCESS_TRANSACTIONS)
        compose.onNodeWithContentDescription("Add role").performClick()
        type("Role name", "Barista")
        // Each Permission's label is the row text that tick finds in the role dialog.
        allowed.forEach { tick(it.label) }
        click("Save")
        until { staff.roles.value.any { it.name == "Barista" } }
        // Permissions are stored as a CSV string on the role; setFromCsv turns it back into the
        // set that was ticked.
        assertEquals(allowed, Permission.setFromCsv(staff.roles.value.single { it.name == "Barista" }.permissions))

        roleScreen = false
        compose.onNodeWithContentDescription("Add employee").performClick()
        type("Name", "Siti"); type("PIN", "4321"); type("Confirm PIN", "4321")
        click("Barista"); click("Save")
        until { staff.employees.value.any { it.name == "Siti" } }
        // tryPin resolves a PIN to the employee together with the permissions of their role; a PIN
        // that matches no one gives null.
        val auth = runBlocking { staff.tryPin("4321") }!!
        assertEquals("Siti", auth.employee.name)
        assertEquals(allowed, auth.permissions)
        assertNull(runBlocking { staff.tryPin("1234") })
    }
}
