/*
 * Creates a new observable screen state that starts at AppScreen.CHECKOUT, one separate holder per
 * invocation.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

        internal object CurrentScreenInit : () -> MutableState<AppScreen> {
            override fun invoke(): MutableState<AppScreen> = mutableStateOf(AppScreen.CHECKOUT) }
