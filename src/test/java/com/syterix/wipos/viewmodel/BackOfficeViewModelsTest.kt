package com.syterix.wipos.viewmodel

import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.model.Permission
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** Staff, expenses, packages and restock, each through its view model, against the stand-in cloud. */
@RunWith(RobolectricTestRunner::class)
class BackOfficeViewModelsTest : ViewModelTest() {

    @Test
    fun employeesAndRoles() {
        val vm = vm<EmployeeViewModel>()
        vm.saveRole(null, "Kitchen Lead", setOf(Permission.ACCESS_POS, Permission.MANAGE_EXPENSES))
        until { "Kitchen Lead" in cloud("roles", "name") }
        val lead = now { db.roleDao().getAll() }.single { it.name == "Kitchen Lead" }

        vm.saveEmployee(null, "Aminah", "4321", lead.roleId, true)
        until { "Aminah" in cloud("employees", "name") }
        val auth = now { vm.tryPin("4321") }!!
        assertEquals("Aminah", auth.employee.name)
        assertTrue(auth.has(Permission.MANAGE_EXPENSES) && !auth.has(Permission.MANAGE_EMPLOYEES))
        assertNull(now { vm.tryPin("0000") })

        // A role with staff on it stays; once the employee is gone it goes, here and in the cloud.
        vm.deleteRole(lead.roleId)
        until { vm.uiState.value.message?.startsWith("Cannot delete") == true }
        vm.deleteEmployee(auth.employee.employeeId)
        until { "Aminah" !in cloud("employees", "name") }
        vm.deleteRole(lead.roleId)
        until { "Kitchen Lead" !in cloud("roles", "name") && repo.getRoleById(lead.roleId) == null }
    }

    @Test
    fun expensesWithARecurringTemplate() {
        val vm = vm<ExpenseViewModel>()
        vm.saveExpense("rent", null, 800.0, "Rent", "2025-01-31", "MONTHLY", 31)
        vm.saveExpense("wifi", null, 99.0, "Wi-Fi", "2025-01-01", "MONTHLY", 1)
        until { cloud("expenses", "expense_id").containsAll(listOf("rent", "wifi")) }

        vm.ensureLoaded()
        val cal = Calendar.getInstance()
        val month = "%04d%02d".format(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1)
        // Day 31 falls due on the month's last day, in months shorter than 31 days too.
        val rentDue = cal.get(Calendar.DAY_OF_MONTH) == cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        until { cloud("expenses", "expense_id").containsAll(listOfNotNull("wifi-$month", "rent-$month".takeIf { rentDue })) }
        assertEquals("ONCE", now { repo.getExpenseById("wifi-$month") }!!.recurrence)
        assertEquals(rentDue, now { repo.getExpenseById("rent-$month") } != null)

        vm.deleteExpense("wifi")
        until { "wifi" !in cloud("expenses", "expense_id") }
    }

    @Test
    fun packagesWithOptionsAndStock() {
        now { repo.insertProduct(Product("T1", "Teh", stockBalance = 5.0)); repo.insertProduct(Product("K1", "Kopi")) }
        val vm = vm<PackageViewModel>()
        vm.savePackage("pk", "Breakfast", "Morning set", null, true)
        vm.saveOption("a", "pk", "Set A", 9.9, true, listOf("T1" to 2.0))
        vm.saveOption("b", "pk", "Set B", 8.9, true, listOf("K1" to 1.0))
        val packages = vm.watch(vm.packages)
        until { packages.value.singleOrNull()?.options?.size == 2 && cloud("package_option_items", "option_id").size == 2 }
        val options = packages.value.single().options.associateBy { it.optionId }
        assertTrue(options.getValue("a").isAvailable)
        assertEquals("Out of stock: Kopi", options.getValue("b").unavailableReason)
        assertEquals(listOf("pk"), cloud("packages", "package_id"))

        vm.deleteOption("b")
        until { cloud("package_options", "option_id") == listOf("a") && packages.value.single().options.size == 1 }
    }

    @Test
    fun restockReceivesGoods() {
        now { repo.insertProduct(Product("T1", "Teh", itemCost = 1.2, stockBalance = 5.0)) }
        val vm = vm<RestockViewModel>()
        val events = mutableListOf<RestockEvent>()
        vm.viewModelScope.launch { vm.events.collect { events += it } }
        val history = vm.watch(vm.history)

        vm.setSupplierName("Borong Jaya")
        vm.addByQuery("T1")
        vm.addByQuery("nope")
        until { vm.uiState.value.lineItems.size == 1 && events.isNotEmpty() }
        assertEquals(RestockEvent.ShowMessage("Product not found: nope"), events.single())
        vm.updateItemQty("T1", 12.0)
        vm.submit()
        until { events.size == 2 && history.value.size == 1 && cloud("restock_items", "qty").isNotEmpty() }

        assertTrue(events[1] is RestockEvent.Success)
        assertEquals(17.0, now { repo.getProductByBarcode("T1") }!!.stockBalance, 0.0)
        assertEquals(listOf("Borong Jaya"), cloud("restock_master", "supplier_name"))
        assertEquals(listOf("17.0"), cloud("products", "stock_balance"))
        assertEquals(12.0, history.value.single().items.single().qty, 0.0)
        assertEquals(RestockUiState(), vm.uiState.value)
    }
}
