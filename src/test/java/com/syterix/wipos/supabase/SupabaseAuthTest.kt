package com.syterix.wipos.supabase

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupabaseAuthTest : CloudTest() {

    @Test
    fun signInReachesTheStandInAndTheLicenceCheckRefuses() = runBlocking {
        val deviceId = SupabaseAuth.getOrCreateDeviceId(ctx)
        SupabaseAuth.addPairedSatellite("sat-1", "secret", "Counter 2")
        assertEquals(SupabaseAuth.VerifyResult.DeviceInactive, SupabaseAuth.callVerifyDevice(deviceId))
        assertEquals(SupabaseAuth.CheckoutResult.Error("Unpaid: the stand-in takes no payments."),
            SupabaseAuth.createCheckoutSession("pro", BIZ))

        assertEquals(SupabaseAuth.LoginResult.Error("Invalid login credentials"), loginAndVerifyDevice("owner@shop.test", "", deviceId))
        assertEquals(SupabaseAuth.LoginResult.DeviceNotRegistered, loginAndVerifyDevice("owner@shop.test", "pw", deviceId))
        // The refusal wipes the session, not the device's id or pairings.
        assertNull(SupabaseAuth.accessToken)
        assertEquals(deviceId, SupabaseAuth.getOrCreateDeviceId(ctx))
        assertEquals(listOf("sat-1" to "Counter 2"), SupabaseAuth.pairedSatelliteList())
    }
}
