package com.syterix.wipos.shell

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.syterix.wipos.MainActivity
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.supabase.CloudTest
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.util.OfflineLock
import com.syterix.wipos.viewmodel.PosTest.SoftKeyStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.security.Security

/** The app as MainActivity starts it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestWiPosApplication::class)
class MainActivityTest : CloudTest() {
    @get:Rule val compose = createEmptyComposeRule()

    @After
    fun dropKeyStore() { Security.removeProvider(SoftKeyStore.name) }

    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun startShowsSignInAndTheStandInRefusesTheDevice() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Device ID")
            compose.onNodeWithText("Email").performTextInput("owner@shop.test")
            compose.onNodeWithText("Password").performTextInput("secret")
            compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
            waitFor("not registered")
        }
    }

    @Test
    fun anActivatedStandaloneTillOpensOnCheckoutAndItsBottomBarReachesTheTabs() {
        // What a successful activation and a fresh verification leave behind (the gate stays on).
        Security.addProvider(SoftKeyStore)
        runBlocking {
            LicenseRepository(ctx).activate("owner@shop.test", "Kedai Ali", System.currentTimeMillis() + 86_400_000, "active", "PRO")
        }
        OfflineLock.init(ctx)
        OfflineLock.recordVerification(System.currentTimeMillis() + 86_400_000, System.currentTimeMillis())
        SupabaseAuth.deviceRoleConfirmed = true
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Open Counter")
            compose.onNode(hasText("Others") and hasClickAction()).performClick()
            waitFor("Inventory")
            compose.onNode(hasText("Transactions") and hasClickAction()).performClick()
            compose.onNode(hasText("Customers") and hasClickAction()).performClick()
        }
    }
}
