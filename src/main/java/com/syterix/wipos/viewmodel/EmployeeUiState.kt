/*
 * State for the employee screen, holding one optional message that is null by default.
 */
package com.syterix.wipos.viewmodel

data class EmployeeUiState(
    val message: String? = null
)
