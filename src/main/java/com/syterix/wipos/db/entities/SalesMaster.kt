package com.syterix.wipos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Index
import kotlinx.serialization.Serializable

/**
 * Header/master record for a complete invoice/transaction.
 *
 * Tracking fields:
 *   subtotal          — sum of (unitPrice × qty) BEFORE any bill discount
 *   discountAmount    — total discount
 *   discountPercent   — discount as % of subtotal (0 if flat amount only)
 *   totalAmount       — actual sales total (subtotal minus discount)
 *   amountPaid            — total amount paid by customer
 *   changeGiven           — change returned to customer (for cash payment)
 *   paymentMethod         — payment method, CASH by default
 *   transactionType       — transaction type, SALE by default
 *   status                — transaction status, COMPLETED by default
 *   discountDesc          — human-readable description of the discount
 *   billRemark            — optional note for this bill
 *   originalInvoiceId     — reference to original invoice (for refunds)
 *   customerName          — optional customer name
 *   customerPhone         — optional customer phone
 */
@Serializable
@Entity(
    tableName = "sales_master",
    indices = [
        Index(value = ["receipt_token"], unique = true),
        Index(value = ["status", "timestamp"]),
        Index(value = ["updated_at"]),
        Index(value = ["invoice_number"])
    ]
)
data class SalesMaster(
  @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "invoice_id") val invoiceId: Long = 0,

  @ColumnInfo(name = "invoice_number") val invoiceNumber: String,
  @ColumnInfo(name = "timestamp") val timestamp: Long = System.currentTimeMillis(),

  // ── Pricing ────────────────────────────────────────────────────────────
  @ColumnInfo(name = "subtotal") val subtotal: Double = 0.0,
  @ColumnInfo(name = "discount_amount") val discountAmount: Double = 0.0,
  @ColumnInfo(name = "discount_percent") val discountPercent: Double = 0.0,
  @ColumnInfo(name = "total_amount") val totalAmount: Double = 0.0,

  // ── Payment ────────────────────────────────────────────────────────────
  @ColumnInfo(name = "amount_paid") val amountPaid: Double = 0.0,
  @ColumnInfo(name = "change_given") val changeGiven: Double = 0.0,            // For cash payment
  @ColumnInfo(name = "payment_method") val paymentMethod: String = "CASH",
  @ColumnInfo(name = "transaction_type") val transactionType: String = "SALE",
  @ColumnInfo(name = "status") val status: String = "COMPLETED",
  @ColumnInfo(name = "discount_desc") val discountDesc: String = "",
  @ColumnInfo(name = "bill_remark") val billRemark: String? = null,           // Optional note for this bill
  @ColumnInfo(name = "original_invoice_id") val originalInvoiceId: Long? = null,

  // ── Customer (optional) ────────────────────────────────────────────────
  @ColumnInfo(name = "customer_name") val customerName: String? = null,
  @ColumnInfo(name = "customer_phone") val customerPhone: String? = null,

  // ── Metadata ───────────────────────────────────────────────────────────
  @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
  @ColumnInfo(name = "updated_at") val updatedAt: Long = System.currentTimeMillis(),
  @ColumnInfo(name = "synced_to_cloud") val syncedToCloud: Int = 0,

  // ── Tax / Rounding ─────────────────────────────────────────────────────
  @ColumnInfo(name = "tax_amount") val taxAmount: Double = 0.0,
  @ColumnInfo(name = "rounding_amount") val roundingAmount: Double = 0.0,

  // ── Void and cashier tracking ──────────────────────────────────────────
  /** Reason this transaction was voided (null if never voided). */
  @ColumnInfo(name = "void_reason") val voidReason: String? = null,
  /** Name of the cashier who processed this sale. */
  @ColumnInfo(name = "cashier_name") val cashierName: String? = null,

  // ── Refund reason and stock-return tracking ─────────────────────────────
  /** Optional reason provided by the cashier for why the refund was issued. */
  @ColumnInfo(name = "refund_reason") val refundReason: String? = null,
  /**
   * true  = items were physically returned to stock (default).
   * false = refund granted without returning goods — no-return refund.
   */
  @ColumnInfo(name = "stock_returned", defaultValue = "1") val stockReturned: Boolean = true,
  /**
   * Reason why stock was NOT returned for a no-return refund.
   * null for normal transactions.
   */
  @ColumnInfo(name = "no_return_reason") val noReturnReason: String? = null,

  // ── Receipt token ───────────────────────────────────────────────────────
  /** Receipt token for this transaction; empty string when none was set. */
  @ColumnInfo(name = "receipt_token") val receiptToken: String = "",

  // ── Satellite sync ──────────────────────────────────────────────────────
  /** Satellite sync state for this transaction. */
  @ColumnInfo(name = "satellite_pending", defaultValue = "0") val satellitePending: Int = 0,

  /** The ID of the POS terminal or outlet that generated this transaction. */
  @ColumnInfo(name = "terminal_id", defaultValue = "''") val terminalId: String = "",

  @ColumnInfo(name = "primary_employee_id") val primaryEmployeeId: String? = null,
  @ColumnInfo(name = "discount_rule_id") val discountRuleId: String? = null // Tie to DiscountRule
)
