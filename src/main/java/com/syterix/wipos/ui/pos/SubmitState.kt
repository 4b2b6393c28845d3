package com.syterix.wipos.ui.pos

/**
 * Private to this file; there is no failure value, only IDLE, SUBMITTING and SUCCESS.
 */
private enum class SubmitState { IDLE, SUBMITTING, SUCCESS }
