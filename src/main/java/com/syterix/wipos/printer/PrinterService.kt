/*
 * Turns receipts, reports, order and kitchen chits and test pages into ESC/POS byte arrays and
 * sends them to a thermal printer over Bluetooth, USB or TCP. Each public suspend function moves
 * to the IO dispatcher and hands off to a wrapper. The builders fill an EscPosBuilder through the
 * escpos helper, and dispatch then picks a transport from the printer type string. Receipts, F&B
 * bills and kitchen chits come from a configurable layout rendered by ReceiptRenderer and written
 * row by row. The reports use fixed lines. Every transport opens a fresh connection per job,
 * writes the whole array at once, always closes, and reports errors as PrintResult.Failure.
 */
package com.syterix.wipos.printer

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.CloseCounterReport
import com.syterix.wipos.model.ReceiptSnapshot
import com.syterix.wipos.receipt.ReceiptRenderer
import com.syterix.wipos.receipt.ReceiptRow
import com.syterix.wipos.ui.report.SalesSummary
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no mutable state, only two constants, and each builder call makes its own EscPosBuilder,
 * so calls for separate jobs share no buffers.
 */
object PrinterService {

    // ── Public print API — always runs on the IO dispatcher ──
    // Each goes through its run*/…Result wrapper, which holds the rules: printerEnabled, the
    // number of copies, kitchen-printer routing, and errors returned as a Failure.

    suspend fun printReceipt(
        context: Context,
        settings: AppSettings,
        receipt: ReceiptSnapshot
    ): PrintResult = withContext(Dispatchers.IO) { runPrintReceipt(settings, receipt, context) }

    suspend fun openDrawer(context: Context, settings: AppSettings): PrintResult =
        withContext(Dispatchers.IO) { runOpenDrawer(settings, context) }

    suspend fun printOrderChit(context: Context, settings: AppSettings, receipt: ReceiptSnapshot): PrintResult =
        withContext(Dispatchers.IO) { runPrintOrderChit(settings, receipt, context) }

    suspend fun printCloseReport(context: Context, settings: AppSettings, report: CloseCounterReport): PrintResult =
        withContext(Dispatchers.IO) { runPrintCloseReport(settings, report, context) }

    suspend fun printSalesReport(
        context: Context, settings: AppSettings, fromMs: Long, toMs: Long, summary: SalesSummary
    ): PrintResult = withContext(Dispatchers.IO) { printSalesReportResult(settings, fromMs, toMs, summary, context) }

    suspend fun printMyKasihSummary(
        context: Context, settings: AppSettings, fromMs: Long, toMs: Long,
        transactions: List<Pair<String, Double>>
    ): PrintResult = withContext(Dispatchers.IO) {
        runPrintMyKasihSummary(settings, fromMs, toMs, transactions, context)
    }

    /** [categoryMap] maps a product barcode to its category, for kitchen printers in CATEGORY mode. */
    suspend fun printKitchenChit(
        context: Context,
        settings: AppSettings,
        tableName: String,
        items: List<FnbOrderItem>,
        categoryMap: Map<String, String> = emptyMap(),
    ): PrintResult = withContext(Dispatchers.IO) {
        runPrintKitchenChit(settings, tableName, items, context, categoryMap)
    }

    suspend fun printFnbBill(
        context: Context, settings: AppSettings, tableName: String,
        items: List<FnbOrderItem>, subtotal: Double, taxPercent: Double
    ): PrintResult = withContext(Dispatchers.IO) {
        runPrintFnbBill(settings, tableName, items, subtotal, taxPercent, context)
    }

    suspend fun testPrint(context: Context, settings: AppSettings): PrintResult =
        withContext(Dispatchers.IO) { testPrintResult(settings, context) }

    /**
     * The type is matched exactly and case-sensitively. Any other value, including "NETWORK", a
     * blank or a misspelled type, goes to TCP with the address used as the host. The port is read
     * only on that path.
     */
    internal fun dispatch(
        context: Context,
        type: String,
        address: String,
        port: Int,
        data: ByteArray,
    ): PrintResult = when {
        type == "BLUETOOTH" -> printBluetooth(context, address, data)
        type == "USB"       -> printUsb(context, address, data)   // address field stores "VID:PID"
        else                -> printNetwork(address, port, data)
    }

