/*
 * Supplies a key function that maps any item to null.
 */
package com.syterix.wipos.ui.packages

val ItemsDefaultKey: (Any?) -> Nothing? = { null }
