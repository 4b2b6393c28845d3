/*
 * Runs a main hub and a paired terminal in one Robolectric process, talking over a WebSocket on
 * loopback, and checks that pairing, the catalogue push, sales, refunds, cash movements, counter
 * sessions and customers reach the main's in-memory database. setUp stores the preferences a
 * verified session has, wipes the till's tables and any pairing, seeds the main with one product
 * (price 3, stock 20) and starts the hub on a free port. Most tests call connect(), which pairs
 * through the QR payload, starts auto-connect and waits until the catalogue product appears on the
 * till. The raw() helper skips LanClient and sends hand-built signed frames, so tests can send
 * frames with a wrong signature, an old timestamp or a repeated operation.
 */
package com.syterix.wipos.lan

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.entities.CounterSession
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.RefundRequest
import com.syterix.wipos.model.SaleEnvelope
import com.syterix.wipos.model.toBarcodeSettingsJson
import com.syterix.wipos.model.toPosSettingsJson
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.repository.readCatalogSnapshot
import com.syterix.wipos.supabase.SupabaseAuth
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Main and terminal in one process over 127.0.0.1: the main is a [HubServer] (as HubService builds
 * it) over its own database; the terminal is [LanClient] and [SatelliteSaleOutbox] over the app's.
 */
@RunWith(RobolectricTestRunner::class)
class LanTest {
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * The terminal side uses the app's shared database instance rather than a fresh one, which is
     * why setUp empties it with clearAllTables.
     */
    private val tillDb get() = WiPosDatabase.getInstance(ctx)
    private lateinit var mainDb: WiPosDatabase
    private lateinit var main: WiPosRepository
    /**
     * Nullable so tearDown can stop whatever hub is running; one test stops it and starts a new
     * one with startHub.
     */
    private var hub: HubServer? = null
    private var port = 0

    @Before
    fun setUp() = runBlocking(Dispatchers.IO) {
        // The state a signed-in, verified session stores.
        SupabaseAuth.init(ctx)
        // commit writes synchronously, so the business id and the verified flag are in place
        // before pairing or the hub reads them.
        SupabaseAuth.prefs!!.edit().putString("business_id", BIZ).putBoolean("device_verified", true).commit()
        // Pairing state lives in SupabaseAuth's preferences, not in either database, so it is
        // cleared here as well for each test to begin unpaired.
        SupabaseAuth.clearSatellitePairing()
        SupabaseAuth.clearPairedSatellites()
        tillDb.clearAllTables()
        // A separate in-memory database for the main, so what the hub records can be told apart
        // from the till's copies; tearDown closes it.
        mainDb = Room.inMemoryDatabaseBuilder(ctx, WiPosDatabase::class.java).build()
        main = WiPosRepository(mainDb)
        // These figures drive later checks: a sale of 2 leaves 18, and two lines of 15 (30 in all)
        // exceed the 20 in stock.
        main.insertProduct(Product("A", "Apple", sellingPrice = 3.0, stockBalance = 20.0))
        // Binding port 0 yields a free port, which is released at once so the hub can bind it;
        // startHub reuses this same port on a restart.
        port = ServerSocket(0).use { it.localPort }
        startHub()
    }

    @After
    fun tearDown() {
        LanClient.stop()
        hub?.stop()
        mainDb.close()
    }

    private fun startHub() {
        // Default settings supply the POS and barcode settings JSON that go into each catalogue
        // snapshot.
        val s = AppSettings()
        // catalogProvider is a lambda, so every call reads the main's products as they are at that
        // moment and sends them gzipped and base64-encoded; requests from the terminal are applied
        // through RepoRequestHandler to the main repository.
        hub = HubServer(
            port, MAIN, BIZ,
            catalogProvider = { main.readCatalogSnapshot(s.toPosSettingsJson(), s.toBarcodeSettingsJson()).toGzipBase64() },
            requestHandler = RepoRequestHandler(main),
        ).also { it.start(20_000, false) }
    }

