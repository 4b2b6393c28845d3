/*
 * Wraps the cloud REST API for the point-of-sale app. Every request carries the anon key and the
 * session's bearer token, runs on the IO dispatcher, and either returns its body or fails. Callers
 * first get (token, businessId) from creds(); when that is null, each fetch here returns an empty
 * list or map, or returns early, without sending a request. Pushes turn local entities into JSON
 * strings with the build*Json helpers and send them through upsert, insert or patch. Reads either
 * page through fetchAllRows in blocks of 1000 or send in-filters of up to 100 keys, grouping the
 * rows by invoice id or barcode. Product-sync progress and its last time live in two mutable flows
 * that are exposed read-only.
 */
package com.syterix.wipos.supabase

import android.content.Context
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.db.entities.Category
import com.syterix.wipos.db.entities.CounterSession
import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.db.entities.Expense
import com.syterix.wipos.db.entities.ExpenseCategory
import com.syterix.wipos.db.entities.FnbOrder
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.db.entities.KioskSession
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.entities.PackageBundle
import com.syterix.wipos.db.entities.PackageOption
import com.syterix.wipos.db.entities.PackageOptionItem
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.db.entities.RestockItem
import com.syterix.wipos.db.entities.RestockMaster
import com.syterix.wipos.db.entities.Role
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesItemCommission
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.util.AppLogger
import com.syterix.wipos.util.ProductImageHelper
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The cloud data client (a PostgREST-style API): the request helpers, the product-sync state, the
 * JSON bodies and the fetches of back-office rows and sales. Each push, the other fetches and the
 * deletes sit in their own files as top-level or extension functions, or as *Block classes.
 */
object SupabaseSync {
    // ── Requests ─────────────────────────────────────────────────────────────
    // Every call goes through SupabaseAuth's client, so the base-address setting reaches it too.

    private const val REST_URL = "https://project.supabase.example/rest/v1"
    /**
     * Rows per page in fetchAllRows. A page shorter than this is taken as the last one, so a table
     * of exactly 2000 rows costs three requests, and the third returns an empty array.
     */
    private const val PAGE_SIZE = 1000

    /**
     * These are getters, not stored values, so each use reads SupabaseAuth's current client and
     * media type instead of one captured when this object was first loaded.
     */
    val http: OkHttpClient get() = SupabaseAuth.http
    /**
     * A compile-time constant, so it can only alias another const. It goes out as the apikey
     * header on every request built here.
     */
    const val ANON_KEY = SupabaseAuth.ANON_KEY
    val JSON: MediaType get() = SupabaseAuth.MEDIA_JSON

    /** (token, businessId) of the signed-in session, refreshing the token if needed; null when signed out. */
    internal suspend fun creds(): Pair<String, String>? {
        // Both parts must be present. A valid token with no business id is treated the same as
        // signed out, because every query here filters on business_id.
        val token = SupabaseAuth.getValidToken() ?: return null
        val biz = SupabaseAuth.businessId ?: return null
        return token to biz
    }

    /** JSON string literals: [sn] writes null for null, [str] is [s] for callers that use that name. */
    internal fun s(v: String): String = JSONObject.quote(v)
    /**
     * JSONObject.quote escapes quotes, backslashes and control characters and wraps the text in
     * double quotes, so the result can be spliced straight into the hand-built templates below. A
     * null argument becomes the bare literal null, e.g. sn(null) gives null and sn("a\"b") gives
     * "a\"b".
     */
    internal fun sn(v: String?): String = if (v == null) "null" else JSONObject.quote(v)
    internal fun str(v: String): String = s(v)

    /**
     * Base builder shared by the helpers below: it sets the URL plus the apikey and bearer
     * headers. Callers add the method, any Prefer header and the body.
     */
    private fun request(url: String, token: String): Request.Builder = Request.Builder().url(url)
        .addHeader("apikey", ANON_KEY)
        .addHeader("Authorization", "Bearer $token")

    /** Runs [req]; a non-2xx reply throws with the server's text in the message. Returns the body. */
    internal suspend fun execute(label: String, req: Request): String = withContext(Dispatchers.IO) {
        // use closes the response on both paths, including when the throw below fires. The body is
        // read before the status check so that the server's error text can go into the exception
        // message.
        http.newCall(req).execute().use { resp ->
            val text = resp.body?.string() ?: ""
            // An absent body reads as an empty string. A 409 reply, for example, throws an
            // IOException such as "insert x failed (409): …" with the server text after the colon.
            if (!resp.isSuccessful) throw IOException("$label failed (${resp.code}): $text")
            text
        }
    }

