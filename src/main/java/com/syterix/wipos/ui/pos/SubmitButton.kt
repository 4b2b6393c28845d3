package com.syterix.wipos.ui.pos

/**
 * Which of the close dialog's two buttons was pressed.
 */
internal enum class SubmitButton { PRINT_AND_CLOSE, CLOSE }
