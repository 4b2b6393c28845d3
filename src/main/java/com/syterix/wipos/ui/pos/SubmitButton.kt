package com.syterix.wipos.ui.pos

/**
 * Private at top level, so visible only inside this file.
 */
private enum class SubmitButton { PRINT_AND_CLOSE, CLOSE }