    /**
     * GET /rest/v1/[table]?[query] page by page (limit/offset). A failed page stops the read and
     * marks the result incomplete; the rows read so far are kept.
     */
    internal suspend fun fetchAllRows(table: String, query: String, token: String): CloudFetchResult<JSONObject> {
        // Holds the rows of all pages read so far. It is returned even when a later page fails.
        val rows = mutableListOf<JSONObject>()
        var offset = 0
        while (true) {
            val page = try {
                // limit and offset are appended after the caller's query with &, so query must
                // already hold at least one parameter. Each caller here passes business_id and
                // select. A reply that is not a JSON array throws inside this try as well.
                JSONArray(execute("GET $table", request("$REST_URL/$table?$query&limit=$PAGE_SIZE&offset=$offset", token).build()))
            } catch (e: Exception) {
                AppLogger.w("SupabaseSync", "fetch $table stopped at row $offset: ${e.message}")
                // Any failure ends the read here with complete = false: a network error, a non-2xx
                // reply or an unparsable body. The fetchCloud* readers below destructure only the
                // rows, so they do not see this flag.
                return CloudFetchResult(rows, complete = false)
            }
            for (i in 0 until page.length()) rows.add(page.getJSONObject(i))
            // With 2,350 rows, the pages at offsets 0 and 1000 come back full. Offset 2000 returns
            // 350 rows, which is fewer than 1000, so the loop returns all 2,350 rows as complete.
            if (page.length() < PAGE_SIZE) return CloudFetchResult(rows, complete = true)
            offset += PAGE_SIZE
        }
    }

    /** POST with merge-duplicates; [table] carries its ?on_conflict= keys. */
    internal suspend fun upsert(table: String, token: String, data: String) {
        // In PostgREST, merge-duplicates updates rows whose conflict columns match an existing row
        // instead of failing. return=minimal asks for an empty reply, so the body that execute
        // returns is dropped.
        execute("upsert $table", request("$REST_URL/$table", token)
            .addHeader("Prefer", "resolution=merge-duplicates,return=minimal")
            .post(data.toRequestBody(JSON)).build())
    }

    /**
     * A plain insert with no merge preference. A row that collides with an existing key gets a
     * non-2xx reply, and execute then throws.
     */
    internal suspend fun insert(table: String, token: String, data: String) {
        execute("insert $table", request("$REST_URL/$table", token)
            .addHeader("Prefer", "return=minimal")
            .post(data.toRequestBody(JSON)).build())
    }

    /**
     * pathWithFilter holds the table name and its filter together, such as a table name followed
     * by ?col=eq.value. Only the matching rows receive the fields in body.
     */
    internal suspend fun patch(pathWithFilter: String, token: String, body: String) {
        execute("patch $pathWithFilter", request("$REST_URL/$pathWithFilter", token)
            .addHeader("Prefer", "return=minimal")
            .patch(body.toRequestBody(JSON)).build())
    }

    /**
     * whereClause is PostgREST filter text placed after the ? unchanged. The DELETE removes every
     * row that matches it.
     */
    internal suspend fun deleteWhere(table: String, whereClause: String, token: String) {
        execute("delete $table", request("$REST_URL/$table?$whereClause", token).delete().build())
    }

    // ── Product-sync state (inventory header) ────────────────────────────────

    internal val _productSyncStatus = MutableStateFlow<ProductSyncStatus>(ProductSyncStatus.Idle)
    /**
     * Read-only view of the inventory header's sync state. The mutable flow above it is internal,
     * so only code in this module can change it.
     */
    val productSyncStatus: StateFlow<ProductSyncStatus> = _productSyncStatus.asStateFlow()

    /**
     * Null until some code stores a time. Nothing in this object sets it.
     */
    internal val _lastProductSyncTime = MutableStateFlow<Long?>(null)
    val lastProductSyncTime: StateFlow<Long?> = _lastProductSyncTime.asStateFlow()

    fun resetProductSyncStatus() {
        // Only the status is reset; the last sync time keeps its value.
        _productSyncStatus.value = ProductSyncStatus.Idle
    }

