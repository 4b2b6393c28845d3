package com.syterix.wipos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syterix.wipos.db.entities.SalesItem
import kotlinx.coroutines.flow.Flow

@Dao
interface SalesItemDao {

    // ═════════════════════════════════════════════════════════════════
    // INSERTS
    // ═════════════════════════════════════════════════════════════════

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertItem(item: SalesItem): Long

    /**
     * Aborts on any key conflict. Room inserts the list in one transaction, so one failing line
     * throws and none are kept.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertItems(items: List<SalesItem>)

    // ═════════════════════════════════════════════════════════════════
    // QUERIES
    // ═════════════════════════════════════════════════════════════════

    @Query("SELECT * FROM sales_items WHERE invoice_id = :invoiceId ORDER BY item_id ASC")
    fun observeItemsByInvoice(invoiceId: Long): Flow<List<SalesItem>>

    @Query("SELECT * FROM sales_items WHERE invoice_id = :invoiceId ORDER BY item_id ASC")
    suspend fun getItemsByInvoice(invoiceId: Long): List<SalesItem>

    /**
     * Newest line first.
     */
    @Query("""
        SELECT * FROM sales_items
        WHERE barcode = :barcode
        ORDER BY created_at DESC
    """)
    suspend fun getItemsByProduct(barcode: String): List<SalesItem>

    @Query("SELECT COUNT(*) FROM sales_items WHERE invoice_id = :invoiceId")
    suspend fun getItemCountByInvoice(invoiceId: Long): Int

    // ═════════════════════════════════════════════════════════════════
    // DASHBOARD AGGREGATES — JOIN sales_master + sales_items
    // ═════════════════════════════════════════════════════════════════

    /**
     * Top-selling products in a date range, by total quantity.
     * Returns top N rows.
     */
    @Query("""
        SELECT si.barcode,
               si.product_name_snapshot,
               SUM(si.quantity_sold) AS totalQtySold,
               SUM(si.line_total)    AS totalRevenue
        FROM sales_items si
        INNER JOIN sales_master sm ON si.invoice_id = sm.invoice_id
        WHERE sm.status    = 'COMPLETED'
          AND sm.timestamp BETWEEN :from AND :to
          AND si.package_group_id IS NULL
        GROUP BY si.barcode
        ORDER BY totalQtySold DESC
        LIMIT :limit
    """)
    /**
     * Counts only COMPLETED invoices, with both range ends inclusive, and leaves out package lines.
     * quantity_sold is summed as stored and refunded_qty is not subtracted. Rows are grouped by
     * barcode, so the name comes from one row of the group if the snapshot name changed between
     * sales.
     */
    suspend fun getTopSellingProducts(
        from: Long,
        to: Long,
        limit: Int = 20
    ): List<TopSellingProduct>

    /**
     * Per-invoice item count for a batch of invoice IDs.
     * Avoids N+1 queries by batching all item-count lookups in one round-trip.
     */
    @Query("""
        SELECT invoice_id AS invoiceId, COUNT(*) AS itemCount
        FROM sales_items
        WHERE invoice_id IN (:invoiceIds)
        GROUP BY invoice_id
    """)
    /**
     * Invoices with no lines produce no row, so a missing id means zero items.
     */
    suspend fun getItemCountsBatch(invoiceIds: List<Long>): List<InvoiceItemCount>

    /** Per-line discount totals for a batch of invoices — one round-trip. */
    @Query("""
        SELECT invoice_id AS invoiceId, SUM(line_discount) AS totalLineDiscount
        FROM sales_items
        WHERE invoice_id IN (:invoiceIds)
        GROUP BY invoice_id
        HAVING SUM(line_discount) > 0
    """)
    /**
     * An invoice without lines, or whose line discounts sum to 0 or less, gets no row rather than
     * a 0.0 row.
     */
    suspend fun getLineDiscountsBatch(invoiceIds: List<Long>): List<InvoiceLineDiscount>

    /**
     * Per-product revenue totals over completed sales in a date range,
     * with the product's current unit and category.
     */
    @Query("""
        SELECT si.barcode,
               si.product_name_snapshot,
               SUM(si.quantity_sold)                AS totalQtySold,
               SUM(si.unit_cost * si.quantity_sold)  AS totalCost,
               SUM(si.line_total)                   AS totalRevenue,
               SUM(si.line_discount)                AS totalDiscount,
               COALESCE(p.unit, 'pcs')              AS unit,
               COALESCE(p.category, '')             AS category
        FROM sales_items si
        INNER JOIN sales_master sm ON si.invoice_id = sm.invoice_id
        LEFT JOIN products p ON si.barcode = p.barcode
        WHERE sm.status    = 'COMPLETED'
          AND sm.timestamp BETWEEN :from AND :to
          AND si.package_group_id IS NULL
        GROUP BY si.barcode
        ORDER BY totalRevenue DESC
    """)
    /**
     * Cost is computed per line: 2.5 sold at a cost of 40.0 adds 100.0. The LEFT JOIN keeps sales
     * of deleted products, with unit 'pcs' and an empty category. Unit and category are current
     * values, not those at sale time. Package lines are left out.
     */
    suspend fun getProductRevenueStats(from: Long, to: Long): List<ProductRevenueStat>

    // ═════════════════════════════════════════════════════════════════
    // REFUND SUPPORT
    // ═════════════════════════════════════════════════════════════════

    /**
     * Sets rather than adds: a second partial refund must pass the new running total.
     */
    @Query("""
        UPDATE sales_items
        SET is_refunded  = 1,
            refunded_qty = :refundedQty
        WHERE item_id = :itemId
    """)
    suspend fun markItemRefunded(itemId: Long, refundedQty: Double)

    /**
     * Sets rather than adds: a line with quantity_sold 3 and 1 already refunded ends at 3.
     * Neither this nor markItemRefunded caps refunded_qty at quantity_sold.
     */
    @Query("""
        UPDATE sales_items
        SET is_refunded  = 1,
            refunded_qty = quantity_sold
        WHERE invoice_id = :invoiceId
    """)
    suspend fun markAllItemsRefunded(invoiceId: Long)

    /** Update an existing line. */
    @androidx.room.Update
    suspend fun updateItem(item: SalesItem)

    /**
     * Deletes every line of an invoice.
     */
    @Query("DELETE FROM sales_items WHERE invoice_id = :invoiceId")
    suspend fun deleteItemsByInvoice(invoiceId: Long)

    // ═════════════════════════════════════════════════════════════════
    // DETAILED REPORT
    // ═════════════════════════════════════════════════════════════════

    /**
     * Per-package rollup of package lines (package_group_id set) over completed sales.
     */
    @Query("""
        SELECT COALESCE(si.package_label, 'Unknown')  AS packageLabel,
               COUNT(DISTINCT si.package_group_id)     AS timesSold,
               SUM(si.quantity_sold)                   AS qtySold,
               SUM(si.line_total)                      AS revenue
        FROM sales_items si
        INNER JOIN sales_master sm ON si.invoice_id = sm.invoice_id
        WHERE sm.status          = 'COMPLETED'
          AND sm.timestamp       BETWEEN :from AND :to
          AND si.package_group_id IS NOT NULL
        GROUP BY packageLabel
        ORDER BY revenue DESC
    """)
    /**
     * Lines sharing a package_group_id are one package sale, so timesSold counts sales, not lines.
     * Lines with no label are grouped under 'Unknown'.
     */
    suspend fun getPackageSalesStats(from: Long, to: Long): List<PackageSalesStat>
}
