package com.syterix.wipos

/** Refreshes the service catalog only when the customer addon is unlocked. */
internal fun refreshServiceCatalogIfUnlocked(
    activity: MainActivity,
    customerAddonUnlocked: Boolean,
) {
    // Does nothing when the addon is locked; no refresh is requested.
    if (customerAddonUnlocked) activity.posViewModel.refreshServiceCatalog()
}
