package com.syterix.wipos.ui.inventory

/** Which products an operation targets. */
enum class TargetMode { ALL, CATEGORY, SPECIFIC }