    private fun pair(): Result<String> = runBlocking {
        // The payload is built with a freshly issued pairing token and parsed back as a scanning
        // terminal would, so the payload format's round trip is part of every pairing.
        val qr = LanUtils.buildPairingPayload(BIZ, MAIN, "127.0.0.1", port, PairingTokens.issue())
        // On success the Result carries the main's id, MAIN, as the first test asserts.
        LanClient.pair(LanUtils.parsePairingPayload(qr)!!, SupabaseAuth.getOrCreateDeviceId(ctx), "Counter 2")
    }

    private fun connect() {
        pair().getOrThrow()
        LanClient.startAutoConnect(ctx)
        // Being connected is not enough, since the catalogue arrives after the connection; waiting
        // for product A keeps tests from racing the catalogue push.
        await { LanClient.isConnected() && tillDb.productDao().getProductByBarcode("A") != null }
    }

    /**
     * Polls every 50 ms; after 20 seconds withTimeout throws and fails the test.
     */
    private fun await(cond: suspend () -> Boolean) = runBlocking(Dispatchers.IO) {
        withTimeout(20_000) { while (!cond()) delay(50) }
    }

    /**
     * Two of A at 3.0 make the 6.0 total, paid in full in cash; the invoice number is blank and
     * invoice ids are 0 because the main assigns them, and the receipt token is what both sides
     * look the sale up by.
     */
    private fun sale(token: String) = SaleEnvelope(
        SalesMaster(invoiceNumber = "", totalAmount = 6.0, amountPaid = 6.0, receiptToken = token, terminalId = "T2"),
        listOf(SalesItem(invoiceId = 0, barcode = "A", productNameSnapshot = "Apple", quantitySold = 2.0,
            unitCost = 1.0, unitPrice = 3.0, lineTotal = 6.0)),
        listOf(SalesPayment(invoiceId = 0, method = "CASH", amount = 6.0, tendered = 6.0)),
    )

    @Test
    fun terminalPairsWithTheQrPayload() {
        assertEquals(MAIN, pair().getOrThrow())
        val me = SupabaseAuth.getOrCreateDeviceId(ctx)
        // Both sides must hold the same secret: the terminal's stored copy equals what the main's
        // pairing store keeps for this device id.
        assertEquals(SupabaseAuthPairingStore.secretFor(me), SupabaseAuth.pairedMainSecret)
        assertEquals(SupabaseAuth.DeviceRole.SATELLITE, SupabaseAuth.deviceRole)
        // The host and port from the QR payload are stored for later connections.
        assertEquals("127.0.0.1:$port", SupabaseAuth.pairedMainHostPort)
    }

    @Test
    fun connectedTerminalReceivesTheCatalogue() = runBlocking {
        connect() // waits for the catalogue's product on the till
        // setUp emptied the till, so this price of 3.0 can only have come from the main's
        // catalogue.
        assertEquals(3.0, tillDb.productDao().getProductByBarcode("A")!!.sellingPrice, 0.0)
    }

    @Test
    fun saleOnTheTerminalIsRecordedOnMain() = runBlocking {
        connect()
        // The cast fails the test with a ClassCastException if the outbox returns anything other
        // than Committed.
        val r = SatelliteSaleOutbox.submit(ctx, sale("s1")) as SatelliteSaleOutbox.Result.Committed
        val onMain = main.getSaleByReceiptToken("s1")!!
        assertEquals(r.invoiceNumber, onMain.invoiceNumber)
        // 20 in stock minus the 2 sold leaves 18.
        assertEquals(18.0, main.getProductByBarcode("A")!!.stockBalance, 0.0)
        // The invoice number the main assigned is written back onto the till's copy of the sale.
        assertEquals(r.invoiceNumber, tillDb.salesMasterDao().getByReceiptToken("s1")!!.invoiceNumber)
    }

    @Test
    fun linesOfOneProductThatTogetherPassItsStockAreRefusedOnMain() = runBlocking {
        connect()
        val s = sale("s3")
        // Each line alone fits the stock of 20, so only checking the lines' sum per product can
        // refuse the sale.
        val line = s.items[0].copy(quantitySold = 15.0) // 15 and 15 of a stock of 20
        val r = SatelliteSaleOutbox.submit(ctx, s.copy(items = listOf(line, line))) as SatelliteSaleOutbox.Result.Rejected
        assertEquals("insufficient_stock", r.reason)
        // Stock is still 20, so no part of the refused sale was applied.
        assertEquals(20.0, main.getProductByBarcode("A")!!.stockBalance, 0.0)
    }

