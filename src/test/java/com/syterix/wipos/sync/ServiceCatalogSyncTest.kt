/*
 * Checks that one ServiceCatalogSync.run both pulls and pushes against the CloudTest stub, using
 * an in-memory Room database. The cloud starts with customer 0199 and discount rule d1, and the
 * local database starts with customer 0123. After the run, the cloud rows are local, the local
 * customer is uploaded, and nothing is left unsynced.
 */
package com.syterix.wipos.sync

import androidx.room.Room
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.CloudTest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceCatalogSyncTest : CloudTest() {

    @Test
    fun runPullsCloudRowsAndPushesLocalOnes() = runBlocking {
        val repo = WiPosRepository(Room.inMemoryDatabaseBuilder(ctx, WiPosDatabase::class.java).allowMainThreadQueries().build())
        stub.insert("customers", """{"business_id":"$BIZ","customer_id":"0199","phone":"0199","name":"Abu","notes":"regular","created_at":1,"updated_at":1}""")
        stub.insert("discount_rules", """{"business_id":"$BIZ","rule_id":"d1","name":"Member 5%","value":5,"updated_at":1}""")
        repo.upsertCustomer("0123", "Siti", "VIP")

        ServiceCatalogSync.run(repo)

        // The cloud row's notes value arrives locally as the customer's remark.
        assertEquals("regular", repo.getCustomer("0199")?.remark)
        assertEquals(listOf("d1"), repo.observeDiscountRules().first().map { it.ruleId })
        assertEquals(emptyList<Any>(), repo.getUnsyncedCustomers())
        // The cloud now holds the pulled customer first and the pushed one second. trim('"')
        // strips surrounding quote characters from each phone's string form so it compares against
        // plain strings.
        assertEquals(listOf("0199", "0123"), rows("customers").map { it["phone"].toString().trim('"') })
    }
}
