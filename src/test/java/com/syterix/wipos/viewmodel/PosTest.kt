/*
 * Sets up a fresh point-of-sale bench before each test. It clears the app's shared database,
 * writes an active licence, builds PosViewModel and SalesReportViewModel in one ViewModelStore,
 * starts recording their events, and seeds two products. The helpers sell(), pay(), await() and
 * awaitEvent() make progress by idling Robolectric's main looper, where view-model coroutines
 * resume. SoftKeyStore is installed as the "AndroidKeyStore" provider for each test. closeTill
 * clears the view models and undoes both the provider and the ODS flag.
 */
package com.syterix.wipos.viewmodel

import android.app.Application
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.model.PaymentLine
import com.syterix.wipos.ods.OdsOrders
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.CloudTest
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/**
 * The POS view models as WiPosViewModelFactory builds them (PosViewModel(application, repository),
 * SalesReportViewModel(repository), over the app's database), behind the licence gate: each test
 * starts as a successful activation leaves the device. The cloud is the stand-in (see [CloudTest]).
 */
abstract class PosTest : CloudTest() {
    lateinit var repo: WiPosRepository
    lateinit var vm: PosViewModel
    lateinit var report: SalesReportViewModel
    /**
     * Every PosEvent the view model emits, in order. It is filled by the collector launched in
     * openTill and only grows during a test.
     */
    val events = mutableListOf<PosEvent>()
    /**
     * Owns both view models; clearing it in closeTill cancels their viewModelScope, ending the
     * event collector and every watch() collector.
     */
    private val store = ViewModelStore()