    @Test
    fun saleWhileMainIsDownWaitsInTheOutboxAndIsFlushedOnReconnect() {
        pair().getOrThrow()
        runBlocking { tillDb.productDao().insertProduct(Product("A", "Apple")) } // from an earlier catalogue
        // Stopped after pairing: the terminal holds a valid pairing but nothing listens on the
        // port.
        hub!!.stop()
        // The test relies on auto-connect reaching the hub by itself once startHub binds the same
        // port again.
        LanClient.startAutoConnect(ctx)
        runBlocking { assertTrue(SatelliteSaleOutbox.submit(ctx, sale("s2")) is SatelliteSaleOutbox.Result.Queued) }
        assertEquals(1, SatelliteSaleOutbox.status.value.pending)
        // The port field is unchanged, so the host and port stored at pairing point at the new
        // hub.
        startHub()
        // Both conditions are needed: the sale recorded on the main and the outbox's pending count
        // back to 0.
        await { main.getSaleByReceiptToken("s2") != null && SatelliteSaleOutbox.status.value.pending == 0 }
    }

    @Test
    fun refundWithoutReceiptTokenRefundsTheSaleOnMain() = runBlocking {
        // Main's own sale carries no receipt token; an empty refund token must not match it.
        val id = mainDb.recordSale(sale("").master, sale("").items)
        connect()
        val item = main.getItemsByInvoice(id).single()
        val ack = LanClient.completeRefund(RefundRequest(id, listOf(item.itemId), "damaged", true,
            refundMethod = "CASH", receiptToken = "")).getOrThrow()
        assertTrue(ack.ok)
        // The refund is written as an invoice of its own, with an id different from the original.
        assertNotEquals(id, ack.refundInvoiceId)
        assertEquals("REFUNDED", main.getInvoiceById(id)!!.status)
        // The stock check expects the seeded 20 after the refund.
        assertEquals(20.0, main.getProductByBarcode("A")!!.stockBalance, 0.0)
    }

    @Test
    fun cashMovementIsRecordedOnMain() = runBlocking {
        // Opened on the main before connecting, so the terminal refers to a session that only the
        // main created.
        val session = main.openCounterSession(1000L, 50.0, "Ali")
        connect()
        LanClient.recordCash(session, "IN", 20.0, "float").getOrThrow()
        // cashIn is 20, the one IN movement; the opening cash of 50 is not counted in it.
        assertEquals(20.0, main.getCashMovementTotals(session).cashIn, 0.0)
    }

    @Test
    fun counterSessionOpensAndClosesOnMain() = runBlocking {
        connect()
        // The returned id is the one the main assigned, and it is used to read the session back.
        val id = LanClient.openSession(1000L, 50.0, "Ali", "T2", "Counter 2").getOrThrow()
        assertEquals("Counter 2", main.getCounterSession(id)!!.terminalName)
        // Only the id, times and closing cash are sent; the main works out the rest of the closed
        // session.
        LanClient.closeSession(CounterSession(sessionId = id, openedAt = 1000L, closedAt = 2000L, closingCash = 50.0)).getOrThrow()
        val closed = main.getCounterSession(id)!!
        assertEquals(2000L, closed.closedAt)
        // Closing cash of 50 equals the opening 50 with no sales or movements in between, hence a
        // variance of 0.
        assertEquals(0.0, closed.variance!!, 0.0)
    }

    @Test
    fun customerUpsertReachesMain() = runBlocking {
        connect()
        LanClient.upsertCustomer("0123", "Siti", "VIP").getOrThrow()
        // The third argument to upsertCustomer ends up as the customer's remark.
        assertEquals("VIP", main.getCustomer("0123")!!.remark)
    }

