/*
 * Reads and writes inventory spreadsheets in the xlsx format. Export writes a header row from
 * HEADERS, then one row per product, and puts any extra variants on rows that carry only the
 * barcode; the template writes the same header with fixed sample rows. Import reads the
 * shared-string table and the sheet1.xml worksheet out of the zip into a sparse map of rows to
 * columns to text. It then finds each column by its header name, falling back to a fixed position,
 * and merges rows by barcode into products and their variants. Shared strings must be parsed
 * before the sheet, because cells of type "s" refer to them by index.
 */
package com.syterix.wipos.util

import android.util.Xml
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductVariant
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipFile
import org.dhatim.fastexcel.Workbook
import org.dhatim.fastexcel.Worksheet
import org.xmlpull.v1.XmlPullParser

/**
 * Inventory Excel I/O.
 *
 * Uses fastexcel for writing.
 * Uses Android's built-in pull-parser + ZipFile for reading.
 *
 * Column layout:
 *   barcode | product_name | selling_price | item_cost | stock_balance |
 *   unit | category | description | backorder_enabled | low_stock_alert |
 *   variant_name | variant_uom | variant_qty | variant_price
 *
 * Import: rows for the same barcode are merged — first seen values are used as
 * the master product; each row's variant fields (if present) are added as variants.
 */
object InventoryExcelHelper {

    // ── Column headers ────────────────────────────────────────────────────
    private val HEADERS = arrayOf(
        "barcode", "product_name", "selling_price", "item_cost",
        "stock_balance", "unit", "category", "description",
        "backorder_enabled", "low_stock_alert",
        "variant_name", "variant_uom", "variant_qty", "variant_price",
    )

    // ── Export ────────────────────────────────────────────────────────────
    fun exportToExcel(
        products: List<Product>,
        outputStream: OutputStream,
        variantsByBarcode: Map<String, List<ProductVariant>> = emptyMap(),
    ) {
        // The workbook writes into outputStream, and finish() at the end completes the file, so
        // every cell must be set before that call.
        val wb = Workbook(outputStream, "WiPOS", "1.0")
        val ws = wb.newWorksheet("Inventory")

        // The header sits in row 0 in HEADERS order. Import looks up columns by these same names,
        // so renaming one here without changing its colOf lookup sends import to the positional
        // fallback.
        HEADERS.forEachIndexed { col, header -> ws.value(0, col, header) }

        // row is incremented before each product is written, so the first product lands in row 1.
        // Because variants can advance it further, a product's row is not simply its list index
        // plus one.
        var row = 0
        products.forEach { p ->
            row++
            ws.value(row, 0, p.barcode)
            ws.value(row, 1, p.productName)
            ws.value(row, 2, p.sellingPrice)
            ws.value(row, 3, p.itemCost)
            ws.value(row, 4, p.stockBalance)
            ws.value(row, 5, p.unit)
            ws.value(row, 6, p.category)
            ws.value(row, 7, p.description)
            // Import treats only "yes", in any case, as enabled, so the flag is written as text
            // and not as a boolean.
            ws.value(row, 8, if (p.backorderEnabled) "yes" else "no")
            ws.value(row, 9, p.lowStockAlert)
            // Variants are laid out as import reads them: the first on the product's row, each
            // further one on a row of its own that carries only the barcode.
            variantsByBarcode[p.barcode].orEmpty().forEachIndexed { i, v ->
                if (i > 0) { row++; ws.value(row, 0, p.barcode) }
                // Example: for a product with three variants, variant 0 fills columns 10-13 of the
                // product's own row. Variants 1 and 2 each get a new row with the barcode in
                // column 0 and columns 1-9 left empty.
                ws.value(row, 10, v.variantName)
                ws.value(row, 11, v.uom)
                ws.value(row, 12, v.qty)
                ws.value(row, 13, v.price)
            }
        }

        // finish() must run last; without it the output is not a complete workbook.
        wb.finish()
    }

