package com.syterix.wipos.ui.packages

// Default content type for list items: no type-aware reuse.
@Suppress("UNUSED_PARAMETER")
internal object NullContentType : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
