/*
 * Links or unlinks one tag for a customer phone, chosen by the on flag.
 */
package com.syterix.wipos.repository

import com.syterix.wipos.db.entities.CustomerTagMap

internal suspend fun WiPosRepository.setCustomerTagImpl(customerPhone: String, tagId: String, on: Boolean) {
    if (on) customerTagDao.upsertLink(CustomerTagMap(customerPhone, tagId))
    else customerTagDao.unlink(customerPhone, tagId)
}
