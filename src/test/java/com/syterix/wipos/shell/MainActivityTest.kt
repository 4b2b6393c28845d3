package com.syterix.wipos.shell

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.syterix.wipos.MainActivity
import com.syterix.wipos.supabase.CloudTest
import org.junit.Rule
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.util.OfflineLock
import com.syterix.wipos.viewmodel.PosTest.SoftKeyStore
import kotlinx.coroutines.runBlocking
import java.security.Security
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app as MainActivity starts it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestWiPosApplication::class)
class MainActivityTest : CloudTest() {
    @get:Rule val compose = createEmptyComposeRule()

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
    fun anActivatedTillWithNoCloudInReachOpensOnCheckoutAndItsBottomBarSwitchesTabs() {
        // What a successful activation and a verification an hour ago leave behind; the cloud is
        // out of reach, so the licence runs on its offline window (the gate itself is unchanged).
        Security.addProvider(SoftKeyStore)
        runBlocking {
            LicenseRepository(ctx).activate("owner@shop.test", "Kedai Ali", System.currentTimeMillis() + 86_400_000, "active", "PRO")
        }
        OfflineLock.init(ctx)
        OfflineLock.recordVerification(System.currentTimeMillis() + 86_400_000, System.currentTimeMillis())
        SupabaseAuth.deviceRoleConfirmed = true
        System.setProperty(SupabaseAuth.BASE_URL_PROPERTY, "http://127.0.0.1:1")
        try {
            ActivityScenario.launch(MainActivity::class.java).use {
                waitFor("Open Counter")
                compose.onNode(hasText("Others") and hasClickAction()).performClick()
                waitFor("Inventory")
                compose.onNode(hasText("Transactions") and hasClickAction()).performClick()
                compose.onNode(hasText("Checkout") and hasClickAction()).performClick()
                waitFor("Open Counter")
            }
        } finally {
            Security.removeProvider(SoftKeyStore.name)
        }
    }
}
