package com.syterix.wipos.ui.pos

/**
 * Recursive-descent parser for simple arithmetic (+, -, ×, ÷).
 * Unparseable or missing numbers and division by zero evaluate to 0.0
 * instead of throwing.
 *
 * Grammar:
 *   expr   → term (('+' | '-') term)*
 *   term   → factor (('×' | '÷') factor)*
 *   factor → '(' expr ')' | number | '-' factor | '+' factor
 */
internal class ExpressionParser(private val tokens: List<String>) {
    private var pos = 0
    private fun peek() = tokens.getOrNull(pos)
    /**
     * At the end of input this returns null without advancing, so a missing operand reads as 0.0.
     */
    private fun consume() = tokens.getOrNull(pos)?.also { pos++ }

    /**
     * Tokens left after the first full expression are ignored, e.g. "2", "3" gives 2.0.
     */
    fun parse(): Double = parseExpr()

    private fun parseExpr(): Double {
        var v = parseTerm()
        while (peek() == "+" || peek() == "-") {
            // Folds left to right: 8 - 3 - 2 gives 3.
            v = if (consume() == "+") v + parseTerm() else v - parseTerm()
        }
        return v
    }

    private fun parseTerm(): Double {
        var v = parseFactor()
        // × and ÷ bind tighter than + and -: 2 + 3 × 4 gives 14.
        while (peek() == "×" || peek() == "÷") {
            // A zero divisor yields 0.0 instead of Infinity: 5 ÷ 0 gives 0.
            v = if (consume() == "×") v * parseFactor()
            else { val d = parseFactor(); if (d == 0.0) 0.0 else v / d }
        }
        return v
    }

    /**
     * A missing ")" is tolerated: "(2 + 3" gives 5.
     */
    private fun parseFactor(): Double = when (peek()) {
        "(" -> { consume(); val v = parseExpr(); if (peek() == ")") consume(); v }
        "-" -> { consume(); -parseFactor() }
        "+" -> { consume(); parseFactor() }
        else -> consume()?.toDoubleOrNull() ?: 0.0
    }
}
