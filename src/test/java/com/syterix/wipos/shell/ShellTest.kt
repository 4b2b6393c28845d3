package com.syterix.wipos.shell

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.syterix.wipos.AppScreen
import com.syterix.wipos.MainActivity
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.CloudTest
import com.syterix.wipos.supabase.SupabaseAuth
import com.syterix.wipos.util.OfflineLock
import com.syterix.wipos.viewmodel.PosTest.SoftKeyStore
import java.security.Security
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.robolectric.annotation.Config

/** The app as MainActivity starts it, against the cloud stand-in. */
@Config(application = TestWiPosApplication::class)
abstract class ShellTest : CloudTest() {
    @get:Rule val compose = createEmptyComposeRule()

    val repo by lazy { WiPosRepository(WiPosDatabase.getInstance(ctx)) }

    fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    fun waitFor(text: String) = compose.waitUntil(15_000) { shown(text) }
    fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).apply { runCatching { performScrollTo() } }.performClick()
    fun keys(pin: String) {
        pin.forEach { click("$it") }
        click("OK")
    }

    /** The screen the shell shows, as MainActivity records it. */
    fun ActivityScenario<MainActivity>.screen(): AppScreen? {
        var screen: AppScreen? = null
        onActivity { screen = it.currentScreen }
        return screen
    }

    // The database and the settings store are process-wide singletons: they are let go after each
    // test, so that the next test's app opens both again on its own files.
    @After
    fun removeKeyStoreAndStores() {
        Security.removeProvider(SoftKeyStore.name)
        WiPosDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val settings = Class.forName("com.syterix.wipos.repository.SettingsRepositoryKt")
            .getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
        settings.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(settings, null)
    }

    /**
     * What a successful activation with every add-on and a verification an hour before the
     * window's end leave behind; the cloud is then out of reach, so the licence runs on its offline
     * window (the gate itself is unchanged).
     */
    fun activateTill(roleConfirmed: Boolean = true, validForMs: Long = 86_400_000) {
        Security.addProvider(SoftKeyStore)
        runBlocking {
            LicenseRepository(ctx).run {
                activate("owner@shop.test", "Kedai Ali", System.currentTimeMillis() + 30 * 86_400_000L, "active", "PRO")
                updateSubscriptionInfo("active", "PRO", "", kioskEnabled = true, fnbEnabled = true, customerEnabled = true,
                    hubEnabled = true, hubSeats = 2, odsEnabled = true, serviceEnabled = true)
            }
        }
        OfflineLock.init(ctx)
        OfflineLock.recordVerification(System.currentTimeMillis() + validForMs, System.currentTimeMillis())
        SupabaseAuth.deviceRoleConfirmed = roleConfirmed
        System.setProperty(SupabaseAuth.BASE_URL_PROPERTY, "http://127.0.0.1:1")
    }
}
