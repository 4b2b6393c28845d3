/*
 * Creates a new observable screen state that starts at AppScreen.OTHERS, one separate holder per
 * invocation.
 */
package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AddOnsEntryScreenInit : () -> MutableState<AppScreen> {
    override fun invoke(): MutableState<AppScreen> = mutableStateOf(AppScreen.OTHERS) }
