package com.syterix.wipos.ui.pos

/**
 * Shared by CloseCounterDialog and its button content; there is no failure value, only IDLE, SUBMITTING and SUCCESS.
 */
internal enum class SubmitState { IDLE, SUBMITTING, SUCCESS }