    /** Fetches the image of each fetched product into its local file; the rows themselves are saved by the caller. */
    suspend fun applyFetchedProducts(products: List<Product>, context: Context) {
        // Images download one product at a time, in list order. The local file is chosen by
        // barcode, so two products that share a barcode map to the same file.
        for (p in products) {
            // Products without an imageUrl are skipped and get no local file from this call.
            val url = p.imageUrl ?: continue
            SupabaseStorage.downloadProductImage(url, ProductImageHelper.getLocalImageFile(context, p.barcode))
        }
    }

    // ── Rows read back whose parent is named by its cloud id ─────────────────

    data class CloudAdditionalCharge(val charge: AdditionalCharge, val groupCloudId: String)
    /**
     * The group is carried as a cloud id string rather than a local row id. It has to be matched
     * to a local group before the modifier can be linked.
     */
    data class CloudModifier(val modifier: Modifier, val groupCloudId: String)
    data class CloudProductModifierLink(val barcode: String, val groupCloudId: String)
    data class CloudProductChargeLink(val barcode: String, val groupCloudId: String)
    /**
     * Business profile values read back from the cloud. The three *Json fields hold settings as
     * raw JSON text that is not parsed here.
     */
    data class CloudBusinessSettings(
        val name: String,
        val address: String,
        val phone: String,
        val regNo: String,
        val posSettingsJson: String,
        val barcodeSettingsJson: String,
        val fnbKitchenPrintersJson: String,
    )

    // ── JSON bodies: arrays of the *JsonRow / *JsonItem rows ─────────────────

    internal fun buildProductsJson(biz: String, list: List<Product>) = "[" + list.joinToString(",", transform = ProductsJsonRow(biz)) + "]"
    /**
     * Each builder calls its row object once per element as the joinToString transform and wraps
     * the joined objects in brackets. An empty list gives [], and a list of two products gives
     * [{…},{…}].
     */
    internal fun buildCategoriesJson(biz: String, list: List<Category>) = "[" + list.joinToString(",", transform = CategoriesJsonRow(biz)) + "]"
    internal fun buildEmployeesJson(biz: String, list: List<Employee>) = "[" + list.joinToString(",", transform = EmployeesJsonRow(biz)) + "]"
    internal fun buildRolesJson(biz: String, list: List<Role>) = "[" + list.joinToString(",", transform = RolesJsonRow(biz)) + "]"
    internal fun buildAdditionalChargeGroupsJson(biz: String, list: List<AdditionalChargeGroup>) = "[" + list.joinToString(",", transform = AdditionalChargeGroupsJsonRow(biz)) + "]"
    /**
     * The String in each pair travels with its charge to the row object. The same holds for the
     * modifier builder below.
     */
    internal fun buildAdditionalChargesJson(biz: String, list: List<Pair<AdditionalCharge, String>>) = "[" + list.joinToString(",", transform = AdditionalChargesJsonRow(biz)) + "]"
    internal fun buildModifierGroupsJson(biz: String, list: List<ModifierGroup>) = "[" + list.joinToString(",", transform = ModifierGroupsJsonRow(biz)) + "]"
    internal fun buildModifiersJson(biz: String, list: List<Pair<Modifier, String>>) = "[" + list.joinToString(",", transform = ModifiersJsonRow(biz)) + "]"
    internal fun buildPackagesJson(biz: String, list: List<PackageBundle>) = "[" + list.joinToString(",", transform = PackagesJsonRow(biz)) + "]"
    internal fun buildPackageOptionsJson(biz: String, list: List<PackageOption>) = "[" + list.joinToString(",", transform = PackageOptionsJsonRow(biz)) + "]"
    internal fun buildPackageOptionItemsJson(biz: String, list: List<PackageOptionItem>) = "[" + list.joinToString(",", transform = PackageOptionItemsJsonRow(biz)) + "]"
    /**
     * The two link builders emit one row per id in ids, all tied to the same barcode. If ids is
     * empty, the body is [].
     */
    internal fun buildProductChargeLinksJson(biz: String, barcode: String, ids: List<String>) = "[" + ids.joinToString(",", transform = ProductChargeLinksJsonRow(biz, barcode)) + "]"
    internal fun buildProductModifierLinksJson(biz: String, barcode: String, ids: List<String>) = "[" + ids.joinToString(",", transform = ProductModifierLinksJsonRow(biz, barcode)) + "]"
    internal fun buildFnbTablesJson(biz: String, list: List<FnbTable>) = "[" + list.joinToString(",", transform = FnbTablesJsonRow(biz)) + "]"
    /**
     * These child builders take (id, biz) but build their row objects with (biz, id), so the order
     * is swapped at this call.
     */
    internal fun buildFnbOrderItemsJson(orderId: Long, biz: String, list: List<FnbOrderItem>) = "[" + list.joinToString(",", transform = FnbOrderItemsJsonRow(biz, orderId)) + "]"
    internal fun buildRestockItemsJson(restockId: Long, biz: String, list: List<RestockItem>) = "[" + list.joinToString(",", transform = RestockItemsJsonRow(biz, restockId)) + "]"
    /**
     * The ::invoke bound reference passes each item object's invoke operator as the transform
     * function.
     */
    internal fun buildSalesItemsJson(invoiceId: Long, biz: String, list: List<SalesItem>) = "[" + list.joinToString(",", transform = SalesItemsJsonItem(biz, invoiceId)::invoke) + "]"
    internal fun buildSalesPaymentsJson(invoiceId: Long, biz: String, list: List<SalesPayment>) = "[" + list.joinToString(",", transform = SalesPaymentsJsonItem(biz, invoiceId)::invoke) + "]"
    internal fun buildSalesItemCommissionsJson(invoiceId: Long, biz: String, list: List<SalesItemCommission>) = "[" + list.joinToString(",", transform = SalesItemCommissionsJsonItem(biz, invoiceId)::invoke) + "]"
    internal fun buildVariantsJson(biz: String, barcode: String, list: List<ProductVariant>) = "[" + list.joinToString(",", transform = VariantsJsonItem(biz, barcode)::invoke) + "]"

