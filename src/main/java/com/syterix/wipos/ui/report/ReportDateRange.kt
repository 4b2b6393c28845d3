package com.syterix.wipos.ui.report

/**
 * Selectable report periods, each carrying a human-readable label string.
 */
enum class ReportDateRange(val label: String) { TODAY("Today"), WEEK("This Week"), MONTH("This Month"), LAST_MONTH("Last Month") }
