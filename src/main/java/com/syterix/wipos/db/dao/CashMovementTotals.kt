package com.syterix.wipos.db.dao

/** Single-row aggregate ([CashMovementDao.getTotalsForSession]); Room maps the aliased columns by name. */
data class CashMovementTotals(val cashIn: Double, val cashOut: Double)
