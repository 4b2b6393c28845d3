/*
 * Serialises a permission set to comma-joined enum names, readable by setFromCsv.
 */
package com.syterix.wipos.model

fun Set<Permission>.toCsv(): String = joinToString(",") { it.name }