    // ── Template ─────────────────────────────────────────────────────────
    fun exportTemplate(outputStream: OutputStream) {
        // Uses the same workbook and sheet naming as exportToExcel, so a filled-in template
        // imports through the same path.
        val wb = Workbook(outputStream, "WiPOS", "1.0")
        val ws = wb.newWorksheet("Inventory")

        HEADERS.forEachIndexed { col, header -> ws.value(0, col, header) }

        // Sample rows; ITEM002 shows one product spread over several variant rows
        writeTemplateRow(ws, 1, "ITEM001", "Bottled Water 500ml", 2.50, 1.20, 200.0, "pcs", "Beverages", null, null, 20, null, null, null, null)
        // The first ITEM002 row supplies every product field, and import keeps only the first row
        // seen for a barcode.
        writeTemplateRow(ws, 2, "ITEM002", "Cooking Oil", 8.90, 7.00, 50.0, "kg", "Groceries", "Refined cooking oil", null, 10, "1kg Bottle", "kg", 1.0, 8.90)
        // Rows 3 and 4 leave columns 1-9 empty; on import they add only their variants, which get
        // sortOrder 1 and 2 after the 1kg variant's 0.
        writeTemplateRow(ws, 3, "ITEM002", null, null, null, null, null, null, null, null, null, "2kg Bottle", "kg", 2.0, 16.90)
        writeTemplateRow(ws, 4, "ITEM002", null, null, null, null, null, null, null, null, null, "5kg Bottle", "kg", 5.0, 39.90)
        // Shows a product that is out of stock, with stock 0.0 and backorder set to "yes".
        writeTemplateRow(ws, 5, "ITEM003", "Printer Paper A4", 15.00, 10.00, 0.0, "ream", "Stationery", "80gsm, 500 sheets", "yes", 5, null, null, null, null)

        wb.finish()
    }

    /**
     * Always writes the barcode, but writes every other column only when its argument is non-null.
     * A null therefore leaves the cell absent, which import reads as null and replaces with its
     * default.
     */
    private fun writeTemplateRow(
        ws: org.dhatim.fastexcel.Worksheet,
        row: Int,
        barcode: String,
        name: String?,
        price: Double?,
        cost: Double?,
        stock: Double?,
        unit: String?,
        category: String?,
        description: String?,
        backorder: String?,
        lowStock: Int?,
        variantName: String?,
        variantUom: String?,
        variantQty: Double?,
        variantPrice: Double?,
    ) {
        ws.value(row, 0, barcode)
        name?.let { ws.value(row, 1, it) }
        price?.let { ws.value(row, 2, it) }
        cost?.let { ws.value(row, 3, it) }
        stock?.let { ws.value(row, 4, it) }
        unit?.let { ws.value(row, 5, it) }
        category?.let { ws.value(row, 6, it) }
        description?.let { ws.value(row, 7, it) }
        backorder?.let { ws.value(row, 8, it) }
        lowStock?.let { ws.value(row, 9, it) }
        variantName?.let { ws.value(row, 10, it) }
        variantUom?.let { ws.value(row, 11, it) }
        variantQty?.let { ws.value(row, 12, it) }
        variantPrice?.let { ws.value(row, 13, it) }
    }

