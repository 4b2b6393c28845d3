/*
 * Round-trips business-level data through SupabaseSync against the stub that CloudTest signs into
 * for BIZ. Business info and settings JSON are pushed and pulled back, device roster pushes are
 * repeated for one device, and an error report is filed. Each check reads the stub's rows through
 * col or compares the pulled values directly.
 */
package com.syterix.wipos.supabase

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessSyncTest : CloudTest() {

    /**
     * Values come back as JSON text, so strings keep their quotes, as in "\"MAIN\"". single()
     * fails if the table holds zero rows or more than one.
     */
    private fun col(table: String, name: String) = rows(table).single()[name].toString()

    @Test
    fun businessSettingsPullAndPosSettingsPush() = runBlocking {
        assertTrue(SupabaseSync.pushBusinessInfo("Kedai Ali", "Jalan 1", "03-123", "SSM-9"))
        // A second business's row that the pull must pass over.
        stub.insert("businesses", """{"id":"other","name":"Not ours"}""")
        // Before any settings are pushed, the POS and barcode settings come back as "{}" and the
        // kitchen printers as "[]".
        assertEquals(SupabaseSync.CloudBusinessSettings("Kedai Ali", "Jalan 1", "03-123", "SSM-9", "{}", "{}", "[]"),
            SupabaseSync.pullBusinessSettings())

        assertTrue(SupabaseSync.pushPosSettings("""{"taxPercent":6}"""))
        assertTrue(SupabaseSync.pushBarcodeSettings("""{"prefix":"20"}"""))
        assertTrue(pushFnbKitchenPrinters("""[{"name":"Kitchen"}]"""))
        // Each settings push must land in its own field, checked in the order POS, barcode,
        // kitchen printers.
        val pulled = SupabaseSync.pullBusinessSettings()!!
        assertEquals(listOf("""{"taxPercent":6}""", """{"prefix":"20"}""", """[{"name":"Kitchen"}]"""),
            listOf(pulled.posSettingsJson, pulled.barcodeSettingsJson, pulled.fnbKitchenPrintersJson))
    }

    @Test
    fun deviceRosterKeepsOneRowPerDevice() = runBlocking {
        SupabaseAuth.deviceRole = SupabaseAuth.DeviceRole.MAIN
        SupabaseAuth.terminalName = "Counter 1"
        assertTrue(SupabaseSync.pushDeviceRoster("dev-1"))
        // Pushing the same device twice must leave one row, which col's single() proves.
        assertTrue(SupabaseSync.pushDeviceRoster("dev-1"))
        assertEquals(listOf("\"MAIN\"", "\"Counter 1\""), listOf(col("business_devices", "role"), col("business_devices", "terminal_name")))
    }

    @Test
    fun errorReportIsFiled() = runBlocking {
        // The push must report success and store the log text as given.
        assertTrue(SupabaseSync.pushErrorLog("dev-1", "Ali", SupabaseAuth.APP_VERSION, "E/Sync: boom", "after close"))
        assertEquals("\"E/Sync: boom\"", col("error_logs", "log_text"))
    }
}
