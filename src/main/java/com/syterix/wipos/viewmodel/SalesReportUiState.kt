package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.dao.PackageSalesStat
import com.syterix.wipos.db.dao.PaymentMethodTotal
import com.syterix.wipos.db.dao.ProductRevenueStat
import com.syterix.wipos.db.dao.SalesSummary
import com.syterix.wipos.db.dao.TerminalSalesRow
import com.syterix.wipos.db.dao.TopSellingProduct
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster

/** Immutable snapshot of everything shown on the Sales Report screen. */
data class SalesReportUiState(
    val fromDate           : Long,
    val toDate             : Long,
    val summary            : SalesSummary? = null,
    val invoices           : List<SalesMaster>            = emptyList(),
    val paymentTotals      : List<PaymentMethodTotal>     = emptyList(),
    val refundedInvoices   : List<SalesMaster>             = emptyList(),
    val voidedInvoices     : List<SalesMaster>             = emptyList(),
    val topProducts        : List<TopSellingProduct>      = emptyList(),
    val productStats       : List<ProductRevenueStat>     = emptyList(),
    val itemCounts         : Map<Long, Int>               = emptyMap(),
    val lineDiscounts      : Map<Long, Double?>           = emptyMap(),
    val discountedItems    : Map<Long, List<SalesItem>>   = emptyMap(),
    val packageSalesStats  : List<PackageSalesStat>       = emptyList(),
    val reorderList        : List<Product>                = emptyList(),
    /** Per-terminal sales breakdown. */
    val terminalBreakdown  : List<TerminalSalesRow>       = emptyList(),
    val isLoading          : Boolean = false,
    /** True while a cloud sync is in progress. */
    val isSyncingCloud     : Boolean = false,
    val error              : String? = null
)
