/*
 * Shows a sales report for the range picked with the chips. Changing the range computes its
 * millisecond bounds and asks the view model to reload, and every card is drawn from the view
 * model's uiState. toSummary derives the printer summary from that state on each recomposition,
 * and the same summary feeds both the Summary card and Print. Staff, category and customer totals
 * are grouped here from the state's invoice and product rows.
 */
package com.syterix.wipos.ui.report

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.printer.PrinterService
import com.syterix.wipos.ui.components.MinimalHeader
import com.syterix.wipos.viewmodel.SalesReportUiState
import com.syterix.wipos.viewmodel.SalesReportViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Sales report of a date range: totals, payment methods, top products, categories, staff,
 * customers (with the customer add-on), packages, refunds and voids, stock to reorder, and the
 * refunded transactions. Print sends the totals to the receipt printer.
 */
@Composable
fun SalesReportScreen(
    vm: SalesReportViewModel,
    settings: AppSettings,
    myKasihEnabled: Boolean,
    fnbEnabled: Boolean,
    customerEnabled: Boolean,
    onBack: () -> Unit,
    onPrintReceipt: (invoiceNumber: String) -> Unit,
) {
    // Both flows are collected as Compose state, so a reload or an expanded row recomposes the
    // screen.
    val state by vm.uiState.collectAsState()
    val expandedItems by vm.expandedItems.collectAsState()
    // The range lives only in this screen, so leaving and coming back starts again on TODAY.
    var range by remember { mutableStateOf(ReportDateRange.TODAY) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Remembered so that one formatter is reused; it uses the device locale and the default time
    // zone.
    val timeFmt = remember { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()) }
    // Runs on first composition and on every range change. The bounds are taken at that moment,
    // from the clock at that time.
    LaunchedEffect(range) { range.bounds().let { (from, to) -> vm.setDateRange(from, to) } }
    // Recomputed on each recomposition from the current state; the Summary card shows the same
    // object that Print sends.
    val summary = state.toSummary()

    Scaffold(
        topBar = {
            MinimalHeader(onBack) {
                TextButton(onClick = {
                    scope.launch {
                        // Printing uses the from and to dates held in state, not the chip. A
                        // Failure shows its message in the snackbar; any other result shows
                        // nothing.
                        val r = PrinterService.printSalesReport(context, settings, state.fromDate, state.toDate, summary)
                        if (r is PrinterService.PrintResult.Failure) snackbar.showSnackbar(r.message)
                    }
                }) { Text("Print") }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Text("Sales Report", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                ReportRangeChips(range) { range = it }
                if (state.isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
                state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
            item {
                ReportCard("Summary") {
                    // Net revenue and average sale are not set in toSummary; they come from
                    // SalesSummary itself.
                    StatRow("Net revenue", money(summary.netRevenue), bold = true)
                    StatRow("Gross revenue", money(summary.totalRevenue))
                    StatRow("Discounts", money(summary.totalDiscount))
                    StatRow("Transactions", summary.transactionCount.toString())
                    StatRow("Average sale", money(summary.avgOrderValue))
                    if (myKasihEnabled) StatRow("MyKasih", money(summary.myKasihRevenue))
                }
            }
            item {
                ReportCard("Payment methods") {
                    if (state.paymentTotals.isEmpty()) EmptyMessage("No payments in this period.")
                    state.paymentTotals.forEach { StatRow(it.method, money(it.total)) }
                }
            }
            item {
                ReportCard("Top products") {
                    if (state.topProducts.isEmpty()) EmptyMessage("No products sold in this period.")
                    state.topProducts.forEach {
                        StatRow("${it.productNameSnapshot} × ${qtyLabel(it.totalQtySold)}", money(it.totalRevenue))
                    }
                }
            }
            // Optional cards are added only when their list is non-empty, unlike payments and
            // products, which show a message instead.
            val categories = state.categoryStats()
            if (categories.isNotEmpty()) item {
                ReportCard("Categories") { categories.forEach { StatRow(it.category.ifBlank { "Uncategorised" }, money(it.revenue)) } }
            }
            val staff = state.employeeStats()
            if (staff.isNotEmpty()) {
                item { Text("Staff", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
                // Each cashierName appears once because employeeStats groups by it, which makes it
                // usable as the item key.
                items(staff, key = { it.cashierName }) { Card(Modifier.fillMaxWidth(), content = employeeStatContent(it)) }
            }
            if (customerEnabled) {
                // Customer totals are computed only when the customer add-on is on.
                val customers = state.customerStats()
                if (customers.isNotEmpty()) item {
                    ReportCard("Customers") {
                        customers.forEach { StatRow("${it.displayName} (${it.visitCount})", money(it.totalSpend)) }
                    }
                }
            }
            if (state.packageSalesStats.isNotEmpty()) item {
                ReportCard("Packages") {
                    state.packageSalesStats.map { PackageStat(it.packageLabel, it.timesSold, it.qtySold, it.revenue) }
                        .forEach { StatRow("${it.packageLabel} × ${it.timesSold}", money(it.revenue)) }
                }
            }
            item {
                ReportCard("Refunds and voids") {
                    // Counts and sums come from the refunded and voided invoice lists in state;
                    // each stat's second string is not shown in the row.
                    listOf(
                        RefundVoidStat("Refunded", "REFUNDED", state.refundedInvoices.size, state.refundedInvoices.sumOf { it.totalAmount }),
                        RefundVoidStat("Voided", "VOID", state.voidedInvoices.size, state.voidedInvoices.sumOf { it.totalAmount }),
                    ).forEach { StatRow("${it.reason} (${it.count})", money(it.amount)) }
                }
            }
            if (state.reorderList.isNotEmpty()) item {
                ReportCard("Low stock") {
                    // Stock goes through qtyLabel, so 4.0 reads "4"; the alert level is printed as
                    // stored.
                    state.reorderList.map { LowStockItem(it.barcode, it.productName, it.category, it.stockBalance, it.lowStockAlert, it.unit) }
                        .forEach { StatRow(it.name, "${qtyLabel(it.stockBalance)} ${it.unit} (alert ${it.lowStockAlert})") }
                }
            }
            item { Text("Refunded transactions", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
            // RefundedTxListContent returns a list-scope block, which is invoked on this
            // LazyColumn's scope so that its rows join the same list. An invoice missing from
            // itemCounts counts as 0 items.
            RefundedTxListContent(
                state.refundedInvoices.map { it.toRecord(state.itemCounts[it.invoiceId] ?: 0) }, timeFmt, expandedItems,
                vm::loadItemsForInvoice, onPrintReceipt, settings.adminPasscode,
            )(this)
        }
    }
}

/** Chips choosing the report's range; the chosen one is highlighted. */
@Composable
internal fun ReportRangeChips(selected: ReportDateRange, onSelect: (ReportDateRange) -> Unit) {
    // Scrolls sideways so that every chip stays reachable on narrow screens.
    Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        ReportDateRange.entries.forEach { r ->
            FilterChip(selected = r == selected, onClick = { onSelect(r) }, label = { Text(r.label) })
        }
    }
}

/** First and last millisecond of the range, counted from [now]; weeks start on the locale's first day. */
internal fun ReportDateRange.bounds(now: Long = System.currentTimeMillis()): Pair<Long, Long> {
    // Today at 00:00:00.000 local time; every range is built from this calendar.
    val day = Calendar.getInstance().apply {
        timeInMillis = now
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    // Midnight plus 86 400 000 ms (24 hours) minus one gives 23:59:59.999 today. TODAY, WEEK and
    // MONTH all end there, so each of them includes today.
    val endOfToday = day.timeInMillis + 86_400_000L - 1
    return when (this) {
        ReportDateRange.TODAY -> day.timeInMillis to endOfToday
        // Moves to the locale's first day within the current week, keeping 00:00; on that first
        // day itself, the range is just today.
        ReportDateRange.WEEK -> day.apply { set(Calendar.DAY_OF_WEEK, firstDayOfWeek) }.timeInMillis to endOfToday
        ReportDateRange.MONTH -> day.apply { set(Calendar.DAY_OF_MONTH, 1) }.timeInMillis to endOfToday
        // Sets this month's 1st, takes one millisecond earlier as the end (the last moment of the
        // month before), then steps one month back to that month's 1st. Run on any day of a month,
        // the range covers the whole previous month.
        ReportDateRange.LAST_MONTH -> {
            day.set(Calendar.DAY_OF_MONTH, 1)
            val end = day.timeInMillis - 1
            day.add(Calendar.MONTH, -1)
            day.timeInMillis to end
        }
    }
}

/** The report's totals in the printer's form; line discounts are taken off before the subtotal. */
internal fun SalesReportUiState.toSummary(): SalesSummary {
    // Sum of the per-line discounts, with null entries counted as 0.
    val itemDiscount = lineDiscounts.values.sumOf { it ?: 0.0 }
    // Method names are upper-cased so the lookups below match whatever case the rows use. A method
    // other than the four named below gets no total of its own here.
    val byMethod = paymentTotals.associate { it.method.uppercase() to it.total }
    // Gross revenue is grossSales with the line discounts added back, so 100.00 gross plus 5.00 of
    // line discount gives 105.00. A null summary makes the revenue, count and bill discount 0.
    return SalesSummary(
        totalRevenue = (summary?.grossSales ?: 0.0) + itemDiscount,
        transactionCount = summary?.invoiceCount ?: 0,
        cashRevenue = byMethod["CASH"] ?: 0.0,
        qrRevenue = byMethod["QR"] ?: 0.0,
        cardRevenue = byMethod["CARD"] ?: 0.0,
        myKasihRevenue = byMethod["MYKASIH"] ?: 0.0,
        totalItemDiscount = itemDiscount,
        totalBillDiscount = summary?.totalDiscount ?: 0.0,
    )
}

/**
 * Revenue and quantity are summed over each category's product rows, and the count is the number
 * of rows; results are sorted by revenue, highest first.
 */
private fun SalesReportUiState.categoryStats() = productStats.groupBy { it.category }.map { (cat, rows) ->
    CategoryStat(cat, rows.sumOf { it.totalRevenue }, rows.sumOf { it.totalQtySold }, rows.size)
}.sortedByDescending { it.revenue }

/**
 * Invoices with a null or blank cashier are left out. Each cashier gets the sum and count of their
 * invoice totals, with the fourth value always 0.0, sorted by revenue.
 */
private fun SalesReportUiState.employeeStats() = invoices.filter { !it.cashierName.isNullOrBlank() }
    .groupBy { it.cashierName!! }
    .map { (name, sales) -> EmployeeStat(name, sales.sumOf { it.totalAmount }, sales.size, 0.0) }
    .sortedByDescending { it.revenue }

/**
 * Grouped by phone, so one phone with different names is one entry. The name is the first
 * non-blank one, or else the phone, and the last visit is the latest timestamp; maxOf always has a
 * value because every group holds at least one invoice.
 */
private fun SalesReportUiState.customerStats() = invoices.filter { !it.customerPhone.isNullOrBlank() }
    .groupBy { it.customerPhone!! }
    .map { (phone, sales) ->
        CustomerStat(phone, sales.firstNotNullOfOrNull { it.customerName?.takeIf(String::isNotBlank) } ?: phone,
            sales.sumOf { it.totalAmount }, sales.size, sales.maxOf { it.timestamp })
    }
    .sortedByDescending { it.totalSpend }

@Composable
private fun ReportCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            content()
        }
    }
}

@Composable
private fun StatRow(label: String, value: String, bold: Boolean = false) {
    Row(Modifier.fillMaxWidth()) {
        // The label takes the remaining width, so the values line up at the right edge.
        Text(label, Modifier.weight(1f), fontWeight = if (bold) FontWeight.Bold else null)
        Text(value, fontWeight = if (bold) FontWeight.Bold else null)
    }
}

/**
 * Two decimals with the RM prefix, so 12.5 gives "RM 12.50"; the format uses the default locale.
 */
private fun money(v: Double) = "RM ${"%.2f".format(v)}"

/**
 * Whole numbers lose their decimals and others keep two: 3.0 gives "3", 1.25 gives "1.25", 1.234
 * gives "1.23".
 */
private fun qtyLabel(v: Double) = if (v == v.toLong().toDouble()) v.toLong().toString() else "%.2f".format(v)
