/*
 * Five singleton screen destinations; the sealed parent lets a when expression match them
 * exhaustively.
 */
package com.syterix.wipos.ui.fnb

sealed class FnbScreen {
    object Tables : FnbScreen()
    object Order : FnbScreen()
    object Bill : FnbScreen()
    object TableSetup : FnbScreen()
    object ModifierSetup : FnbScreen()
}
