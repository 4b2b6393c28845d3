/*
 * Content-type function that ignores its item and always returns null.
 */
package com.syterix.wipos.ui.settings.receipt

object NullContentTypeLambda : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
