package com.syterix.wipos.ui.settings

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.repository.LicenseRepositoryTest.SoftwareKeyStore
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.CloudTest
import com.syterix.wipos.viewmodel.WiPosViewModelFactory
import java.security.Security
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A screen composed with the view models as WiPosViewModelFactory builds them, over the app's
 * database and settings (cleared first), with the cloud stand-in signed in, behind the licence gate:
 * each test starts as a successful activation leaves the device ([licence] changes the add-ons).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h2000dp")
abstract class ScreenTest : CloudTest() {
    // The compose rule starts a bare ComponentActivity, which the app manifest does not declare.
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        override fun before() {
            val app = ctx as Application
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    val store = ViewModelStore()
    lateinit var repo: WiPosRepository
    val settingsRepo by lazy { SettingsRepository(ctx) }
    lateinit var licenceState: LicenseState

    /** What the test shows; a new one is composed afresh (its remembered state is dropped). */
    var screen: @Composable () -> Unit by mutableStateOf({})

    @Before
    fun openShop() = runBlocking(Dispatchers.IO) {
        Security.addProvider(SoftwareKeyStore)
        val db = WiPosDatabase.getInstance(ctx)
        db.clearAllTables()
        repo = WiPosRepository(db)
        settingsRepo.clearAll()
        licence()
    }

    @Before
    fun host() = compose.setContent { key(screen) { screen() } }

    @After
    fun closeShop() {
        store.clear()
        Security.removeProvider(SoftwareKeyStore.name)
    }

    /** Writes what a successful activation and verification store. */
    fun licence(fnb: Boolean = false, hub: Boolean = false, subscribed: Boolean = true) = runBlocking {
        val lic = LicenseRepository(ctx)
        lic.activate("owner@shop.test", "Kedai Ali", System.currentTimeMillis() + 86_400_000, if (subscribed) "active" else "", "pro")
        lic.updateSubscriptionInfo(if (subscribed) "active" else "", if (subscribed) "pro" else "", "", fnbEnabled = fnb, hubEnabled = hub, hubSeats = if (hub) 2 else 0, odsEnabled = true)
        licenceState = lic.licenseFlow.value
        check(licenceState.isActivated)
    }

    inline fun <reified T : ViewModel> vm(): T =
        ViewModelProvider(store, WiPosViewModelFactory(ctx as Application, repo))[T::class.java]

    fun stored(): AppSettings = runBlocking { settingsRepo.getSettings() }

    /** Runs the main looper (view-model work resumes there) until [done] holds; fails after 10 s. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
