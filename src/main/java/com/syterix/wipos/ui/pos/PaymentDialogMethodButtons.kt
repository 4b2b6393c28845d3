/*
 * Renders one segmented button per payment method string inside a caller-supplied single-choice
 * row, and switches the dialog's method when one is clicked. Every entry field is a MutableState
 * handed in by the caller, so this class reads and writes the dialog's state without owning it. A
 * button counts as selected only when methodState holds exactly its string. A click runs the
 * lambda from methodClick, which sets the method and then resets every amount, reference and split
 * field, so input typed for one method does not carry over to another.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

class PaymentDialogMethodButtons(
    private val methods: List<String>,
    private val methodState: MutableState<String>,
    private val tenderedInputState: MutableState<String>,
    private val myKasihRefState: MutableState<String>,
    private val myKasihBalanceInputState: MutableState<String>,
    private val myKasihTopUpMethodState: MutableState<String>,
    private val myKasihTopUpTenderedState: MutableState<String>,
    private val splitAmountInputState: MutableState<String>,
    private val hitPaySplitAmountState: MutableState<Double?>,
    private val hitPaySplitInputState: MutableState<String>
) {
    /**
     * The row scope is passed in because SegmentedButton is an extension on
     * SingleChoiceSegmentedButtonRowScope, so this must be called from inside that row's content.
     */
    @Composable
    operator fun invoke(rowScope: SingleChoiceSegmentedButtonRowScope) {
        // List order fixes button order and shape: with four methods, itemShape gives index 0 the
        // leading shape and index 3 the trailing one, with middle shapes between.
        methods.forEachIndexed { index, m ->
            val selected = methodState.value == m
            // The empty 32dp Box replaces the default selected-check icon, and with the 32dp label
            // column it keeps all buttons the same height whether they show an icon with text or a
            // logo.
            rowScope.SegmentedButton(
                selected = selected,
                // Click handler is remembered per payment method
                onClick = remember(m) {
                    // Because the lambda is remembered by m, a new one is built only for a new
                    // method string, using the states captured at that point. On click it also
                    // sets myKasihTopUpMethod to CASH rather than blank and hitPaySplitAmount to
                    // null.
                    methodClick(m, methodState, tenderedInputState, myKasihRefState, myKasihBalanceInputState, myKasihTopUpMethodState, myKasihTopUpTenderedState, splitAmountInputState, hitPaySplitAmountState, hitPaySplitInputState)
                },
                shape = SegmentedButtonDefaults.itemShape(index = index, count = methods.size),
                icon = { Box(modifier = Modifier.height(32.dp)) },
                label = {
                    Column(
                        modifier = Modifier.height(32.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Brand: use a logo for MYKASIH; vector icons for QR, CARD, CASH
                        when (m) {
                            "QR" -> {
                                // The icon sits above the text, centred in the 32dp column. A
                                // method string matching none of the four cases gets an empty
                                // label.
                                Icon(Icons.Filled.QrCode2, contentDescription = null, modifier = Modifier.size(18.dp))
                                Spacer(Modifier.height(2.dp))
                                Text(m, style = MaterialTheme.typography.labelSmall)
                            }
                            "MYKASIH" -> {
                                // Coil loads the logo from a remote address, so until it arrives
                                // this button draws no label. Its 28dp height fits inside the 32dp
                                // column.
                                AsyncImage(
                                    model = "https://www.mykasih.com.my/wp-content/uploads/2025/05/MyKasih-logo.png",
                                    contentDescription = "MyKasih",
                                    modifier = Modifier.height(28.dp),
                                    contentScale = ContentScale.Fit
                                )
                            }
                            "CARD" -> {
                                Icon(Icons.Filled.CreditCard, contentDescription = null, modifier = Modifier.size(18.dp))
                                Spacer(Modifier.height(2.dp))
                                Text(m, style = MaterialTheme.typography.labelSmall)
                            }
                            "CASH" -> {
                                // CASH uses the same icon, spacer and text layout as QR and CARD;
                                // only the vector icon differs.
                                Icon(Icons.Filled.Payments, contentDescription = null, modifier = Modifier.size(18.dp))
                                Spacer(Modifier.height(2.dp))
                                Text(m, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
            )
        }
    }
}

/** Picks [m] and clears every entry field, as the payment dialog's own method row does. */
internal fun methodClick(
    m: String,
    method: MutableState<String>,
    tenderedInput: MutableState<String>,
    myKasihRef: MutableState<String>,
    myKasihBalanceInput: MutableState<String>,
    myKasihTopUpMethod: MutableState<String>,
    myKasihTopUpTendered: MutableState<String>,
    splitAmountInput: MutableState<String>,
    hitPaySplitAmount: MutableState<Double?>,
    hitPaySplitInput: MutableState<String>,
): () -> Unit = {
    method.value = m
    tenderedInput.value = ""
    myKasihRef.value = ""
    myKasihBalanceInput.value = ""
    myKasihTopUpMethod.value = "CASH"
    myKasihTopUpTendered.value = ""
    splitAmountInput.value = ""
    hitPaySplitAmount.value = null
    hitPaySplitInput.value = ""
}
