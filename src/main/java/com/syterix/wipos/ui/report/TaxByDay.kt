package com.syterix.wipos.ui.report

// ── Tax report model ──────────────────────────────────────────────────────────

data class TaxByDay(val dayLabel: String, val dayStartMs: Long, val taxAmount: Double)