    // ── Import ────────────────────────────────────────────────────────────
    fun importFromExcel(file: File): ImportedInventory {
        // Both entries are read fully into byte arrays inside use, so the ZipFile is closed before
        // any parsing. A missing entry yields null rather than an exception.
        val (sharedStringsBytes, sheetBytes) = ZipFile(file).use { zip ->
            val ss = zip.getEntry("xl/sharedStrings.xml")?.let { entry ->
                zip.getInputStream(entry).use { it.readBytes() }
            }
            val sh = zip.getEntry("xl/worksheets/sheet1.xml")?.let { entry ->
                zip.getInputStream(entry).use { it.readBytes() }
            }
            ss to sh
        }

        // Entries are appended in the order of the si elements, which is the index that "s" cells
        // use.
        val sharedStrings = mutableListOf<String>()
        if (sharedStringsBytes != null) {
            parseSharedStrings(sharedStringsBytes.inputStream(), sharedStrings)
        }

        // Keyed by 0-based row, then 0-based column. Empty cells and rows never appear.
        val rows = mutableMapOf<Int, MutableMap<Int, String>>()
        if (sheetBytes != null) {
            parseSheet(sheetBytes.inputStream(), sharedStrings, rows)
        }
        // totalRows is the highest row index present. A sheet with no cells returns an empty
        // result, and a sheet with only a header row makes the loop below run zero times.
        val totalRows = rows.keys.maxOrNull() ?: return ImportedInventory(emptyList(), emptyMap())

        // Returns the first column whose trimmed header equals one of names, ignoring case, and
        // otherwise returns fb. Example: if "Barcode" sits in column 3, colBarcode becomes 3; with
        // no matching header it is 0.
        fun colOf(headerRow: Map<Int, String>, names: Array<String>, fb: Int): Int {
            for ((col, v) in headerRow) if (names.any { it.equals(v.trim(), ignoreCase = true) }) return col
            return fb
        }
        // The header is taken to be spreadsheet row 1, which is index 0 here.
        val headerRow = rows[0] ?: emptyMap()
        val colBarcode = colOf(headerRow, arrayOf("barcode"), 0)
        val colName = colOf(headerRow, arrayOf("product_name"), 1)
        val colPrice = colOf(headerRow, arrayOf("selling_price"), 2)
        val colCost = colOf(headerRow, arrayOf("item_cost"), 3)
        val colStock = colOf(headerRow, arrayOf("stock_balance"), 4)
        val colUnit = colOf(headerRow, arrayOf("unit"), 5)
        val colCategory = colOf(headerRow, arrayOf("category"), 6)
        val colDescription = colOf(headerRow, arrayOf("description"), 7)
        val colBackorder = colOf(headerRow, arrayOf("backorder_enabled"), 8)
        val colLowStock = colOf(headerRow, arrayOf("low_stock_alert"), 9)
        val colVariantName = colOf(headerRow, arrayOf("variant_name"), 10)
        val colVariantUom = colOf(headerRow, arrayOf("variant_uom"), 11)
        val colVariantQty = colOf(headerRow, arrayOf("variant_qty"), 12)
        val colVariantPrice = colOf(headerRow, arrayOf("variant_price"), 13)

        // LinkedHashMap keeps products and variant lists in order of first appearance in the
        // sheet.
        val products = LinkedHashMap<String, Product>()
        val variantsByBarcode = LinkedHashMap<String, MutableList<ProductVariant>>()

        // Row indices missing from the sparse map are skipped.
        for (r in 1..totalRows) {
            val row = rows[r] ?: continue
            val barcode = row[colBarcode]?.trim() ?: ""
            // A row with a blank barcode is dropped entirely, variant fields included.
            if (barcode.isBlank()) continue

            // Only the first row for a barcode builds the Product, so product columns on later
            // rows are ignored. Missing or unparsable fields default as follows: name to the
            // barcode, prices and stock to 0.0, unit to "pcs", low-stock alert to 5, and backorder
            // to false unless the text is "yes".
            val product = products.getOrPut(barcode) {
                Product(
                    barcode = barcode,
                    productName = row[colName]?.trim()?.takeIf { it.isNotBlank() } ?: barcode,
                    itemCost = row[colCost]?.trim()?.toDoubleOrNull() ?: 0.0,
                    sellingPrice = row[colPrice]?.trim()?.toDoubleOrNull() ?: 0.0,
                    stockBalance = row[colStock]?.trim()?.toDoubleOrNull() ?: 0.0,
                    unit = row[colUnit]?.trim()?.takeIf { it.isNotBlank() } ?: "pcs",
                    category = row[colCategory]?.trim() ?: "",
                    description = row[colDescription]?.trim() ?: "",
                    backorderEnabled = row[colBackorder]?.trim().equals("yes", ignoreCase = true),
                    lowStockAlert = row[colLowStock]?.trim()?.toIntOrNull() ?: 5,
                )
            }

            // A variant is added only when variant_name is non-blank, so a row with other variant
            // columns but no name adds nothing.
            val variantName = row[colVariantName]?.trim().orEmpty()
            if (variantName.isNotBlank()) {
                // sortOrder is list.size read before add, so variants are numbered 0, 1, 2 in row
                // order. The unit falls back to the product's unit, qty to 1.0 and price to 0.0.
                val list = variantsByBarcode.getOrPut(barcode) { mutableListOf() }
                list.add(
                    ProductVariant(
                        productBarcode = barcode,
                        variantName = variantName,
                        uom = row[colVariantUom]?.trim()?.takeIf { it.isNotBlank() } ?: product.unit,
                        qty = row[colVariantQty]?.trim()?.toDoubleOrNull() ?: 1.0,
                        price = row[colVariantPrice]?.trim()?.toDoubleOrNull() ?: 0.0,
                        sortOrder = list.size,
                    )
                )
            }
        }

        // Flip hasVariant on for products that have at least one variant row.
        val productsOut = products.values.map { p ->
            if (variantsByBarcode[p.barcode]?.isNotEmpty() == true) p.copy(hasVariant = true) else p
        }

        // variantsByBarcode only has keys for barcodes that got at least one variant.
        return ImportedInventory(products = productsOut, variantsByBarcode = variantsByBarcode)
    }

