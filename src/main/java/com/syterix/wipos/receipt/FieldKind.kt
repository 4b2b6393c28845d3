/*
 * Declares seven field kinds as a plain enum with no properties.
 */
package com.syterix.wipos.receipt

enum class FieldKind {
    STATIC_LABEL_VALUE,
    STATIC_TEXT,
    MULTI_LINE_BOUND,
    ITEMS_BLOCK,
    CUSTOM_TEXT,
    RULE,
    SPACER
}