    @Before
    fun openTill() {
        // Registered first, so keystore calls made while writing the licence and building the view
        // models find SoftKeyStore.
        Security.addProvider(SoftKeyStore)
        val db = WiPosDatabase.getInstance(ctx)
        // The database is the app's shared instance, so rows left by an earlier test must be
        // wiped. Room refuses clearAllTables on the main thread, hence the IO dispatcher.
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        repo = WiPosRepository(db)
        licence(ods = false)
        // Any class other than PosViewModel gets a SalesReportViewModel, so only those two classes
        // may be requested from this factory.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                (if (modelClass == PosViewModel::class.java) PosViewModel(ctx as Application, repo) else SalesReportViewModel(repo)) as T
        }
        vm = ViewModelProvider(store, factory)[PosViewModel::class.java]
        report = ViewModelProvider(store, factory)[SalesReportViewModel::class.java]
        // Collection runs in viewModelScope, so events reach the list only while the main looper
        // is idled, as await does.
        vm.viewModelScope.launch { vm.events.collect { events += it } }
        runBlocking {
            repo.insertProduct(Product("111", "Kopi", itemCost = 1.0, sellingPrice = 2.5, stockBalance = 50.0))
            repo.insertProduct(Product("222", "Roti", itemCost = 0.5, sellingPrice = 1.2, stockBalance = 50.0))
        }
    }

    @After
    fun closeTill() {
        store.clear()
        // A global flag; resetting it keeps a test that enables the ODS addon from leaking it into
        // the next.
        OdsOrders.addonEnabled = false
        Security.removeProvider(SoftKeyStore.name)
    }

    /** Writes what a successful activation and verification store. */
    fun licence(ods: Boolean) = runBlocking {
        val lic = LicenseRepository(ctx)
        // Expiry is one day ahead (86,400,000 ms).
        lic.activate("owner@shop.test", "Kedai Ali", System.currentTimeMillis() + 86_400_000, "active", "PRO")
        lic.updateSubscriptionInfo("active", "PRO", "", customerEnabled = true, odsEnabled = ods)
    }

    /** Runs the main looper until [value] gives non-null (view-model work resumes there). */
    fun <T> await(value: () -> T?): T {
        // Ten-second deadline. Each pass idles the looper, tests the value, then sleeps 10 ms;
        // past the deadline, check throws IllegalStateException "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    val cart get() = vm.uiState.value.cartItems

    /** Keeps a screen-fed flow collected, as the screen would. */
    fun <T> watch(flow: StateFlow<T>): StateFlow<T> = flow.also { vm.viewModelScope.launch { it.collect {} } }

    /**
     * Waits until the product list holds the barcode, then adds qty. The product flow stays
     * current only while collected, hence watch. Each call launches another collector, and all of
     * them end when the store is cleared.
     */
    fun sell(barcode: String, qty: Double) =
        vm.addToCartByProduct(await { watch(vm.products).value.firstOrNull { it.barcode == barcode } }, qty)

    /** Checks out and waits for the sale; returns its success event. */
    fun pay(vararg legs: PaymentLine): PosEvent.CheckoutSuccess {
        // Only events after this count, so an earlier sale's CheckoutSuccess is never taken for
        // this one.
        val before = events.size
        vm.checkout(legs.toList())
        return await { events.drop(before).filterIsInstance<PosEvent.CheckoutSuccess>().firstOrNull() }
    }

    /**
     * Searches all recorded events and returns the newest match, including events raised before
     * the call.
     */
    inline fun <reified E : PosEvent> awaitEvent(): E = await { events.filterIsInstance<E>().lastOrNull() }

    /** Android's keystore as far as MasterKeys uses it (Robolectric has none): AES keys in memory. */
    object SoftKeyStore : Provider("AndroidKeyStore", 1.0, "test keystore") {
        /**
         * Shared by every Store and Gen instance and held by the object for the life of the JVM,
         * so keys outlive the provider's removal between tests.
         */
        private val secretKeys = HashMap<String, SecretKey>()

        init {
            // Provider entries map a service type and algorithm to the implementing class name,
            // which the JCA instantiates by reflection.
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", Gen::class.java.name)
        }

        class Store : KeyStoreSpi() {
            override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) = Unit
            /**
             * Keys enter only through Gen; the set-entry methods below store nothing.
             */
            override fun engineContainsAlias(alias: String) = alias in secretKeys
            override fun engineIsKeyEntry(alias: String) = alias in secretKeys
            override fun engineGetKey(alias: String, password: CharArray?): Key? = secretKeys[alias]
            override fun engineAliases() = Collections.enumeration(secretKeys.keys)
            override fun engineSize() = secretKeys.size
            override fun engineDeleteEntry(alias: String) { secretKeys.remove(alias) }
            override fun engineGetCertificateChain(alias: String) = null
            override fun engineGetCertificate(alias: String) = null
            override fun engineGetCreationDate(alias: String) = null
            override fun engineIsCertificateEntry(alias: String) = false
            override fun engineGetCertificateAlias(cert: java.security.cert.Certificate) = null
            override fun engineSetKeyEntry(a: String, k: Key, p: CharArray?, c: Array<java.security.cert.Certificate>?) = Unit
            override fun engineSetKeyEntry(a: String, k: ByteArray, c: Array<java.security.cert.Certificate>?) = Unit
            override fun engineSetCertificateEntry(a: String, c: java.security.cert.Certificate) = Unit
            override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) = Unit
        }

        class Gen : KeyGeneratorSpi() {
            private var alias = ""
            /**
             * Only a KeyGenParameterSpec is accepted; any other spec type fails the cast.
             */
            override fun engineInit(spec: AlgorithmParameterSpec, random: SecureRandom?) {
                alias = (spec as KeyGenParameterSpec).keystoreAlias
            }
            override fun engineInit(random: SecureRandom?) = Unit
            override fun engineInit(keySize: Int, random: SecureRandom?) = Unit
            /**
             * Makes a 256-bit AES key with the JVM's own AES generator and files it under the
             * alias taken from the last spec.
             */
            override fun engineGenerateKey(): SecretKey =
                KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { secretKeys[alias] = it }
        }
    }
}
