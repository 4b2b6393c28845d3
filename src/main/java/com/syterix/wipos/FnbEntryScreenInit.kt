package com.syterix.wipos

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Holds OTHERS until NavigateToFnbEntry records the screen F&B was opened from.
 */
internal object FnbEntryScreenInit : () -> MutableState<AppScreen> {
    override fun invoke(): MutableState<AppScreen> = mutableStateOf(AppScreen.OTHERS) }
