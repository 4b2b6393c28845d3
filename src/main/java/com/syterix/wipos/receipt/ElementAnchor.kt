package com.syterix.wipos.receipt

/** Horizontal placement of an element on its row. */
enum class ElementAnchor { START, CENTER, END }