    /** Connects to a Bluetooth thermal printer using Serial Port Profile (SPP, UUID 0x1101). */
    private fun printBluetooth(context: Context, macAddress: String, data: ByteArray): PrintResult {
        // A blank address is rejected before any system service is touched, so a missing setting
        // gives a clear message rather than an adapter error.
        if (macAddress.isBlank()) return PrintResult.Failure("No Bluetooth address configured")

        // Obtain the adapter through BluetoothManager.
        val adapter: BluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE)
            as? BluetoothManager)?.adapter
            ?: return PrintResult.Failure("Bluetooth not available on this device")

        if (!adapter.isEnabled)
            return PrintResult.Failure("Bluetooth is turned off — please enable it and try again")

        // getRemoteDevice rejects a malformed MAC string with IllegalArgumentException, which is
        // turned into its own Failure message here.
        val device = try {
            adapter.getRemoteDevice(macAddress)
        } catch (_: IllegalArgumentException) {
            return PrintResult.Failure("Invalid MAC address: $macAddress")
        }

        // Any exception while creating the RFCOMM socket ends the job here. No socket exists yet,
        // so there is nothing to close.
        val socket = try {
            device.createRfcommSocketToServiceRecord(SPP_UUID)
        } catch (e: Exception) {
            return PrintResult.Failure("Failed to create Bluetooth socket: ${e.message}")
        }

        return try {
            // Discovery is cancelled before connecting because an active scan slows RFCOMM
            // connections. A failure to cancel is ignored so it cannot block printing.
            runCatching { adapter.cancelDiscovery() }
            // Blocks until connected or failed. Unlike the TCP path, no timeout is passed here.
            socket.connect()
            socket.outputStream.write(data)
            socket.outputStream.flush()
            PrintResult.Success
        } catch (e: Exception) {
            PrintResult.Failure("Bluetooth connection failed: ${e.message}")
        } finally {
            // Runs on success and on failure once the socket exists. Close errors are swallowed so
            // they never replace the result already chosen.
            runCatching { socket.close() }
        }
    }

    /**
     * Used only as the TCP connect timeout. No read or write timeout is set on the socket.
     */
    private const val NETWORK_TIMEOUT_MS = 5_000

    // Serial Port Profile — the standard UUID for classic Bluetooth printer sockets.
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    // ── Physical transport ────────────────────────────────────────────────────

    private fun printNetwork(host: String, port: Int, data: ByteArray): PrintResult {
        if (host.isBlank()) return PrintResult.Failure("No IP address configured")
        // The socket is created unconnected so that connect can take an explicit timeout.
        val socket = Socket()
        return try {
            // InetSocketAddress is built inside the try, so a port outside 0..65535 or an unknown
            // host is caught below and becomes a Failure.
            socket.connect(InetSocketAddress(host, port), NETWORK_TIMEOUT_MS)
            socket.outputStream.write(data)
            socket.outputStream.flush()
            PrintResult.Success
        } catch (e: Exception) {
            PrintResult.Failure("Network connection failed: ${e.message}")
        } finally {
            runCatching { socket.close() }
        }
    }

    /** Looks up the USB device by "VID:PID", grabs its bulk-OUT endpoint, and transfers the bytes.
     *  USB permission must already be granted. */
    private fun printUsb(context: Context, vidPid: String, data: ByteArray): PrintResult {
        // Both halves are parsed as decimal Ints. "1208:514" gives (1208, 514). A missing or
        // non-numeric half, such as hex "04b8", fails with the same message. Extra parts such as
        // "1:2:3" are ignored. The returns inside let leave printUsb itself.
        val (vendorId, productId) = vidPid.split(":").let {
            (it.getOrNull(0)?.toIntOrNull() ?: return PrintResult.Failure("No USB printer selected")) to
                    (it.getOrNull(1)?.toIntOrNull() ?: return PrintResult.Failure("No USB printer selected"))
        }

        val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager
            ?: return PrintResult.Failure("USB not available on this device")

        // The first attached device with the matching IDs is used, so with two identical printers
        // the choice follows deviceList iteration order.
        val device = usbManager.deviceList.values.firstOrNull {
            it.vendorId == vendorId && it.productId == productId
        } ?: return PrintResult.Failure("USB printer not connected")

        // Permission is only checked here, never requested. Without it, openDevice could not be
        // used.
        if (!usbManager.hasPermission(device)) {
            return PrintResult.Failure("USB permission not granted — reselect the printer in Settings")
        }

        // Picks the first interface that offers at least one bulk OUT endpoint. Its other
        // endpoints are not considered.
        val usbInterface = (0 until device.interfaceCount)
            .map { device.getInterface(it) }
            .firstOrNull { usbIface ->
                (0 until usbIface.endpointCount).any {
                    val ep = usbIface.getEndpoint(it)
                    ep.direction == UsbConstants.USB_DIR_OUT && ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK
                }
            } ?: return PrintResult.Failure("USB printer has no bulk-OUT endpoint")

        // first cannot throw, because the interface was chosen for having such an endpoint.
        val bulkOut = (0 until usbInterface.endpointCount)
            .map { usbInterface.getEndpoint(it) }
            .first { it.direction == UsbConstants.USB_DIR_OUT && it.type == UsbConstants.USB_ENDPOINT_XFER_BULK }

        // A null connection is returned as a Failure before the try, so the finally block never
        // sees a null connection.
        val connection = usbManager.openDevice(device) ?: return PrintResult.Failure("Failed to open USB connection")
        return try {
            // force = true detaches any kernel driver bound to the interface. The early return
            // still passes through finally, which releases the interface and closes the
            // connection.
            if (!connection.claimInterface(usbInterface, true)) {
                return PrintResult.Failure("Failed to claim USB interface")
            }
            val sent = connection.bulkTransfer(bulkOut, data, data.size, 5_000)
            // One bulkTransfer call with a 5 s timeout carries the whole job, so a short count
            // (a truncated receipt) fails as well as a negative one.
            when {
                sent < 0 -> PrintResult.Failure("USB transfer failed")
                sent < data.size -> PrintResult.Failure("USB transfer incomplete: $sent of ${data.size} bytes sent")
                else -> PrintResult.Success
            }
        } catch (e: Exception) {
            PrintResult.Failure("USB connection failed: ${e.message}")
        } finally {
            // Release comes before close, and each step sits in runCatching so one failing step
            // does not skip the other.
            runCatching { connection.releaseInterface(usbInterface) }
            runCatching { connection.close() }
        }
    }

    // ── ESC/POS builders ──────────────────────────────────────────────────────

    @Throws(IOException::class)
    internal fun buildReceipt(s: AppSettings, r: ReceiptSnapshot): ByteArray {
        // Only the exact string "58mm" gives 32 columns. Any other value, such as "80mm" or a
        // blank, gives 48.
        val cols = if (s.paperWidth == "58mm") 32 else 48
        // The layout, the column count and the resolver together decide the rows. This builder
        // only turns each row into bytes.
        val rows = ReceiptRenderer.render(s.receiptLayout, cols, LiveReceiptFieldResolver(s, r))
        return escpos {
            it.init()
            for (row in rows) it.writeRow(row)
            // The same five-line feed followed by a cut ends every document built in this object.
            it.feedLines(5)
            it.cut()
        }
    }

    /** Fixed-width helpers. */
    private fun rpad(text: String, width: Int): String = text.padEnd(width, ' ')

    /**
     * Right-aligns right by giving left whatever columns remain. With cols 32 and right "RM 12.50"
     * (8 chars), left is cut or padded to 24 chars, for 32 in all. If right is wider than cols,
     * avail is 0 and left vanishes.
     */
    private fun twoCol(left: String, right: String, cols: Int): String {
        val avail = (cols - right.length).coerceAtLeast(0)
        return left.take(avail).padEnd(avail, ' ') + right
    }

    internal fun buildCloseReport(s: AppSettings, r: CloseCounterReport): ByteArray {
        val cols    = if (s.paperWidth == "58mm") 32 else 48
        val divider = "=".repeat(cols)
        val thin    = "-".repeat(cols)
        // A new formatter is made per call, so no SimpleDateFormat instance, which keeps internal
        // state, is shared between jobs.
        val dateFmt = SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.getDefault())
        return escpos {
            it.init()
            // Store header
            it.alignCenter()
            it.bold(true)
            it.line(s.storeName.take(cols))
            it.bold(false)
            it.line(divider)
            it.bold(true)
            it.line("COUNTER CLOSING REPORT")
            it.bold(false)
            it.line(divider)
            it.alignLeft()

            // Session info
            it.line(rpad("Opened:", 16) + dateFmt.format(Date(r.openedAt)))
            it.line(rpad("Closed:", 16) + dateFmt.format(Date(r.closedAt)))
            it.line(rpad("Transactions:", 16) + r.txCount)
            it.line(thin)

            // Sales breakdown
            it.line(twoCol("Cash Sales",       "RM ${"%.2f".format(r.cashTotal)}",     cols))
            it.line(twoCol("QR Sales",          "RM ${"%.2f".format(r.qrTotal)}",       cols))
            it.line(twoCol("Card Sales",         "RM ${"%.2f".format(r.cardTotal)}",     cols))
            it.line(twoCol("Total Discounts",    "RM ${"%.2f".format(r.totalDiscount)}", cols))
            it.line(thin)
            it.bold(true)
            it.line(twoCol("Net Sales",         "RM ${"%.2f".format(r.netTotal)}",      cols))
            it.bold(false)
            it.line(thin)

            // Cash drawer
            it.line(twoCol("Opening Cash",      "RM ${"%.2f".format(r.openingCash)}",   cols))
            // Cash in and cash out lines appear only when positive. Zero or negative amounts leave
            // the line out and print no sign.
            if (r.cashIn  > 0) it.line(twoCol("Cash In",  "+RM ${"%.2f".format(r.cashIn)}",  cols))
            if (r.cashOut > 0) it.line(twoCol("Cash Out", "-RM ${"%.2f".format(r.cashOut)}", cols))
            it.line(twoCol("Expected Cash",     "RM ${"%.2f".format(r.expectedCash)}",  cols))
            it.line(twoCol("Actual Cash",       "RM ${"%.2f".format(r.actualCash)}",    cols))
            // The sign of the difference decides the label, and only the absolute amount is
            // printed. The half-cent band means 0.004 prints "Balanced RM 0.00", while -0.01
            // prints "Short RM 0.01".
            val diff  = r.cashDifference
            val label = when {
                diff >  0.005 -> "Over"
                diff < -0.005 -> "Short"
                else          -> "Balanced"
            }
            it.bold(true)
            it.line(twoCol(label, "RM ${"%.2f".format(Math.abs(diff))}", cols))
            it.bold(false)
            it.line(divider)
            it.feedLines(5)
            it.cut()
        }
    }

    internal fun buildSalesReportContent(s: AppSettings, fromMs: Long, toMs: Long, r: SalesSummary): ByteArray {
        val cols = if (s.paperWidth == "58mm") 32 else 48
        val divider = "=".repeat(cols)
        val thin    = "-".repeat(cols)
        // The date range is printed without times, while the print stamp below includes the time.
        val dateFmt = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val nowFmt  = SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.getDefault())

        return escpos {
            it.init()
            it.alignCenter()
            it.bold(true); it.line(s.storeName.take(cols)); it.bold(false)
            it.line(divider)
            it.bold(true); it.line("SALES REPORT"); it.bold(false)
            it.line("${dateFmt.format(Date(fromMs))} - ${dateFmt.format(Date(toMs))}")
            it.line("Printed: ${nowFmt.format(Date())}")
            it.line(divider)
            it.alignLeft()

            // Every figure on this report comes straight from the SalesSummary. Nothing is
            // recomputed or checked against the others here.
            it.line(twoCol("Transactions", r.transactionCount.toString(), cols))
            it.line(thin)
            it.line(twoCol("Cash", "RM ${"%.2f".format(r.cashRevenue)}", cols))
            it.line(twoCol("QR",   "RM ${"%.2f".format(r.qrRevenue)}",   cols))
            it.line(twoCol("Card", "RM ${"%.2f".format(r.cardRevenue)}",  cols))
            it.line(thin)
            it.line(twoCol("Item Discounts", "RM ${"%.2f".format(r.totalItemDiscount)}", cols))
            it.line(twoCol("Bill Discounts", "RM ${"%.2f".format(r.totalBillDiscount)}", cols))
            it.line(thin)
            it.line(twoCol("Gross Revenue", "RM ${"%.2f".format(r.totalRevenue)}", cols))
            it.bold(true)
            it.line(twoCol("Net Revenue", "RM ${"%.2f".format(r.netRevenue)}", cols))
            it.bold(false)
            it.line(divider)
            it.feedLines(5)
            it.cut()
        }
    }

    /**
     * Each pair is read as a display name and an amount. An empty list prints a count of 0, no
     * item lines and a total of RM 0.00.
     */
    internal fun buildMyKasihSummaryContent(
        s: AppSettings, fromMs: Long, toMs: Long, transactions: List<Pair<String, Double>>
    ): ByteArray {
        val cols = if (s.paperWidth == "58mm") 32 else 48
        val divider = "=".repeat(cols)
        val thin    = "-".repeat(cols)
        val dateFmt = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val nowFmt  = SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.getDefault())
        // The total is summed from the raw amounts before any rounding for display.
        val total   = transactions.sumOf { it.second }

        return escpos {
            it.init()
            it.alignCenter()
            it.bold(true); it.line(s.storeName.take(cols)); it.bold(false)
            it.line(divider)
            it.bold(true); it.line("MYKASIH SUMMARY"); it.bold(false)
            it.line("${dateFmt.format(Date(fromMs))} - ${dateFmt.format(Date(toMs))}")
            it.line("Printed: ${nowFmt.format(Date())}")
            it.line(divider)
            it.alignLeft()

            it.line(twoCol("Transactions", transactions.size.toString(), cols))
            it.line(thin)
            transactions.forEach { (name, amt) ->
                val maxNameLen = (cols - 11 - 1).coerceAtLeast(8)
                it.line(twoCol(name.take(maxNameLen), "RM ${"%.2f".format(amt)}", cols))
            }
            it.line(thin)
            it.bold(true)
            it.line(twoCol("Total", "RM ${"%.2f".format(total)}", cols))
            it.bold(false)
            it.line(divider)
            it.feedLines(5)
            it.cut()
        }
    }

    /**
     * A kitchen-facing copy of the receipt with quantities and names only. Totals, payments and
     * prices are left out.
     */
    internal fun buildOrderChit(s: AppSettings, r: ReceiptSnapshot): ByteArray {
        val cols    = if (s.paperWidth == "58mm") 32 else 48
        val divider = "=".repeat(cols)
        return escpos {
            it.init()
            it.alignCenter(); it.bold(true); it.line(s.storeName.take(cols)); it.bold(false)
            it.line(divider)
            // ORDER CHIT title — double height
            it.bold(true); it.doubleSize(); it.line("ORDER CHIT"); it.normalSize(); it.bold(false)
            it.line(divider)
            // ODS order number prominently
            if (r.odsOrderNo.isNotBlank()) {
                it.alignCenter()
                it.line("Order number")
                it.bold(true); it.doubleSize(); it.line(r.odsOrderNo); it.normalSize(); it.bold(false)
                it.line(divider)
            }
            // Order meta
            it.alignLeft()
            it.line("Order  : ${r.invoiceNumber}")
            it.line("Time   : ${r.dateTime}")
            it.line(divider)
            // Items only — no prices
            r.items.forEach { item ->
                it.line("${fmtQty(item.qty)} x ${item.name}")
            }
            it.line(divider)
            it.feedLines(5); it.cut()
        }
    }

    // Whole quantities print without a decimal part.
    private fun fmtQty(qty: Double): String =
        if (qty == qty.toLong().toDouble()) qty.toLong().toString() else qty.toString()

    /**
     * Echoes the current printer settings so a successful print shows which configuration reached
     * the device. The "Connection OK" text is fixed, so it appears only when the bytes actually
     * arrive.
     */
    internal fun buildTestReceipt(s: AppSettings): ByteArray {
        val cols    = if (s.paperWidth == "58mm") 32 else 48
        val divider = "=".repeat(cols)
        val thin    = "-".repeat(cols)
        val dateStr = SimpleDateFormat("dd/MM/yyyy  HH:mm:ss", Locale.getDefault()).format(Date())
        return escpos {
            it.init()
            it.alignCenter()
            it.bold(true); it.doubleSize()
            it.line("*** TEST PRINT ***")
            it.normalSize(); it.bold(false)
            it.line(divider)
            it.alignLeft()
            if (s.receiptHeader.isNotBlank()) {
                // Each header line prints as its own printer line, without truncation to cols.
                s.receiptHeader.lines().forEach { line -> it.line(line) }
                it.line(thin)
            }
            it.line("Store   : ${s.storeName}")
            it.line("Printer : ${s.printerName.ifBlank { "(unnamed)" }}")
            // Any type other than the two named ones is labelled as network. The Port line below
            // appears only for exactly "NETWORK", so a blank type shows no port.
            val typeLabel = when (s.printerType) {
                "BLUETOOTH" -> "Bluetooth"
                "USB"       -> "USB"
                else        -> "Network (LAN)"
            }
            it.line("Type    : $typeLabel")
            it.line("Address : ${s.printerAddress.ifBlank { "(not set)" }}")
            if (s.printerType == "NETWORK") it.line("Port    : ${s.networkPort}")
            it.line("Paper   : ${s.paperWidth}")
            it.line("Date    : $dateStr")
            it.line(divider)
            it.alignCenter()
            it.bold(true); it.line("  Connection OK  "); it.bold(false)
            it.line(divider)
            it.feedLines(5)
            it.cut()
        }
    }

    @Throws(IOException::class)
    internal fun buildFnbBill(
        s: AppSettings,
        tableName: String,
        items: List<com.syterix.wipos.db.entities.FnbOrderItem>,
        subtotal: Double,
        taxPercent: Double
    ): ByteArray {
        // Works like buildReceipt, but uses the F&B bill layout and a resolver that also gets the
        // table, items, subtotal and tax percent.
        val cols = if (s.paperWidth == "58mm") 32 else 48
        val rows = ReceiptRenderer.render(
            s.fnbBillLayout, cols,
            LiveFnbFieldResolver(s, tableName, items, subtotal, taxPercent)
        )
        return escpos {
            it.init()
            for (row in rows) it.writeRow(row)
            it.feedLines(5)
            it.cut()
        }
    }

    @Throws(IOException::class)
    internal fun buildKitchenChit(
        s: AppSettings,
        tableName: String,
        items: List<com.syterix.wipos.db.entities.FnbOrderItem>,
    ): ByteArray {
        val cols = if (s.paperWidth == "58mm") 32 else 48
        // No category map reaches this builder, so it renders every item in the list it is given.
        val rows = ReceiptRenderer.render(
            s.kitchenChitLayout, cols,
            LiveKitchenFieldResolver(tableName, items),
        )
        return escpos {
            it.init()
            for (row in rows) it.writeRow(row)
            it.feedLines(5)
            it.cut()
        }
    }

    /**
     * Each call makes a fresh builder, lets block fill it, and returns the finished bytes.
     */
    private fun escpos(block: (EscPosBuilder) -> Unit): ByteArray =
        EscPosBuilder().also(block).build()

    // ── Render a ReceiptRow to ESC/POS ────────────────────────────────────────
    // A row is either a single barcode (printed as a native ESC/POS barcode,
    // GS k) or one line mixing segments at different font sizes and styles.

    @Throws(IOException::class)
    private fun EscPosBuilder.writeRow(row: ReceiptRow) {
        // A row holding exactly one barcode segment prints only that barcode, centered.
        val barcodeSeg = row.segments.singleOrNull { it.barcodeData != null }
        // singleOrNull gives null for zero barcode segments and also for two or more. A row with
        // several barcodes therefore falls through and prints their segments as text. Text
        // segments in a row with exactly one barcode are dropped.
        if (barcodeSeg != null) {
            alignCenter()
            // The non-null assertion cannot fail, because the predicate above selected this
            // segment for having barcodeData.
            barcode(barcodeSeg.barcodeData!!)
            alignLeft()
            return
        }
        // If every segment in this row is centered, wrap the whole row in alignCenter().
        // Alignment applies to the whole printer line, so only the uniform case is handled.
        val centered = row.segments.isNotEmpty() && row.segments.all { it.center }
        if (centered) alignCenter()

        // Size and bold are set again for every segment so that one segment's style never leaks
        // into the next.
        for (seg in row.segments) {
            if (seg.large) doubleSize() else normalSize()
            bold(seg.bold)
            write(seg.text)
        }
        // An empty segment list still ends here and prints a blank line.
        newline()
        // Size, bold and alignment go back to their defaults so the next row, or the feed and cut,
        // starts from a known state.
        normalSize()
        bold(false)
        if (centered) alignLeft()
    }

    // ── ESC/POS byte builder ──────────────────────────────────────────────────

    internal class EscPosBuilder {
        /**
         * Commands and text are appended in call order. Nothing is sent until build copies the
         * list into an array.
         */
        private val buf = mutableListOf<Byte>()

        fun init() = cmd(0x1B, 0x40)
        fun alignLeft() = cmd(0x1B, 0x61, 0x00)
        fun alignCenter() = cmd(0x1B, 0x61, 0x01)
        fun bold(on: Boolean) = cmd(0x1B, 0x45, if (on) 0x01 else 0x00)
        fun doubleSize() = cmd(0x1D, 0x21, 0x11)
        fun normalSize() = cmd(0x1D, 0x21, 0x00)
        /**
         * n is clamped to 1..255 because the count goes out as a single byte. feedLines(0) still
         * feeds one line.
         */
        fun feedLines(n: Int) = cmd(0x1B, 0x64, n.coerceIn(1, 255))
        fun cut() = cmd(0x1D, 0x56, 0x42, 0x00)
        fun kickDrawer() = cmd(0x1B, 0x70, 0x00, 0x19, 0xFA)

        /**
         * Prints [data] as a native ESC/POS Code128 barcode (GS k, function 73). Code set B
         * is forced via the `{B` prefix so we pass only exact ASCII through — any non-ASCII
         * or control characters are stripped first.
         */
        @Throws(IOException::class)
        fun barcode(data: String, heightDots: Int = 80, moduleWidth: Int = 2) {
            // Only printable ASCII from space to tilde is kept. If nothing remains, no bytes are
            // emitted at all, not even the barcode setup commands.
            val ascii = data.filter { it.code in 0x20..0x7E }
            if (ascii.isEmpty()) return
            cmd(0x1D, 0x48, 0x02)                 // GS H 2 — print HRI below the barcode
            cmd(0x1D, 0x66, 0x00)                 // GS f 0 — HRI uses font A
            cmd(0x1D, 0x68, heightDots.coerceIn(1, 255))  // GS h — barcode height (dots)
            cmd(0x1D, 0x77, moduleWidth.coerceIn(2, 6))   // GS w — module width (dots)
            val payload = "{B$ascii".toByteArray(Charsets.ISO_8859_1)
            // GS k 73 n <data>  — function B (variable length), n = data length
            cmd(0x1D, 0x6B, 73, payload.size)
            payload.forEach { buf.add(it) }
        }

        /**
         * Text is encoded as ISO-8859-1, so characters outside Latin-1 reach the printer as '?'.
         */
        fun write(text: String) { buf.addAll(text.toByteArray(Charsets.ISO_8859_1).toList()) }
        fun newline() = buf.add(0x0A)
        fun line(text: String) { write(text); newline() }

        /**
         * toByte keeps the low eight bits, so values from 0x80 to 0xFF are stored as negative
         * bytes with the same bit pattern.
         */
        private fun cmd(vararg bytes: Int) = bytes.forEach { buf.add(it.toByte()) }
        fun build(): ByteArray = buf.toByteArray()
    }

    // ── Result type ───────────────────────────────────────────────────────────

    sealed class PrintResult {
        object Success : PrintResult()
        data class Failure(val message: String) : PrintResult()
    }
}
