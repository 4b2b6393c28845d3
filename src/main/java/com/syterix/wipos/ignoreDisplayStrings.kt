package com.syterix.wipos

// Intentionally does nothing with the two strings it receives.
suspend fun ignoreDisplayStrings(name: String, part: String) {
}