    // ── xlsx parsing helpers ──────────────────────────────────────────────
    private fun parseSharedStrings(input: InputStream, out: MutableList<String>) {
        // Each si element becomes one list entry that joins the text of all t elements inside it,
        // so rich text split into runs comes back as one string.
        val parser = Xml.newPullParser()
        parser.setInput(input, "UTF-8")
        var event = parser.eventType
        val buf = StringBuilder()
        var inSi = false
        var inT = false
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    when (parser.name) {
                        "si" -> {
                            // buf is reset at each si, so text from one entry never carries into
                            // the next.
                            inSi = true
                            buf.clear()
                        }
                        "t" -> if (inSi) inT = true
                    }
                }
                // Appending rather than assigning keeps text that the parser delivers in several
                // TEXT events.
                XmlPullParser.TEXT -> if (inT) buf.append(parser.text)
                XmlPullParser.END_TAG -> {
                    when (parser.name) {
                        "t" -> inT = false
                        "si" -> {
                            // An entry is added at every si end, even when empty, so later indices
                            // stay aligned.
                            out.add(buf.toString())
                            inSi = false
                        }
                    }
                }
            }
            event = parser.next()
        }
    }

    private fun parseSheet(
        input: InputStream,
        sharedStrings: List<String>,
        out: MutableMap<Int, MutableMap<Int, String>>,
    ) {
        val parser = Xml.newPullParser()
        parser.setInput(input, "UTF-8")
        var event = parser.eventType
        var currentRow = -1
        var currentCol = -1
        var cellType = ""
        var inV = false
        var inIs = false
        var inIsT = false
        val vBuf = StringBuilder()

        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    // A row's r attribute is 1-based and is made 0-based; a missing or unparsable
                    // r gives row 0.
                    when (parser.name) {
                        "row" -> currentRow = (parser.getAttributeValue(null, "r")?.toIntOrNull() ?: 1) - 1
                        "c" -> {
                            // The reference letters give the column, for example "C5" gives 2; a
                            // cell without r is treated as "A", column 0.
                            currentCol = colFromRef(parser.getAttributeValue(null, "r") ?: "A")
                            cellType = parser.getAttributeValue(null, "t") ?: ""
                            // Per-cell state is cleared so a cell with no v or inline text cannot
                            // reuse the previous cell's text.
                            inV = false; inIs = false; inIsT = false; vBuf.clear()
                        }
                        "v" -> { inV = true; vBuf.clear() }
                        "is" -> inIs = true
                        "t" -> if (inIs) { inIsT = true; vBuf.clear() }
                    }
                }
                XmlPullParser.TEXT -> {
                    // Text is collected only inside v, or inside t under is; all other text is
                    // ignored.
                    if (inV) vBuf.append(parser.text)
                    else if (inIsT) vBuf.append(parser.text)
                }
                XmlPullParser.END_TAG -> {
                    when (parser.name) {
                        "v" -> if (inV) {
                            val raw = vBuf.toString()
                            val value = if (cellType == "s") {
                                val i = raw.toIntOrNull() ?: -1
                                if (i in sharedStrings.indices) sharedStrings[i] else raw
                            } else raw
                            putCell(out, currentRow, currentCol, value)
                            inV = false
                        }
                        "t" -> if (inIsT) {
                            // Inline-string cells are stored from the t text, since they have no v
                            // element.
                            putCell(out, currentRow, currentCol, vBuf.toString())
                            inIsT = false
                        }
                        "is" -> inIs = false
                    }
                }
            }
            event = parser.next()
        }
    }

    private fun putCell(out: MutableMap<Int, MutableMap<Int, String>>, row: Int, col: Int, value: String) {
        // Drops cells that map to a negative position, as when a row's r is "0" or a cell
        // reference has no leading letters.
        if (row < 0 || col < 0) return
        out.getOrPut(row) { mutableMapOf() }[col] = value
    }

    private fun colFromRef(ref: String): Int {
        // Strip digits, convert column letters (A=1, Z=26, AA=27, ...) to 0-based index.
        var n = 0
        for (c in ref) {
            if (!c.isLetter()) break
            // Example: "AB12" gives A to 1, then B to 1*26+2=28, stops at '1', and returns 27.
            n = n * 26 + (c.uppercaseChar() - 'A' + 1)
        }
        return n - 1
    }
}
