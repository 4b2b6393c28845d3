/*
 * Checks the licence view model against OfflineLock. Before each test, OfflineLock's clock is
 * swapped for the test-controlled t, and it is restored afterwards. Sign-in is refused, and the
 * verification state moves from Valid through Grace to Locked as t advances. Logout is refused
 * while the counter is open; once the counter is closed, it signs out and clears local data.
 */
package com.syterix.wipos.viewmodel

import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.util.OfflineLock
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The licence gate as the stand-in (which holds no licence) and OfflineLock's clock drive it. */
@RunWith(RobolectricTestRunner::class)
class LicenseViewModelTest : ViewModelTest() {
    private val hour = 3_600_000L
    /**
     * The test's current time in milliseconds; advancing it moves OfflineLock's clock.
     */
    private var t = 1_700_000_000_000L

    @Before
    fun lockOnTestClock() {
        OfflineLock.init(app)
        OfflineLock.clock = { t }
    }

    @After
    fun realClock() {
        // OfflineLock is shared by every test in the process, so the real clock is put back.
        OfflineLock.clock = { System.currentTimeMillis() }
    }

    @Test
    fun signInIsRefusedByTheStandInWithItsMessage() {
        val vm = vm<LicenseViewModel>()
        vm.loginAndActivate("owner@shop.test", "")
        until { vm.loginState.value is LoginState.Error }
        // An empty password fails with the message the auth service returned.
        assertEquals(LoginState.Error("Invalid login credentials"), vm.loginState.value)
        vm.loginAndActivate("owner@shop.test", "secret")
        until { vm.loginState.value == LoginState.DeviceNotRegistered }
        assertNull(SupabaseAuth.accessToken)
    }

    @Test
    fun verificationStatesFollowOfflineLocksClock() {
        // Each check builds a new view model, so its state is taken at the current t.
        assertEquals(VerificationState.NeverVerified, vm<LicenseViewModel>().verificationState.value)
        // An hour's window by the server's clock, which runs apart from the device's.
        OfflineLock.recordVerification(validUntilMs = 9 * hour, serverTimeMs = 8 * hour)
        assertEquals(VerificationState.Valid, vm<LicenseViewModel>().verificationState.value)
        t += 2 * hour
        // Two hours on, the hour of validity is one hour past. Expiry was at t - hour, and grace
        // lasts GRACE_MS beyond that. The second value matches the hour elapsed since expiry.
        assertEquals(VerificationState.Grace(t - hour + OfflineLock.GRACE_MS, hour), vm<LicenseViewModel>().verificationState.value)
        t += OfflineLock.GRACE_MS
        val vm = vm<LicenseViewModel>()
        // GRACE_MS later, the time since expiry is hour + GRACE_MS and the state is Locked.
        assertEquals(VerificationState.Locked(hour + OfflineLock.GRACE_MS), vm.verificationState.value)

        // Retrying asks the stand-in, which refuses the device: signed out, nothing verified.
        vm.retryVerification()
        until { vm.verificationState.value == VerificationState.NeverVerified }
        assertEquals(OfflineLock.State.NEVER_VERIFIED, OfflineLock.getStatus().state)
        assertNull(SupabaseAuth.accessToken)
    }

    @Test
    fun logoutIsRefusedWhileTheCounterIsOpen() {
        val settings = SettingsRepository(app)
        now { settings.save(settings.getSettings().copy(counterIsOpen = true)); repo.insertProduct(Product("T1", "Teh")) }
        val vm = vm<LicenseViewModel>()
        var refused = 0
        // Each refusal emits on this flow, so the count shows exactly one refusal.
        vm.viewModelScope.launch { vm.logoutCounterOpenEvent.collect { refused++ } }
        vm.logout(initiatedByUser = true)
        until { refused == 1 }
        // The refused logout left both the session and the local data in place.
        assertNotNull(SupabaseAuth.accessToken)
        assertNotNull(now { repo.getProductByBarcode("T1") })

        // Once the counter is closed, logout signs out and wipes the device's data.
        now { settings.save(settings.getSettings().copy(counterIsOpen = false)) }
        vm.logout()
        until { SupabaseAuth.accessToken == null && repo.getProductByBarcode("T1") == null }
    }
}