    // Single rows keyed by this device's own id of the record (device_*_id).

    internal fun buildSalesMasterJson(invoiceId: Long, biz: String, m: SalesMaster) = """{
            "business_id": ${s(biz)},
            "device_invoice_id": $invoiceId,
            "invoice_number": ${s(m.invoiceNumber)},
            "timestamp": ${m.timestamp},
            "subtotal": ${m.subtotal},
            "discount_amount": ${m.discountAmount},
            "discount_percent": ${m.discountPercent},
            "total_amount": ${m.totalAmount},
            "amount_paid": ${m.amountPaid},
            "change_given": ${m.changeGiven},
            "payment_method": ${s(m.paymentMethod)},
            "transaction_type": ${s(m.transactionType)},
            "status": ${s(m.status)},
            "discount_desc": ${s(m.discountDesc)},
            "bill_remark": ${sn(m.billRemark)},
            "original_invoice_id": ${m.originalInvoiceId ?: "null"},
            "customer_name": ${sn(m.customerName)},
            "customer_phone": ${sn(m.customerPhone)},
            "created_at": ${m.createdAt},
            "updated_at": ${m.updatedAt},
            "tax_amount": ${m.taxAmount},
            "rounding_amount": ${m.roundingAmount},
            "void_reason": ${sn(m.voidReason)},
            "cashier_name": ${sn(m.cashierName)},
            "refund_reason": ${sn(m.refundReason)},
            "stock_returned": ${m.stockReturned},
            "no_return_reason": ${sn(m.noReturnReason)},
            "receipt_token": ${s(m.receiptToken)},
            "terminal_id": ${s(m.terminalId)},
            "primary_employee_id": ${sn(m.primaryEmployeeId)},
            "discount_rule_id": ${sn(m.discountRuleId)}
        }"""

    /**
     * Numbers are spliced in with their Kotlin text form. Nullable ones fall back to the literal
     * null. The row carries both the deviceSessionUuid string and the numeric device_session_id.
     */
    internal fun buildSessionJson(sessionId: Long, biz: String, c: CounterSession) = """{
            "business_id": ${s(biz)},
            "device_session_uuid": ${s(c.deviceSessionUuid)},
            "device_session_id": $sessionId,
            "opened_at": ${c.openedAt},
            "closed_at": ${c.closedAt ?: "null"},
            "opening_cash": ${c.openingCash},
            "closing_cash": ${c.closingCash ?: "null"},
            "cash_total": ${c.cashTotal},
            "qr_total": ${c.qrTotal},
            "card_total": ${c.cardTotal},
            "mykasih_total": ${c.mykasihTotal},
            "tx_count": ${c.txCount},
            "total_discount": ${c.totalDiscount},
            "cash_in_total": ${c.cashInTotal},
            "cash_out_total": ${c.cashOutTotal},
            "variance": ${c.variance ?: "null"},
            "cashier_name": ${s(c.cashierName)},
            "terminal_id": ${s(c.terminalId)},
            "terminal_name": ${s(c.terminalName)},
            "status": ${s(c.status)},
            "created_at": ${c.createdAt}
        }"""

