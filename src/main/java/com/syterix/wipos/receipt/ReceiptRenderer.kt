package com.syterix.wipos.receipt

/**
 * Resolves a [ReceiptLayout]'s visible elements against a [ReceiptFieldResolver]
 * and composes them line-by-line onto a character grid of the given width,
 * producing [ReceiptRow]s. Word-level wrapping lives here too.
 */
object ReceiptRenderer {
    /** Width a compact label is padded to before its value. */
    private const val COMPACT_LABEL_WIDTH = 12

    fun render(layout: ReceiptLayout, cols: Int, resolver: ReceiptFieldResolver): List<ReceiptRow> {
        val out = mutableListOf<ReceiptRow>()
        for (line in layout.lines) {
            val els = line.elements.filter { it.visible }
            if (els.isEmpty()) continue
            // An element that owns the full line renders on rows of its own.
            val fullLineEl = els.firstOrNull { it.field.ownsFullLine }
            when {
                fullLineEl != null -> {
                    // Other elements on a full-line line are not rendered.
                    out += resolver.resolveRows(fullLineEl, cols)
                        .map { ReceiptRow(listOf(it)) }
                }
                // A lone non-compact label:value element prints its label
                // flush-left and its value flush-right.
                els.size == 1 && els[0].field.kind == FieldKind.STATIC_LABEL_VALUE &&
                    !els[0].field.compactLabelValue -> {
                    val el = els[0]
                    val parts = resolver.resolve(el)
                    when (parts.size) {
                        0 -> {} // no value resolves -> nothing to draw
                        1 -> out += ReceiptRow(
                            listOf(ReceiptSegment(parts[0].take(cols), el.bold, el.large)),
                        )
                        else -> out += ReceiptRow(
                            listOf(ReceiptSegment(twoColText(parts[0], parts[1], cols), el.bold, el.large)),
                        )
                    }
                }
                else -> composeLine(els, cols, resolver)?.let { out += it }
            }
        }
        return out
    }

    /**
     * Composes one line's elements onto a single styled row, each placed at its
     * xFraction according to its anchor. Returns null when no element on the
     * line has content (a SPACER counts as content).
     */
    private fun composeLine(els: List<TemplateElement>, cols: Int, resolver: ReceiptFieldResolver): ReceiptRow? {
        val buf = CharArray(cols) { ' ' }
        val boldCol = BooleanArray(cols)
        val largeCol = BooleanArray(cols)
        var anyText = false
        for (e in els) {
            // SPACERs contribute no text but keep the line.
            if (e.field.kind == FieldKind.SPACER) {
                anyText = true
                continue
            }
            val raw = when (e.field.kind) {
                FieldKind.RULE ->
                    (if (e.field == ReceiptFieldType.DIVIDER) "=" else "-").repeat(cols)
                FieldKind.STATIC_TEXT -> resolver.resolve(e).firstOrNull()
                FieldKind.STATIC_LABEL_VALUE -> {
                    val parts = resolver.resolve(e)
                    when {
                        // With fewer than two parts, the lone part prints, or null skips the
                        // element.
                        parts.size < 2 -> parts.firstOrNull()
                        e.field.compactLabelValue ->
                            parts[0].padEnd(COMPACT_LABEL_WIDTH) + parts[1]
                        else -> "${parts[0]} ${parts[1]}"
                    }
                }
                FieldKind.CUSTOM_TEXT -> e.text
                FieldKind.MULTI_LINE_BOUND,
                FieldKind.ITEMS_BLOCK,
                FieldKind.SPACER,
                -> null // contribute no text here
            } ?: continue
            if (raw.isEmpty()) continue
            anyText = true
            val w = raw.length
            // Math.round on a Float yields Int. With cols 32, xFraction 0.5, CENTER and a 10-char
            // text, start is 16 - 5 = 11. With END at xFraction 1, start is cols - w.
            var start = Math.round(e.xFraction * cols)
            when (e.anchor) {
                ElementAnchor.CENTER -> start -= w / 2
                ElementAnchor.END -> start -= w
                ElementAnchor.START -> {}
            }
            // Text that would start left of column 0 is shifted right, not cut. start == cols
            // leaves take at 0, so nothing is drawn.
            start = start.coerceIn(0, cols)
            // Only text running past the right edge is clipped.
            val take = minOf(w, cols - start).coerceAtLeast(0)
            for (i in 0 until take) {
                // Later elements overwrite earlier ones cell by cell, style included, where they
                // overlap.
                buf[start + i] = raw[i]
                boldCol[start + i] = e.bold
                largeCol[start + i] = e.large
            }
        }
        if (!anyText) return null
        val segs = mutableListOf<ReceiptSegment>()
        var i = 0
        // A new segment starts at every change of bold or large. Untouched cells keep the plain
        // style.
        while (i < cols) {
            val b = boldCol[i]
            val l = largeCol[i]
            var j = i
            val sb = StringBuilder()
            while (j < cols && boldCol[j] == b && largeCol[j] == l) {
                sb.append(buf[j]); j++
            }
            segs += ReceiptSegment(sb.toString(), b, l)
            i = j
        }
        // Drop trailing all-blank segments.
        while (segs.isNotEmpty() && segs.last().text.isBlank()) segs.removeAt(segs.lastIndex)
        // A line with only SPACERs or blank text still yields one empty row rather than being
        // dropped.
        if (segs.isEmpty()) segs += ReceiptSegment("")
        return ReceiptRow(segs)
    }

    /** Left text flush-left, right text after it padded to [cols]; truncates
     *  the left side (never the right) when they would overlap. */
    fun twoColText(left: String, right: String, cols: Int): String {
        // twoColText("Total", "12.50", 20) gives gap 15: "Total" padded to 15, then "12.50". A
        // right side longer than cols drops the left entirely and is not truncated.
        val gap = (cols - right.length).coerceAtLeast(0)
        return left.take(gap).padEnd(gap) + right
    }

    /**
     * Greedy word-wrap to [cols]. Words longer than [cols] are hard-split so no
     * emitted line is ever wider than [cols]; blank/whitespace-only input yields
     * a single empty line.
     */
    fun wrapLines(text: String, cols: Int): List<String> {
        // The no-wider-than-cols guarantee holds only for positive cols; otherwise lines pass
        // through unwrapped.
        if (cols <= 0) return text.lines()
        val result = mutableListOf<String>()
        for (paragraph in text.lines()) {
            if (paragraph.isBlank()) {
                result += ""
                continue
            }
            var current = StringBuilder()
            // Hard-split a single word into prefix chunks of <= cols, appending
            // each full chunk to [result]; returns the final remainder (0..cols).
            fun emitHard(word: String): String {
                var w = word
                while (w.length > cols) {
                    // Pending text is flushed first so chunks never follow it on one line.
                    if (current.isNotEmpty()) {
                        result += current.toString()
                        current = StringBuilder()
                    }
                    result += w.substring(0, cols)
                    w = w.substring(cols)
                }
                return w
            }
            // The paragraph is non-blank and trimmed here, so the split yields no empty words.
            for (word in paragraph.trim().split(Regex("\\s+"))) {
                val rest = emitHard(word)
                when {
                    current.isEmpty() -> current.append(rest)
                    // The 1 is the joining space. With cols 3, "abcdefgh ij" wraps to abc, def,
                    // gh, ij.
                    current.length + 1 + rest.length > cols -> {
                        result += current.toString()
                        current = StringBuilder(rest)
                    }
                    else -> {
                        current.append(' ')
                        current.append(rest)
                    }
                }
            }
            if (current.isNotEmpty()) result += current.toString()
        }
        return result
    }
}
