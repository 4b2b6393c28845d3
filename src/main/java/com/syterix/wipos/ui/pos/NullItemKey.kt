/*
 * Ignores its argument and returns null for every item passed.
 */
package com.syterix.wipos.ui.pos

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
