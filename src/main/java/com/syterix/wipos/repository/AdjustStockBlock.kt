/*
 * Routes a signed stock change to increment or decrement by barcode; zero does nothing.
 */
package com.syterix.wipos.repository

internal suspend fun WiPosRepository.adjustStockBlock(delta: Double, barcode: String) {
    when {
        delta > 0 -> productDao.incrementStock(barcode, delta)
        // The negation passes a positive amount, e.g. -3 becomes 3.
        delta < 0 -> productDao.decrementStock(barcode, -delta)
    }
}
