package com.syterix.wipos.db.entities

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
data class SalesMaster(
  val invoiceId: Long = 0,

  val invoiceNumber: String,
  val timestamp: Long = System.currentTimeMillis(),

  // ── Pricing ────────────────────────────────────────────────────────────
  val subtotal: Double = 0.0,
  val discountAmount: Double = 0.0,
  val discountPercent: Double = 0.0,
  val totalAmount: Double = 0.0,

  // ── Payment ────────────────────────────────────────────────────────────
  val amountPaid: Double = 0.0,
  val changeGiven: Double = 0.0,            // For cash payment
  val paymentMethod: String = "CASH",
  val transactionType: String = "SALE",
  val status: String = "COMPLETED",
  val discountDesc: String = "",
  val billRemark: String? = null,           // Optional note for this bill
  val originalInvoiceId: Long? = null,

  // ── Customer (optional) ────────────────────────────────────────────────
  val customerName: String? = null,
  val customerPhone: String? = null,

  // ── Metadata ───────────────────────────────────────────────────────────
  val createdAt: Long = System.currentTimeMillis(),
  val updatedAt: Long = System.currentTimeMillis(),
  val syncedToCloud: Int = 0,

  // ── Tax / Rounding ─────────────────────────────────────────────────────
  val taxAmount: Double = 0.0,
  val roundingAmount: Double = 0.0,

  // ── Void and cashier tracking ──────────────────────────────────────────
  /** Reason this transaction was voided (null if never voided). */
  val voidReason: String? = null,
  /** Name of the cashier who processed this sale. */
  val cashierName: String? = null,

  // ── Refund reason and stock-return tracking ─────────────────────────────
  /** Optional reason provided by the cashier for why the refund was issued. */
  val refundReason: String? = null,
  /**
   * true  = items were physically returned to stock (default).
   * false = refund granted without returning goods — no-return refund.
   */
  val stockReturned: Boolean = true,
  /**
   * Reason why stock was NOT returned for a no-return refund.
   * null for normal transactions.
   */
  val noReturnReason: String? = null,

  // ── Receipt token ───────────────────────────────────────────────────────
  /** Receipt token for this transaction; empty string when none was set. */
  val receiptToken: String = "",

  // ── Satellite sync ──────────────────────────────────────────────────────
  /** Satellite sync state for this transaction. */
  val satellitePending: Int = 0,

  /** The ID of the POS terminal or outlet that generated this transaction. */
  val terminalId: String = "",

  val primaryEmployeeId: String? = null,
  val discountRuleId: String? = null // Tie to DiscountRule
)
