/*
 * Shows a point-of-sale calculator dialog: the keypad edits one expression string, its value is
 * previewed live, and a rounded positive amount goes with an item name to the onAddToBill
 * callback. The dialog keeps the expression, startFresh, item name and history as remembered
 * Compose state. It passes the MutableState objects to the top-level key handlers, which read and
 * rewrite them. Each recomposition evaluates the text through tokenizeExpression and
 * ExpressionParser after closing any open brackets, so a half-typed "(2+3" is still evaluated.
 * Pressing "=" replaces the expression with its formatted result, may log it to history and sets
 * startFresh, which the handlers check to decide whether the next key replaces or extends that
 * result.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

/**
 * All calculator state is held locally with remember, so the typed expression and the history are
 * lost once the dialog leaves composition; the caller only ever sees onDismiss and onAddToBill
 * calls.
 */
@Composable
fun CalculatorDialog(
    onDismiss: () -> Unit,
    onAddToBill: (name: String, price: Double) -> Unit,
) {
    // Kept as a MutableState object and not only as a delegate, because the top-level handlers
    // take the state itself and write to it; the delegate on the next line reads the same object,
    // so both stay in step.
    val expressionState = remember { mutableStateOf("0") }
    var expression by expressionState
    // After pressing "=" (or picking a history entry) the next digit starts fresh.
    val startFreshState = remember { mutableStateOf(false) }
    var startFresh by startFreshState
    // When non-blank, "Add to Bill" keeps the dialog open for the next item instead of closing.
    var itemName by remember { mutableStateOf("") }
    // Pairs of (expression, formatted result), newest at index 0 and capped at 50 entries by
    // onEquals.
    val history = remember { mutableStateListOf<Pair<String, String>>() }

    // The key handlers are the top-level functions below, shared with the split key-row classes.
    fun onDigit(d: String): Unit = onDigit(startFreshState, expressionState, d)
    fun onDecimal(): Unit = onDecimal(startFreshState, expressionState)
    fun onOperator(op: Char): Unit = onOperator(startFreshState, expressionState, op)
    fun onBracket(): Unit = onBracket(startFreshState, expressionState)
    fun onPercent(): Unit = onPercent(expressionState)
    fun onEquals(): Unit = onEquals(history, expressionState, startFreshState)
    fun onClear(): Unit = onClear(expressionState, startFreshState)
    fun onBackspace(): Unit = onBackspace(startFreshState, expressionState)

    // Recomputed from the current text on every recomposition; it feeds the preview line, the
    // final amount, the button label and the enabled check, so all four show the same value.
    val result = evaluateExpression(expression)

    Dialog(onDismissRequest = onDismiss) {
        Card(
            // Wide enough for the keypad's five 72dp keys and their gaps (400dp) beside the 320dp
            // and 280dp panels, the 24dp gaps and the padding; at 860dp the keys past the second
            // measured 0 wide.
            modifier = Modifier.width(1100.dp).height(620.dp),
            shape = RoundedCornerShape(32.dp),
        ) {
            Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
                // Header.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text("Calculator", style = MaterialTheme.typography.headlineSmall)
                    CalcPillKey("✕") { onDismiss() }
                }

                Spacer(Modifier.height(16.dp))

                // The pad column gets weight(1f), that is whatever width remains after the fixed
                // 320dp and 280dp panels and the two 24dp gaps.
                Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                    // ── Calculator pad ──
                    Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surfaceVariant) {
                            Column(modifier = Modifier.padding(20.dp)) {
                                // Kept to one line; an expression wider than the panel is cut with
                                // an ellipsis instead of wrapping.
                                Text(
                                    text = expression,
                                    style = MaterialTheme.typography.displaySmall,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.End,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier.fillMaxWidth(),
                                )
                                // Shows 0 while the expression cannot be evaluated, because
                                // evaluateExpression turns any failure into 0.0.
                                Text(
                                    text = "= ${formatResult(result)}",
                                    style = MaterialTheme.typography.headlineSmall,
                                    color = MaterialTheme.colorScheme.primary,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.End,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier.fillMaxWidth(),
                                )
                            }
                        }
                        Spacer(Modifier.height(16.dp))
                        val gap = 10.dp
                        val diameter = 72.dp // square key → perfect circle, same on every row
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(gap),
                        ) {
                            // Rows hold five, four, five, five and one keys; none of the rows
                            // fills the width, so shorter rows end early on the right.
                            CalcRow(gap) {
                                CalcKey("C", false, diameter) { onClear() }
                                CalcKey("÷", false, diameter) { onOperator('÷') }
                                CalcKey("×", false, diameter) { onOperator('×') }
                                CalcKey("-", false, diameter) { onOperator('-') }
                                CalcKey("+", false, diameter) { onOperator('+') }
                            }
                            CalcRow(gap) {
                                CalcKey("7", filled = false, diameter) { onDigit("7") }
                                CalcKey("8", filled = false, diameter) { onDigit("8") }
                                CalcKey("9", filled = false, diameter) { onDigit("9") }
                                // A single key for both brackets; onBracket works out from the
                                // text before it whether to open or close a group.
                                CalcKey("( )", filled = false, diameter) { onBracket() }
                            }
                            CalcRow(gap) {
                                CalcKey("4", filled = false, diameter) { onDigit("4") }
                                CalcKey("5", filled = false, diameter) { onDigit("5") }
                                CalcKey("6", filled = false, diameter) { onDigit("6") }
                                CalcKey(".", filled = false, diameter) { onDecimal() }
                                CalcKey("%", filled = false, diameter) { onPercent() }
                            }
                            CalcRow(gap) {
                                CalcKey("1", filled = false, diameter) { onDigit("1") }
                                CalcKey("2", filled = false, diameter) { onDigit("2") }
                                CalcKey("3", filled = false, diameter) { onDigit("3") }
                                CalcKey("⌫", filled = false, diameter) { onBackspace() }
                                // The only filled key; it commits the expression through onEquals.
                                CalcKey("=", filled = true, diameter) {
                                    onEquals()
                                }
                            }
                            CalcRow(gap) {
                                CalcKey("0", filled = false, diameter) { onDigit("0") }
                            }
                        }
                    }

                    // ── Add to Bill ──
                    Surface(
                        modifier = Modifier.fillMaxHeight().width(320.dp),
                        shape = RoundedCornerShape(24.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                    ) {
                        Column(modifier = Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                            Text("ADD TO BILL", fontWeight = FontWeight.Bold)
                            OutlinedTextField(itemName, { itemName = it }, label = { Text("Item Name (Optional)") }, modifier = Modifier.fillMaxWidth())
                            Column {
                                Text("FINAL AMOUNT", style = MaterialTheme.typography.labelMedium)
                                Text("RM ${formatResult(result)}", style = MaterialTheme.typography.displaySmall, fontWeight = FontWeight.ExtraBold, color = MaterialTheme.colorScheme.primary)
                            }
                            Spacer(Modifier.weight(1f))
                            Button(
                                onClick = {
                                    if (result > 0) {
                                        val name = itemName.ifBlank { "Custom Item" }
                                        // The amount is passed on rounded to two decimals, as
                                        // the screen shows it.
                                        onAddToBill(name, kotlin.math.round(result * 100) / 100.0)
                                        // History is left untouched by the reset, so earlier
                                        // calculations stay tappable for the next item; an unnamed
                                        // item closes the dialog after a single add.
                                        if (itemName.isNotBlank()) {
                                            // Blank calculator for the next item.
                                            itemName = ""; expression = "0"; startFresh = false
                                        } else {
                                            onDismiss()
                                        }
                                    }
                                },
                                enabled = result > 0,
                                modifier = Modifier.fillMaxWidth().height(72.dp),
                                shape = RoundedCornerShape(18.dp),
                            ) { Text("ADD RM ${formatResult(result)} TO BILL", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold) }
                            // Dismisses without passing anything on, the same as the header's ✕
                            // key.
                            CalcPillKey("CANCEL", Modifier.fillMaxWidth()) { onDismiss() }
                        }
                    }

                    // ── History ──
                    Surface(
                        modifier = Modifier.fillMaxHeight().width(280.dp),
                        shape = RoundedCornerShape(24.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                    ) {
                        Column {
                            Column(modifier = Modifier.padding(20.dp)) {
                                Text("HISTORY", fontWeight = FontWeight.Bold)
                                Text("Tap to reuse", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            // The placeholder stays until the first "=" that records an entry; a
                            // bare number never does.
                            if (history.isEmpty()) {
                                Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
                                    Text("📋\nNo calculations yet", textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                                }
                            } else {
                                LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                                    items(history) { entry ->
                                        CalcHistoryRow(entry) { expression = entry.second; startFresh = true }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// ── Key handlers (the dialog's and the split key rows') ───────────────────────

// How many "(" are still awaiting a ")".
private fun openCount(expression: String): Int = expression.count { it == '(' } - expression.count { it == ')' }

// Where the number currently being typed starts (digits and "." only).
private fun trailingNumberStart(expression: String): Int {
    // Returns the full length when the text ends in an operator or bracket, e.g. "12+" gives 3, so
    // callers see an empty trailing number; "12+3.4" also gives 3.
    var i = expression.length
    while (i > 0 && (expression[i - 1].isDigit() || expression[i - 1] == '.')) i--
    return i
}

/**
 * Only an expression that is exactly "0" is replaced; any other text gets the digit appended, so
 * "12" then "0" gives "120".
 */
internal fun onDigit(startFresh: MutableState<Boolean>, expression: MutableState<String>, d: String) {
    if (startFresh.value) {
        // After "=" or a history pick, the result is discarded and the digit becomes the whole
        // expression, e.g. "15" then "4" gives "4".
        expression.value = d; startFresh.value = false
    } else {
        val current = expression.value
        expression.value = if (current == "0") d else current + d
    }
}

/**
 * Allows at most one point per number: the trailing number is looked up and a second point is
 * ignored, so "1.2" stays "1.2". When no number is being typed, as in "5+", a leading zero is
 * added, giving "5+0.".
 */
internal fun onDecimal(startFresh: MutableState<Boolean>, expression: MutableState<String>) {
    // After a result, starts a new number "0." instead of extending the result.
    if (startFresh.value) { expression.value = "0."; startFresh.value = false; return }
    val last = trailingNumberStart(expression.value)
    val tail = expression.value.substring(last)
    if (tail.contains('.')) return
    expression.value = expression.value + (if (tail.isEmpty()) "0." else ".")
}

// A trailing operator is replaced; right after "(" only "-" is accepted.
internal fun onOperator(startFresh: MutableState<Boolean>, expression: MutableState<String>, op: Char) {
    // After "=" the operator is appended to the result, so "15" then "×" gives "15×" and the
    // calculation carries on from it.
    if (startFresh.value) { expression.value = expression.value + op; startFresh.value = false; return }
    val expr = expression.value
    // From the initial "0", only "-" does anything, and it starts a negative number; other
    // operators are dropped.
    if (expr == "0") { if (op == '-') expression.value = "-"; return }
    when {
        // Only a sign is accepted straight after an opening bracket, e.g. "2×(" becomes "2×(-",
        // while "+", "×" and "÷" are ignored there.
        expr.last() == '(' -> if (op == '-') expression.value = expr + op
        // A second operator replaces the first, e.g. "5+" then "×" gives "5×", so this key does
        // not leave two operators side by side.
        expr.last() in "+-×÷" -> expression.value = expr.dropLast(1) + op
        else -> expression.value = expr + op
    }
}

/** The split pad's "+" key. */
internal fun plusAction(startFresh: MutableState<Boolean>, expression: MutableState<String>) =
    onOperator(startFresh, expression, '+')

// Single bracket key: closes an open group after a number or ")", otherwise opens one
// (with an implied "×" after a number or ")").
internal fun onBracket(startFresh: MutableState<Boolean>, expression: MutableState<String>) {
    // After a result, "(" starts a new expression rather than multiplying the result.
    if (startFresh.value) { expression.value = "("; startFresh.value = false; return }
    val expr = expression.value
    val last = expr.lastOrNull()
    // Closing is allowed only when a group is open and the last character ends an operand, e.g.
    // "(2+3" closes to "(2+3)", but "(2+" opens a nested group instead, giving "(2+(".
    val canClose = openCount(expr) > 0 && (last?.isDigit() == true || last == ')')
    when {
        canClose -> expression.value = expr + ")"
        // From the initial "0", the bracket replaces it rather than producing "0×(".
        expr == "0" -> expression.value = "("
        // A number or closed group followed by "(" is read as a product, e.g. "5" gives "5×(" and
        // "(2)" with nothing open gives "(2)×(".
        last?.isDigit() == true || last == ')' -> expression.value = expr + "×("
        else -> expression.value = expr + "("
    }
}

/**
 * Rewrites only the trailing number as a hundredth of itself, e.g. "200+50" gives "200+0.5" and
 * "100" gives "1"; a trailing operator or bracket leaves the text unchanged.
 */
internal fun onPercent(expression: MutableState<String>) {
    val expr = expression.value
    val start = trailingNumberStart(expr)
    if (start == expr.length) return
    // Text that BigDecimal cannot read leaves the expression as it is.
    val value = expr.substring(start).toBigDecimalOrNull() ?: return
    // Divided exactly, not rounded to two places, so "0.3" becomes "0.003" and not "0".
    // startFresh is left unchanged, so after "=" the next digit still starts fresh.
    expression.value = expr.substring(0, start) + value.movePointLeft(2).stripTrailingZeros().toPlainString()
}

/**
 * Takes no parameter for the item name or callbacks; it only moves the current expression into
 * history and replaces it with the formatted value.
 */
internal fun onEquals(history: SnapshotStateList<Pair<String, String>>, expression: MutableState<String>, startFresh: MutableState<Boolean>) {
    val expr = expression.value
    val result = formatResult(evaluateExpression(expr))
    // Dropping the first character keeps a lone negative such as "-5" out of history, while "2+3"
    // is stored as ("2+3", "5"); a text of "0" is never stored.
    if (expr != "0" && expr.drop(1).any { it in "+-×÷()" }) {
        history.add(0, expr to result)
        // Newest entries go first, so once the list passes 50 the oldest one, at the end, is
        // removed.
        if (history.size > 50) history.removeAt(history.lastIndex)
    }
    // The expression becomes the two-decimal text, so later steps work from the rounded value,
    // e.g. a value of 0.3333… continues as "0.33".
    expression.value = result
    startFresh.value = true
}

internal fun onClear(expression: MutableState<String>, startFresh: MutableState<Boolean>) {
    expression.value = "0"; startFresh.value = false
}

internal fun onBackspace(startFresh: MutableState<Boolean>, expression: MutableState<String>) {
    // Backspace on a shown result clears to "0" rather than removing the result's last digit.
    if (startFresh.value) { onClear(expression, startFresh); return }
    val e = expression.value
    // Deleting the last remaining character never leaves an empty string, e.g. "7" or "-" becomes
    // "0", which the "0" checks in the other handlers rely on.
    expression.value = if (e.length <= 1) "0" else e.dropLast(1)
}

/**
 * Shared by CalcPillKey and CalcKey, so pill and round keys keep the same inner padding.
 */
private val KeyPadding = PaddingValues(4.dp)

/** Rounds to two decimals and drops trailing zeros, e.g. 2.0 → "2", 1.50 → "1.5". */
private fun formatResult(value: Double): String {
    // kotlin.math.round sends exact halves to the even neighbour, so 0.125 gives 12.5, then 12,
    // then "0.12"; the amount passed to onAddToBill uses the same formula, so it matches the
    // screen.
    val rounded = kotlin.math.round(value * 100) / 100.0
    // Whole values print without a decimal part, e.g. 2.0 gives "2" and -0.0 gives "0"; Infinity
    // and NaN fail the Long round trip and fall to the last branch, printing "Infinity" or "NaN".
    return if (rounded == rounded.toLong().toDouble()) rounded.toLong().toString()
    else if (rounded.isFinite()) rounded.toBigDecimal().stripTrailingZeros().toPlainString()
    else rounded.toString().trimEnd('0').trimEnd('.')
}

/** A row of calculator keys spaced by `gap`, centred vertically. */
@Composable
private fun CalcRow(gap: Dp, content: @Composable RowScope.() -> Unit) {
    // The row does not fill its width, so it is only as wide as its keys and the gaps between
    // them.
    Row(horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.CenterVertically) { content() }
}

/** Pill-shaped outlined key (CANCEL / ✕). */
@Composable
fun CalcPillKey(label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // RoundedCornerShape(50) is a percentage of the height, which gives fully rounded ends at any
    // size.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(50),
        contentPadding = KeyPadding,
    ) { Text(label, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) }
}

/** Circular calculator key. `filled` uses a filled button instead of an outlined one. */
@Composable
internal fun CalcKey(label: String, filled: Boolean, diameter: Dp, onClick: () -> Unit) {
    // Equal width and height combined with CircleShape make each key a circle of the given
    // diameter.
    val m = Modifier.width(diameter).height(diameter)
    if (filled) {
        Button(onClick = onClick, modifier = m, shape = CircleShape, contentPadding = KeyPadding) {
            Text(label, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
    } else {
        OutlinedButton(onClick = onClick, modifier = m, shape = CircleShape, contentPadding = KeyPadding) {
            Text(label, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
    }
}

/** One row in the history list: the expression (small, muted) over the result (bold). */
@Composable
fun CalcHistoryRow(entry: Pair<String, String>, onClick: () -> Unit) {
    // clickable comes before padding, so the 10dp vertical padding is part of the tap area.
    Column(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
        horizontalAlignment = Alignment.End,
    ) {
        Text(
            text = entry.first,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = entry.second,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Splits `expr` into number / operator / paren tokens; any other character is skipped. */
private fun tokenizeExpression(expr: String): List<String> {
    val tokens = mutableListOf<String>()
    var i = 0
    while (i < expr.length) {
        val c = expr[i]
        // A run of digits and points becomes one token, e.g. "12.5×(3" gives "12.5", "×", "(",
        // "3"; "-" is always a separate token, so signs are left to the parser.
        if (c.isDigit() || c == '.') {
            val start = i
            while (i < expr.length && (expr[i].isDigit() || expr[i] == '.')) i++
            tokens.add(expr.substring(start, i))
        } else {
            // Every other character is dropped, so the text "Infinity" left by a non-finite result
            // yields no tokens at all.
            if (c == '+' || c == '-' || c == '×' || c == '÷' || c == '(' || c == ')') {
                tokens.add(c.toString())
            }
            i++
        }
    }
    return tokens
}

/**
 * Evaluates a calculator expression. Unclosed "(" are auto-closed first, so a live
 * preview shows the running value. A blank or unparseable expression gives 0.0.
 */
private fun evaluateExpression(expr: String): Double {
    if (expr.isBlank()) return 0.0
    // Counts the same way as openCount.
    val open = expr.count { it == '(' } - expr.count { it == ')' }
    // coerceAtLeast(0) is needed because String.repeat throws on a negative count, which text with
    // more ")" than "(" would give; "(2×(3+1" becomes "(2×(3+1))".
    val expanded = expr + ")".repeat(open.coerceAtLeast(0))
    val tokens = tokenizeExpression(expanded)
    // Reached, for example, with "Infinity" or "NaN", which contain no digits or operators.
    if (tokens.isEmpty()) return 0.0
    // Any exception from ExpressionParser, not only a malformed-input error, becomes 0.0, so the
    // preview and the add button never see an exception.
    return try { ExpressionParser(tokens).parse() } catch (e: Exception) { 0.0 }
}
