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

    @Query("SELECT * FROM sales_items WHERE invoice_id = :invoiceId ORDER BY line_number ASC")
    fun observeItemsByInvoice(invoiceId: Long): Flow<List<SalesItem>>

    @Query("SELECT * FROM sales_items WHERE invoice_id = :invoiceId ORDER BY line_number ASC")
    suspend fun getItemsByInvoice(invoiceId: Long): List<SalesItem>

    /**
     * Highest id first.
     */
    @Query("SELECT * FROM sales_items WHERE product_barcode = :barcode ORDER BY id DESC")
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
        SELECT 
            si.product_barcode AS barcode,
            si.product_name_snapshot AS productName,
            SUM(si.qty_sold) AS totalQty,
            SUM(si.sales_without_vat) AS totalSales
        FROM sales_items si
        INNER JOIN sales_master sm ON si.invoice_id = sm.id
        WHERE sm.invoice_status = 'COMPLETED'
          AND sm.created_at >= :from AND sm.created_at <= :to
        GROUP BY si.product_barcode
        ORDER BY totalQty DESC
        LIMIT :limit
    """)
    /**
     * Counts only COMPLETED invoices, with both range ends inclusive. qty_sold is summed as stored
     * and refunded_qty is not subtracted. Rows are grouped by barcode, so productName comes from
     * one row of the group if the snapshot name changed between sales.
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
        SELECT invoice_id AS invoiceId,
               COALESCE(SUM(item_discount_amount), 0.0) AS lineDiscounts
        FROM sales_items
        WHERE invoice_id IN (:invoiceIds)
        GROUP BY invoice_id
    """)
    /**
     * As with getItemCountsBatch, an invoice without lines gets no row rather than a 0.0 row.
     */
    suspend fun getLineDiscountsBatch(invoiceIds: List<Long>): List<InvoiceLineDiscount>

    /**
     * Per-product revenue totals over completed sales in a date range,
     * with the product's current unit and category.
     */
    @Query("""
        SELECT
            si.product_barcode AS barcode,
            si.product_name_snapshot AS product_name_snapshot,
            SUM(si.qty_sold) AS total_qty_sold,
            COALESCE(SUM(si.qty_sold * si.direct_cost_snapshot), 0.0) AS total_cost,
            COALESCE(SUM(si.sales_without_vat), 0.0) AS total_revenue,
            COALESCE(SUM(si.item_discount_amount), 0.0) AS total_discount,
            COALESCE(p.unit, 'pcs') AS unit,
            COALESCE(p.category, '') AS category
        FROM sales_items si
        INNER JOIN sales_master sm ON si.invoice_id = sm.id
        LEFT JOIN products p ON p.barcode = si.product_barcode
        WHERE sm.invoice_status = 'COMPLETED'
          AND sm.created_at >= :from AND sm.created_at <= :to
        GROUP BY si.product_barcode
        ORDER BY total_revenue DESC
    """)
    /**
     * Cost is computed per line: 2.5 sold at a cost of 40.0 adds 100.0. The LEFT JOIN keeps sales
     * of deleted products, with unit 'pcs' and an empty category. Unit and category are current
     * values, not those at sale time.
     */
    suspend fun getProductRevenueStats(from: Long, to: Long): List<ProductRevenueStat>

    // ═════════════════════════════════════════════════════════════════
    // REFUND SUPPORT
    // ═════════════════════════════════════════════════════════════════

    @Query("UPDATE sales_items SET refunded_qty = refunded_qty + :refundedQty WHERE id = :itemId")
    suspend fun markItemRefunded(itemId: Long, refundedQty: Double)

    /**
     * Sets rather than adds: a line with qty_sold 3 and 1 already refunded ends at 3.
     * markItemRefunded adds instead, and neither caps refunded_qty at qty_sold.
     */
    @Query("UPDATE sales_items SET refunded_qty = qty_sold WHERE invoice_id = :invoiceId")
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
     * Package / combo per-row sales, restricted to lines whose product is
     * flagged `combo = 1`. One row per sales line.
     */
    @Query("""
        SELECT
            si.id                              AS rowId,
            DATE(sm.created_at / 1000, 'unixepoch') AS saleDate,
            sm.invoice_number                  AS saleInvoice,
            si.product_name_snapshot           AS product,
            si.direct_cost_snapshot            AS sourceCost,
            si.product_price_snapshot          AS sellingCost,
            COALESCE(NULLIF(si.product_variant_snapshot, ''), '-') AS variant,
            vc.name                            AS productCategory,
            COALESCE(u.username, 'Unknown')    AS bagger,
            c.name                             AS pos,
            sm.approver_manager_id             AS branchId
          FROM sales_items si
          INNER JOIN sales_master sm ON si.invoice_id = sm.id
          LEFT  JOIN FitxProductsDartLive p ON p.id = si.product_barcode
          LEFT  JOIN variant_categories vc ON CAST(vc.id AS TEXT) = p.variant_category
          LEFT  JOIN counter c ON c.counter_id = sm.assigned_pos_id
          LEFT  JOIN users u ON u.globalId = sm.assigned_bagger_id
         WHERE sm.invoice_status = 'COMPLETED'
           AND sm.created_at >= :from AND sm.created_at <= :to
           AND p.combo = 1
         ORDER BY sm.created_at ASC
    """)
    /**
     * The p.combo = 1 filter drops lines with no matching FitxProductsDartLive row, despite the
     * LEFT JOIN. saleDate is the UTC date because 'unixepoch' is used without 'localtime'. vc.id
     * is cast to text to compare with p.variant_category.
     */
    suspend fun getPackageSalesStats(from: Long, to: Long): List<PackageSalesStat>
}
