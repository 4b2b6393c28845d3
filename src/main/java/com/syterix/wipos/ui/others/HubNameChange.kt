/*
 * Name field callback: each change updates nameState and is saved with
 * SupabaseAuth.setTerminalName.
 */
package com.syterix.wipos.ui.others

import androidx.compose.runtime.MutableState
import com.syterix.wipos.supabase.SupabaseAuth

internal class HubNameChange(
    private val nameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setName(nameState, it); SupabaseAuth.setTerminalName(it)
    }
}
