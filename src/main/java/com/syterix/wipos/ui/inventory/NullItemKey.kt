/*
 * A function object that ignores its argument and always returns null.
 */
package com.syterix.wipos.ui.inventory

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
