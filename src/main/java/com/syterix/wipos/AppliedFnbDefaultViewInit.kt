/*
 * Creates a new observable Boolean state that starts at false, one separate holder per invocation.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

    internal object AppliedFnbDefaultViewInit : () -> MutableState<Boolean> {
        override fun invoke(): MutableState<Boolean> = mutableStateOf(false) }
