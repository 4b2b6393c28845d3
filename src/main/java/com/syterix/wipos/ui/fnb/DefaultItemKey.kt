package com.syterix.wipos.ui.fnb

// Default per-item lambda: yields no value for any item.
private object DefaultItemKey : (Any?) -> Any? {
    /**
     * Every item yields the same null, so nothing tells items apart.
     */
    override fun invoke(item: Any?): Any? = null
}