    /**
     * Same pattern as the counter session, but keyed only by device_session_id. It has kiosk_name
     * in place of the cashier and terminal fields, and no cash float, cash in/out or variance
     * fields.
     */
    internal fun buildKioskSessionJson(sessionId: Long, biz: String, k: KioskSession) = """{
            "business_id": ${s(biz)},
            "device_session_id": $sessionId,
            "opened_at": ${k.openedAt},
            "closed_at": ${k.closedAt ?: "null"},
            "cash_total": ${k.cashTotal},
            "qr_total": ${k.qrTotal},
            "card_total": ${k.cardTotal},
            "mykasih_total": ${k.mykasihTotal},
            "tx_count": ${k.txCount},
            "total_discount": ${k.totalDiscount},
            "kiosk_name": ${s(k.kioskName)},
            "status": ${s(k.status)},
            "created_at": ${k.createdAt}
        }"""

    /**
     * remark and supplierName go through s, not sn, so they are always sent as strings and never
     * as JSON null.
     */
    internal fun buildRestockMasterJson(restockId: Long, biz: String, r: RestockMaster) = """{
            "business_id": ${s(biz)},
            "device_restock_id": $restockId,
            "restock_number": ${s(r.restockNumber)},
            "supplier_name": ${s(r.supplierName)},
            "remark": ${s(r.remark)},
            "timestamp": ${r.timestamp},
            "item_count": ${r.itemCount}
        }"""

    /**
     * tableLabel comes in as a separate argument and may be null, in which case it is sent as JSON
     * null. The other strings of the order are always quoted.
     */
    internal fun buildFnbOrderJson(orderId: Long, biz: String, o: FnbOrder, tableLabel: String?) = """{
            "business_id": ${s(biz)},
            "device_order_id": $orderId,
            "table_label": ${sn(tableLabel)},
            "opened_at": ${o.openedAt},
            "covers": ${o.covers},
            "cashier_name": ${s(o.cashierName)},
            "note": ${s(o.note)},
            "status": ${s(o.status)},
            "running_number": ${o.runningNumber},
            "order_type": ${s(o.orderType)},
            "void_reason": ${s(o.voidReason)}
        }"""

    // ── Fetch: Cloud → Local ─────────────────────────────────────────────────


    suspend fun fetchCloudDiscountRules(): List<DiscountRule> {
        // When signed out, this returns an empty list before any request is made.
        val (token, businessId) = creds() ?: return emptyList()
        // Destructuring takes only the first component, the rows, and drops the complete flag. A
        // partial read still maps and returns whatever arrived.
        val (rows) = fetchAllRows("discount_rules", "business_id=eq.$businessId&select=*", token)
        return try {
            // Nullable columns are checked with isNull first, so a JSON null becomes a Kotlin null
            // instead of a default. Cloud rows are stored with syncedToCloud = 1, and a missing
            // updated_at falls back to the fetch time.
            rows.map { o ->
                DiscountRule(
                    ruleId = o.getString("rule_id"),
                    name = o.getString("name"),
                    discountType = o.optString("discount_type", "PERCENT"),
                    value = o.optDouble("value", 0.0),
                    appliesTo = o.optString("applies_to", "BILL"),
                    requireTagId = if (o.isNull("require_tag_id")) null else o.optString("require_tag_id"),
                    minSpend = if (o.isNull("min_spend")) null else o.getDouble("min_spend"),
                    startsAt = if (o.isNull("starts_at")) null else o.getLong("starts_at"),
                    endsAt = if (o.isNull("ends_at")) null else o.getLong("ends_at"),
                    isActive = o.optBoolean("is_active", true),
                    updatedAt = o.optLong("updated_at", System.currentTimeMillis()),
                    syncedToCloud = 1
                )
            }
        } catch (e: Exception) {
            // One bad row discards the whole list, not just that row. For example, a row without
            // rule_id makes getString throw, and the method returns an empty list.
            AppLogger.w("SupabaseSync", "fetchCloudDiscountRules mapping failed: ${e.message}")
            emptyList()
        }
    }

