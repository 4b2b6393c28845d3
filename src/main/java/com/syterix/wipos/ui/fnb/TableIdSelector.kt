/*
 * Key selector that returns a table's tableId as Any.
 */
package com.syterix.wipos.ui.fnb

import com.syterix.wipos.db.entities.FnbTable

internal object TableIdSelector : (FnbTable) -> Any {
    override fun invoke(it: FnbTable): Any {
        return it.tableId
    }
}
