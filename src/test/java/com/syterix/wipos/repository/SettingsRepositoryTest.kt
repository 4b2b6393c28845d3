/*
 * Robolectric tests of SettingsRepository against the app's DataStore, covering three things: a
 * full save and read round trip, the cloud intake methods fed by the model's own JSON writers, and
 * the sync-failure streak counters. clear() builds the repository on the application context and
 * wipes the store before each test, so no values carry over between tests. Every test body runs
 * inside runBlocking because the repository's calls suspend.
 */
package com.syterix.wipos.repository

import androidx.test.core.app.ApplicationProvider
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.KitchenPrinter
import com.syterix.wipos.model.toBarcodeSettingsJson
import com.syterix.wipos.model.toFnbKitchenPrintersJson
import com.syterix.wipos.model.toPosSettingsJson
import com.syterix.wipos.receipt.ReceiptLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings through the app's DataStore; the store outlives a test, so each one starts by clearing it. */
@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {
    /**
     * Assigned in clear() before each test, so every test gets a fresh instance over a store that
     * has just been emptied.
     */
    private lateinit var repo: SettingsRepository

    /** What a shop changes: receipt layout, kiosk toggles, a kitchen printer, tax and scale rules. */
    private val edited = AppSettings(
        storeName = "Kedai Ann", taxPercent = 6.0,
        receiptLayout = ReceiptLayout.defaultReceipt.copy(lines = ReceiptLayout.defaultReceipt.lines.drop(1)),
        kioskPrintOrderChit = true, kioskLockEnabled = true, kioskIdleTimeoutSecs = 99,
        fnbKitchenPrinters = listOf(KitchenPrinter(id = "k1", name = "Grill", address = "10.0.0.5")),
        scaleBarcodeEnabled = true, scaleValueType = AppSettings.SCALE_VALUE_TYPE_WEIGHT,
    )

    @Before
    fun clear() = runBlocking {
        repo = SettingsRepository(ApplicationProvider.getApplicationContext())
        repo.clearAll()
    }

    @Test
    fun savedSettingsReadBackWhole() = runBlocking {
        repo.save(edited)
        // Data-class equality compares every field, so any field that the save or the read drops
        // fails this assert.
        assertEquals(edited, repo.getSettings())
    }

    @Test
    fun cloudIntakeReadsTheKeysTheWriterSends() = runBlocking {
        // Each apply call takes the JSON that the matching writer builds from edited. The test
        // therefore checks that the keys written and the keys read match, one settings group at a
        // time.
        repo.applyCloudPosSettings(edited.toPosSettingsJson())
        repo.applyCloudBarcodeSettings(edited.toBarcodeSettingsJson())
        repo.applyCloudFnbKitchenPrinters(edited.toFnbKitchenPrintersJson())
        // Business info arrives as plain strings. Of these, only the address, phone and
        // registration number differ from edited, and the expected copy below adds them.
        repo.applyCloudBusinessInfo("Kedai Ann", "Jalan 1", "012-345", "REG-9")
        val applied = repo.getSettings()
        // The cloud sends no layouts; those stay at the defaults, which are built afresh on each read.
        assertEquals(edited.copy(storeAddress = "Jalan 1", storePhone = "012-345", storeRegNo = "REG-9",
            receiptLayout = applied.receiptLayout, fnbBillLayout = applied.fnbBillLayout,
            kitchenChitLayout = applied.kitchenChitLayout), applied)
    }

    @Test
    fun syncFailureStreakKeepsItsStartUntilCleared() = runBlocking {
        // The first failure returns a streak count of 1 and stamps the streak's start time.
        assertEquals(1, repo.recordSyncFailure())
        val startedAt = repo.getSyncFirstFailedAt()
        assertEquals(2, repo.recordSyncFailure())
        // A second failure raises the count to 2 but leaves the start time unchanged.
        assertEquals(startedAt, repo.getSyncFirstFailedAt())
        // Sets the auto-report flag so the test can show that the clear below resets it too.
        repo.markSyncAutoReportSent()

        repo.clearSyncFailureStreak()
        // After clearing, the start time reads 0 and the flag reads false, and the next failure
        // starts a new streak at 1.
        assertEquals(0L, repo.getSyncFirstFailedAt())
        assertFalse(repo.isSyncAutoReportSent())
        assertEquals(1, repo.recordSyncFailure())
    }
}
