package com.syterix.wipos.ui.fnb

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.room.Room
import androidx.work.testing.WorkManagerTestInitHelper
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.printer.FakeNetworkPrinter
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.repository.LicenseRepositoryTest.SoftwareKeyStore
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.CloudTest
import com.syterix.wipos.viewmodel.WiPosViewModelFactory
import java.security.Security
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * A screen composed with its real view model (built by WiPosViewModelFactory over an in-memory
 * database) behind the licence gate: the test stores what a successful activation with the F&B and
 * kiosk add-ons stores, and composes only what that licence opens. The cloud is the stand-in
 * (CloudTest); the printer and kitchen printer are sockets on 127.0.0.1.
 */
abstract class ScreenTest : CloudTest() {
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        override fun before() {
            val app = ctx as Application
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    lateinit var db: WiPosDatabase
    lateinit var repo: WiPosRepository
    val printer = FakeNetworkPrinter()
    val kitchen = FakeNetworkPrinter()
    val store = ViewModelStore()

    /** The till's printer and, for F&B, a kitchen printer; tax 6%. */
    val settings get() = AppSettings(
        storeName = "Kedai Ali", taxPercent = 6.0, printerEnabled = true, printerType = "NETWORK",
        printerAddress = "127.0.0.1", networkPort = printer.port,
        fnbKitchenPrinters = listOf(com.syterix.wipos.model.KitchenPrinter(name = "Kitchen", address = "127.0.0.1", port = kitchen.port)),
    )

    @Before
    fun openShop() {
        Security.addProvider(SoftwareKeyStore)
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx)
        db = Room.inMemoryDatabaseBuilder(ctx, WiPosDatabase::class.java).build()
        repo = WiPosRepository(db)
        runBlocking {
            val lic = LicenseRepository(ctx)
            lic.activate("owner@shop.test", "Kedai Ali", System.currentTimeMillis() + 86_400_000, "active", "PRO")
            lic.updateSubscriptionInfo("active", "PRO", "", kioskEnabled = true, fnbEnabled = true)
        }
    }

    @After
    fun closeShop() {
        store.clear()
        db.close()
        printer.close(); kitchen.close()
        Security.removeProvider(SoftwareKeyStore.name)
    }

    inline fun <reified T : ViewModel> viewModel(): T =
        ViewModelProvider(store, WiPosViewModelFactory(ctx as Application, repo))[T::class.java]

    /** What the stored licence opens: F&B and the kiosk are add-ons. */
    val licence get() = LicenseRepository(ctx).licenseFlow.value

    /** Waits (running the main looper and the database) until [text] is on screen. */
    fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) { condition() }

    /** The next job [p] prints, as text; the main looper runs meanwhile (printing starts there). */
    fun printed(p: FakeNetworkPrinter): String {
        var text: String? = null
        waitUntil { text = p.nextText(20); text != null }
        return text!!
    }

    /** The system Back button. */
    fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
}
