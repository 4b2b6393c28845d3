/*
 * Two values that name the product feed's tabs.
 */
package com.syterix.wipos.ui.pos

enum class ProductFeedTab { PRODUCTS, PACKAGES }
