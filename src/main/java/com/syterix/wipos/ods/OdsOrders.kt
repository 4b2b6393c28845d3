package com.syterix.wipos.ods

/**
 * Queue board (Order Display System) integration for completed sales.
 * Only the terminal acting as queue HOST records orders; satellites skip it.
 */
object OdsOrders {

    private const val TAG = "OdsOrders"

    /**
     * Device-level queue board config: per-source toggles, announcement settings
     * and board title.
     */
    data class Config(
        val sourcePos: Boolean = true,
        val sourceFnb: Boolean = true,
        val sourceKiosk: Boolean = true,
        val announceLang: String = "en",
        val announceRepeat: Int = 1,
        val chimeEnabled: Boolean = true,
        val boardTitle: String = "",
        val readyAutoClear: Boolean = true,
        val readyAutoClearMins: Int = 1
    )

    @Volatile var config = Config()

    /** True only on a terminal that is a queue HOST (addon enabled, not a satellite). */
    fun isHost(): Boolean = addonEnabled && !com.syterix.wipos.supabase.SupabaseAuth.isSatellite()

    /**
     * Sources other than FNB, POS and KIOSK are always treated as enabled.
     */
    fun sourceEnabled(source: String): Boolean = when (source) {
        "FNB" -> config.sourceFnb
        "POS" -> config.sourcePos
        "KIOSK" -> config.sourceKiosk
        else -> true
    }

    /** Whether the queue addon is enabled on this device. */
    @Volatile var addonEnabled: Boolean = false

    /** Time of the last test announce request; reported as testPing for a short window. */
    @Volatile var testRequestedAt: Long = 0L

    fun requestTestAnnounce() { testRequestedAt = System.currentTimeMillis() }

    /**
     * A new formatter per call because SimpleDateFormat is not thread-safe; the device time zone
     * decides the day, and Locale.US keeps the eight digits ASCII.
     */
    fun dayKeyFor(timestampMs: Long): String =
        java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date(timestampMs))

    fun todayKey(): String = dayKeyFor(System.currentTimeMillis())

    /** Display label for an order number, zero-padded to at least four digits (e.g. 0003). */
    fun label(orderNo: Int): String = orderNo.toString().padStart(4, '0')

    /**
     * Records a queue order for a completed SALE / FOC invoice and returns its label,
     * or null when skipped or failed. Failures are logged, never thrown.
     */
    suspend fun onSaleCompleted(
        repo: com.syterix.wipos.repository.WiPosRepository,
        master: com.syterix.wipos.db.entities.SalesMaster,
        source: String
    ): String? {
        if (!isHost()) return null
        if (!sourceEnabled(source)) return null
        // Only invoices that already have a positive id get a queue order.
        if (master.invoiceId <= 0) return null
        if (master.status != "COMPLETED") return null
        if (master.transactionType != "SALE" && master.transactionType != "FOC") return null
        return runCatching {
            val num = repo.recordOdsOrder(master, source)
            // The label comes from the stored row's orderNo; null if that row cannot be read back.
            repo.getOdsOrderById(num)?.let { label(it.orderNo) }
        }.onFailure { e ->
            com.syterix.wipos.util.AppLogger.w(TAG, "recordOdsOrder failed for invoice ${master.invoiceId}: ${e.message}")
        }.getOrNull()
    }

    /**
     * Cancels the queue order of an invoice. Failures are logged, never thrown.
     */
    suspend fun onSaleClosed(repo: com.syterix.wipos.repository.WiPosRepository, invoiceId: Long) {
        if (invoiceId <= 0L) return
        runCatching { repo.cancelOdsOrderForInvoice(invoiceId) }
            .onFailure { e ->
                com.syterix.wipos.util.AppLogger.w(TAG, "cancelOdsOrderForInvoice failed for $invoiceId: ${e.message}")
            }
    }

    /**
     * Builds the board JSON snapshot: shop name, server time, day key,
     * announcement settings, test ping and the order list.
     */
    fun boardJson(
        businessName: String,
        dayKey: String,
        orders: List<com.syterix.wipos.db.entities.OdsOrder>
    ): String {
        val arr = org.json.JSONArray()
        orders.forEach {
            arr.put(org.json.JSONObject()
                .put("id", it.id)
                .put("no", label(it.orderNo))
                .put("status", it.status)
                .put("createdAt", it.createdAt)
                .put("readyAt", it.readyAt ?: org.json.JSONObject.NULL))
        }
        // Read the volatile config once so one snapshot never mixes fields from two configs
        // swapped in mid-build.
        val cfg = config
        // One clock reading serves both serverTime and the test ping window check.
        val now = System.currentTimeMillis()
        // Language falls back to "en" for anything but "ms"; repeat is clamped to 1..3, so 0
        // becomes 1 and 5 becomes 3.
        val announce = org.json.JSONObject()
            .put("lang", if (cfg.announceLang == "ms") "ms" else "en")
            .put("repeat", cfg.announceRepeat.coerceIn(1, 3))
            .put("chime", cfg.chimeEnabled)
        // testPing carries the request time for 6 s after requestTestAnnounce, otherwise 0.
        return org.json.JSONObject()
            .put("shop", cfg.boardTitle.ifBlank { businessName })
            .put("serverTime", now)
            .put("dayKey", dayKey)
            .put("announce", announce)
            .put("testPing", if (now - testRequestedAt < TEST_PING_WINDOW_MS) testRequestedAt else 0L)
            .put("orders", arr)
            .toString()
    }

    // How long a test announce request stays in the board snapshot.
    private const val TEST_PING_WINDOW_MS = 6_000L
}
