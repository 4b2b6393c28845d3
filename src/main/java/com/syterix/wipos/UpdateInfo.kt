package com.syterix.wipos

/** Minimal version info of an available update. */
data class UpdateInfo(val versionCode: Int, val versionName: String, val sha256: String = "")