    suspend fun fetchCloudEmployees(): List<Employee> {
        // Signed out gives an empty list with no request.
        val (token, businessId) = creds() ?: return emptyList()
        val (rows) = fetchAllRows("employees", "business_id=eq.$businessId&select=*", token)
        return try {
            // If employee_id, name, pin_hash, pin_salt or role_id is absent from any row,
            // getString throws and the catch below returns an empty list.
            rows.map { o ->
                Employee(
                    employeeId = o.getString("employee_id"),
                    name = o.getString("name"),
                    pinHash = o.getString("pin_hash"),
                    pinSalt = o.getString("pin_salt"),
                    roleId = o.getString("role_id"),
                    isActive = o.optBoolean("is_active", true),
                    updatedAt = o.optLong("updated_at", System.currentTimeMillis()),
                    syncedToCloud = 1
                )
            }
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "fetchCloudEmployees mapping failed: ${e.message}")
            emptyList()
        }
    }

    suspend fun fetchCloudExpenseCategories(): List<ExpenseCategory> {
        // Signed out gives an empty list with no request.
        val (token, businessId) = creds() ?: return emptyList()
        val (rows) = fetchAllRows("expense_categories", "business_id=eq.$businessId&select=*", token)
        return try {
            // Only category_id and name are required. is_active defaults to true and updated_at to
            // the fetch time.
            rows.map { o ->
                ExpenseCategory(
                    categoryId = o.getString("category_id"),
                    name = o.getString("name"),
                    isActive = o.optBoolean("is_active", true),
                    updatedAt = o.optLong("updated_at", System.currentTimeMillis()),
                    syncedToCloud = 1
                )
            }
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "fetchCloudExpenseCategories mapping failed: ${e.message}")
            emptyList()
        }
    }

    suspend fun fetchCloudExpenses(): List<Expense> {
        // Signed out gives an empty list with no request.
        val (token, businessId) = creds() ?: return emptyList()
        val (rows) = fetchAllRows("expenses", "business_id=eq.$businessId&select=*", token)
        return try {
            // created_at falls back to 0L, while updated_at falls back to the fetch time.
            // expense_id and incurred_on are required, and a row without either one empties the
            // whole result.
            rows.map { o ->
                Expense(
                    expenseId = o.getString("expense_id"),
                    categoryId = if (o.isNull("category_id")) null else o.optString("category_id"),
                    amount = o.optDouble("amount", 0.0),
                    note = o.optString("note", ""),
                    incurredOn = o.getString("incurred_on"),
                    recurrence = o.optString("recurrence", "ONCE"),
                    recurrenceDay = if (o.isNull("recurrence_day")) null else o.getInt("recurrence_day"),
                    createdByEmployeeId = if (o.isNull("created_by_employee_id")) null else o.optString("created_by_employee_id"),
                    createdAt = o.optLong("created_at", 0L),
                    updatedAt = o.optLong("updated_at", System.currentTimeMillis()),
                    syncedToCloud = 1
                )
            }
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "fetchCloudExpenses mapping failed: ${e.message}")
            emptyList()
        }
    }

    suspend fun fetchCloudFnbTables(): List<FnbTable> {
        // Signed out gives an empty list with no request.
        val (token, businessId) = creds() ?: return emptyList()
        val (rows) = fetchAllRows("fnb_tables", "business_id=eq.$businessId&select=*", token)
        return try {
            // When the cloud row omits them, seats defaults to 4 and status to "EMPTY"; the cloud
            // key goes into cloudId, not the leading positional argument (the local table id).
            rows.map { o ->
                FnbTable(
                    0L,
                    section = o.optString("section", ""),
                    label = o.getString("label"),
                    seats = o.optInt("seats", 4),
                    status = o.optString("status", "EMPTY"),
                    reserveName = o.optString("reserve_name", ""),
                    reservePhone = o.optString("reserve_phone", ""),
                    cloudId = o.getString("id"),
                    syncedToCloud = 1
                )
            }
        } catch (e: Exception) {
            // A row missing label or id makes getString throw, and every table from this fetch is
            // dropped.
            AppLogger.w("SupabaseSync", "fetchCloudFnbTables mapping failed: ${e.message}")
            emptyList()
        }
    }


    // ── Fetch sales_items, grouped by device_invoice_id ──────────────────────

    suspend fun fetchCloudSalesItems(deviceInvoiceIds: List<Long>): Map<Long, List<SalesItem>> = withContext(Dispatchers.IO) {
        // The whole body runs on the IO dispatcher because the calls below use OkHttp's blocking
        // execute directly rather than the execute helper.
        val (token, biz) = creds() ?: return@withContext emptyMap()
        // Keyed by device_invoice_id. Invoices that have no rows on the cloud get no entry at all,
        // not an empty list.
        val result = mutableMapOf<Long, MutableList<SalesItem>>()
        try {
            // Ids are sent in batches of 100 inside an in.(...) filter. For example, 250 ids make
            // three requests of 100, 100 and 50. An empty id list makes no request and returns an
            // empty map.
            for (chunk in deviceInvoiceIds.chunked(100)) {
                val ids = chunk.joinToString(",")
                val r = Request.Builder()
                    .url("https://cloud-db.example/rest/v1/sales_items?business_id=eq.$biz&device_invoice_id=in.($ids)&select=*")
                    .addHeader("apikey", ANON_KEY).addHeader("Authorization", "Bearer $token").build()
                val resp = http.newCall(r).execute()
                // A chunk with a non-2xx reply is closed and skipped. Its invoices are left out of
                // the map while the later chunks still load.
                if (!resp.isSuccessful) resp.close()
                if (resp.isSuccessful) {
                    val arr = JSONArray(resp.body?.string() ?: "[]")
                    for (i in 0 until arr.length()) {
                        val o = arr.getJSONObject(i)
                        // Rows are grouped by device_invoice_id, and within a group they keep the
                        // order the server returned.
                        val invoiceId = o.getLong("device_invoice_id")
                        // The map key is the only link to the invoice, because invoiceId is left
                        // as 0L in each item.
                        result.getOrPut(invoiceId) { mutableListOf() }.add(
                            SalesItem(
                                invoiceId              = 0L,
                                barcode                = o.getString("barcode"),
                                productNameSnapshot    = o.getString("product_name_snapshot"),
                                quantitySold           = o.optDouble("quantity_sold", 1.0),
                                variantQty             = o.optDouble("variant_qty", 1.0),
                                unitCost               = o.optDouble("unit_cost", 0.0),
                                unitPrice              = o.optDouble("unit_price", 0.0),
                                lineDiscount           = o.optDouble("line_discount", 0.0),
                                lineDiscountDesc       = o.optString("line_discount_desc", ""),
                                lineTotal              = o.optDouble("line_total", 0.0),
                                isRefunded             = o.optBoolean("is_refunded", false),
                                refundedQty            = o.optDouble("refunded_qty", 0.0),
                                createdAt              = o.optLong("created_at", System.currentTimeMillis()),
                                packageGroupId         = if (o.isNull("package_group_id")) null else o.optString("package_group_id"),
                                packageLabel           = if (o.isNull("package_label"))    null else o.optString("package_label"),
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // An exception stops the whole loop, for example a network error, a malformed body or
            // a missing barcode or name. Chunks that were already read stay in result and are
            // returned.
            AppLogger.w("SupabaseSync", "fetchCloudSalesItems failed: ${e.message}")
        }
        result
    }

    // ── Fetch sales_payments, grouped by device_invoice_id ───────────────────

    suspend fun fetchCloudSalesPayments(deviceInvoiceIds: List<Long>): Map<Long, List<SalesPayment>> = withContext(Dispatchers.IO) {
        // Signed out gives an empty map with no request.
        val (token, biz) = creds() ?: return@withContext emptyMap()
        val result = mutableMapOf<Long, MutableList<SalesPayment>>()
        try {
            // Same batching of 100 ids per request as the sales-item fetch. sortOrder is taken
            // from sort_order and defaults to 0.
            for (chunk in deviceInvoiceIds.chunked(100)) {
                val ids = chunk.joinToString(",")
                val r = Request.Builder()
                    .url("https://cloud-db.example/rest/v1/sales_payments?business_id=eq.$biz&device_invoice_id=in.($ids)&select=*")
                    .addHeader("apikey", ANON_KEY).addHeader("Authorization", "Bearer $token").build()
                val resp = http.newCall(r).execute()
                // A chunk with a non-2xx reply is closed and skipped, and the loop goes on to the
                // next chunk.
                if (!resp.isSuccessful) resp.close()
                if (resp.isSuccessful) {
                    val arr = JSONArray(resp.body?.string() ?: "[]")
                    for (i in 0 until arr.length()) {
                        val o = arr.getJSONObject(i)
                        val invoiceId = o.getLong("device_invoice_id")
                        // invoiceId stays 0L here as well; the map key identifies the invoice.
                        result.getOrPut(invoiceId) { mutableListOf() }.add(
                            SalesPayment(
                                invoiceId = 0L,
                                method    = o.getString("method"),
                                amount    = o.optDouble("amount", 0.0),
                                tendered  = o.optDouble("tendered", 0.0),
                                changeGiven = o.optDouble("change_given", 0.0),
                                reference = o.optString("reference", ""),
                                sortOrder = o.optInt("sort_order", 0),
                                createdAt = o.optLong("created_at", System.currentTimeMillis()),
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // As with the items, an exception keeps the chunks already read and returns them.
            AppLogger.w("SupabaseSync", "fetchCloudSalesPayments failed: ${e.message}")
        }
        result
    }

    // ── Fetch product_variants for given barcodes ─────────────────────────────

    suspend fun fetchCloudVariants(barcodes: List<String>): Map<String, List<ProductVariant>> = withContext(Dispatchers.IO) {
        // Signed out gives an empty map with no request.
        val (token, biz) = creds() ?: return@withContext emptyMap()
        val result = mutableMapOf<String, MutableList<ProductVariant>>()
        try {
            for (chunk in barcodes.chunked(100)) {
                // Barcodes are URL-encoded as UTF-8 before they are joined. The invoice ids in the
                // other fetches are plain numbers and are joined as they are.
                val ids = chunk.joinToString(",") { URLEncoder.encode(it, "UTF-8") }
                val r = Request.Builder()
                    .url("https://cloud-db.example/rest/v1/product_variants?business_id=eq.$biz&barcode=in.($ids)&select=*&order=barcode,sort_order")
                    .addHeader("apikey", ANON_KEY).addHeader("Authorization", "Bearer $token").build()
                val resp = http.newCall(r).execute()
                if (!resp.isSuccessful) resp.close()
                // The query orders by barcode and then sort_order, so each barcode's list comes
                // back already sorted by sort_order.
                if (resp.isSuccessful) {
                    val arr = JSONArray(resp.body?.string() ?: "[]")
                    for (i in 0 until arr.length()) {
                        val o = arr.getJSONObject(i)
                        val barcode = o.getString("barcode")
                        // variantId is 0L. uom becomes pcs when the column is null or absent,
                        // while qty defaults to 1.0 and price to 0.0.
                        result.getOrPut(barcode) { mutableListOf() }.add(
                            ProductVariant(
                                variantId   = 0L,
                                productBarcode = barcode,
                                variantName = o.getString("variant_name"),
                                uom         = if (o.isNull("uom")) "pcs" else o.optString("uom", "pcs"),
                                qty         = o.optDouble("qty", 1.0),
                                price       = o.optDouble("price", 0.0),
                                sortOrder   = o.optInt("sort_order", 0),
                            )
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Variants from chunks read before a failure are kept and returned.
            AppLogger.w("SupabaseSync", "fetchCloudVariants failed: ${e.message}")
        }
        result
    }

    // ── Log product-limit-hit ────────────────────────────────────────────────

    suspend fun logProductLimitHit(deviceId: String): Unit = withContext(Dispatchers.IO) {
        // Signed out returns without sending a request.
        val (token, biz) = creds() ?: return@withContext
        try {
            // The RPC arguments are sent as a JSON object whose keys are the function's parameter
            // names.
            val body = """{"p_business_id":${s(biz)},"p_device_id":${s(deviceId)}}"""
            val r = Request.Builder()
                .url("https://cloud-db.example/rest/v1/rpc/log_product_limit_hit")
                .addHeader("apikey", ANON_KEY).addHeader("Authorization", "Bearer $token")
                .post(body.toRequestBody(JSON)).build()
            // The reply is closed without its status or body being read. Only thrown exceptions
            // reach the warning below.
            http.newCall(r).execute().close()
        } catch (e: Exception) {
            AppLogger.w("SupabaseSync", "logProductLimitHit failed: ${e.message}")
        }
    }
}
