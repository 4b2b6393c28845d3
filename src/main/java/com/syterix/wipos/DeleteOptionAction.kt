/*
 * Hands the given option id to the package view model for deletion.
 */
package com.syterix.wipos

internal class DeleteOptionAction(
    private val activity: MainActivity
) : (String) -> Unit {
    override fun invoke(id: String) {
        activity.packageViewModel.deleteOption(id)
    }
}
