/*
 * Wraps a repository customer search in a cold flow that reruns it per collection.
 */
package com.syterix.wipos.viewmodel

import com.syterix.wipos.db.entities.Customer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun PosViewModel.customerSearchResults(q: String): Flow<List<Customer>> = flow {
    emit(repository.searchCustomers(q))
}