    /** A raw session as the paired terminal: HELLO, then [frames]; returns what came back and the close code. */
    private fun raw(vararg frames: String): Pair<List<LanMessage>, Int?> {
        // Filled from OkHttp's listener thread and drained here with timed polls.
        val got = LinkedBlockingQueue<LanMessage>()
        // Completes with the close code the hub sends, or with -1 when the connection fails.
        val closed = CompletableDeferred<Int>()
        val ws = OkHttpClient().newWebSocket(Request.Builder().url("ws://127.0.0.1:$port/").build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) { got.add(LanMessage.decode(text)!!) }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { closed.complete(code) }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { closed.complete(-1) }
        })
        val hello = JSONObject().put("deviceId", SupabaseAuth.getOrCreateDeviceId(ctx)).put("name", "Counter 2")
        // HELLO is signed with the paired secret; if WELCOME does not arrive within 10 seconds
        // poll returns null and the !! fails the test.
        ws.send(LanMessage.of("HELLO", hello).encode(secret))
        assertEquals("WELCOME", got.poll(10, TimeUnit.SECONDS)!!.type)
        // Frames go out exactly as given, already encoded by the caller, so a test can send a bad
        // signature or timestamp.
        frames.forEach { ws.send(it) }
        val out = mutableListOf<LanMessage>()
        // Stops once the socket closes or one reply ending in _RES has come per frame sent; other
        // messages are kept but not counted.
        while (!closed.isCompleted && out.count { it.type.endsWith("_RES") } < frames.size) {
            got.poll(200, TimeUnit.MILLISECONDS)?.let { out += it }
        }
        // cancel drops the socket at once, without a close handshake.
        ws.cancel()
        // The close code is null when the hub never closed the socket.
        return out to (if (closed.isCompleted) closed.getCompleted() else null)
    }

    /**
     * Only readable after pair() has stored the secret; otherwise the !! throws.
     */
    private val secret get() = SupabaseAuth.pairedMainSecret!!

    @Test
    fun frameWithBadSignatureOrStaleTimestampIsRefused() = runBlocking {
        pair().getOrThrow()
        val session = main.openCounterSession(1000L, 50.0, "Ali")
        val cash = JSONObject().put("sessionId", session).put("type", "IN").put("amount", 5.0).put("reason", "x")
        // Its timestamp is 600,000 ms, ten minutes, behind LanClock.now(), though correctly
        // signed.
        val stale = LanMessage("CASH_REQ", "c1", LanClock.now() - 600_000, cash).encode(secret)
        // Fresh timestamp, but signed with a key other than the paired secret.
        val forged = LanMessage.of("CASH_REQ", cash, "c2").encode("not-the-secret")
        for (frame in listOf(stale, forged)) {
            // Each frame gets its own session, since the hub drops the socket after a bad frame.
            val (replies, code) = raw(frame)
            assertEquals(1008, code) // PolicyViolation: the hub drops the socket
            assertTrue(replies.none { it.type == "CASH_RES" })
        }
        // Neither frame recorded any cash.
        assertEquals(0.0, main.getCashMovementTotals(session).cashIn, 0.0)
    }

    @Test
    fun repeatedRequestIsAnsweredFromTheIdempotencyStore() = runBlocking {
        pair().getOrThrow()
        // Both frames carry opId op-1 but different ids, c1 and c2; the test expects the hub to
        // treat them as one operation.
        val open = JSONObject().put("openedAt", 1000L).put("openingCash", 50.0).put("cashierName", "Ali")
            .put("terminalId", "T2").put("terminalName", "Counter 2").put("opId", "op-1")
        val (replies, _) = raw(LanMessage.of("SESSION_OPEN_REQ", open, "c1").encode(secret),
            LanMessage.of("SESSION_OPEN_REQ", open, "c2").encode(secret))
        val ids = replies.filter { it.type == "SESSION_OPEN_RES" }.map { it.payload.getLong("sessionId") }
        assertEquals(2, ids.size)
        // Both replies carry the same session id.
        assertEquals(ids[0], ids[1])
        // One unsynced session on the main shows the second request created no new row.
        assertEquals(1, mainDb.counterSessionDao().getUnsynced().size)
    }

    companion object {
        const val BIZ = "biz-1"
        const val MAIN = "main-1"
    }
}
