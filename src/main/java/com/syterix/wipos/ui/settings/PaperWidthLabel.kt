/*
 * Identity label mapper: each paper-width value is shown exactly as stored.
 */
package com.syterix.wipos.ui.settings

internal object PaperWidthLabel : (String) -> String {
    override fun invoke(it: String): String = it
}
