/*
 * Both tests build LicenseRepository on Robolectric's context and read its licenseFlow. Without a
 * keystore, activating leaves the default state. With SoftwareKeyStore registered, the state is
 * written, read back by a second repository, shown to be unreadable in the raw preferences file
 * and reset by deactivate. The provider is added only for that test and removed in finally, so
 * other tests still run with no keystore.
 */
package com.syterix.wipos.repository

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import androidx.test.core.app.ApplicationProvider
import com.syterix.wipos.model.LicenseState
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric has no "AndroidKeyStore", so LicenseRepository's EncryptedSharedPreferences can't
 * open: the first test shows what the code does then. The second puts a software keystore (AES keys
 * in memory, as the provider name Android uses) in its place, so the real encrypted store is used.
 */
@RunWith(RobolectricTestRunner::class)
class LicenseRepositoryTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun withoutAKeystoreNothingIsStoredAndTheLicenceStaysInactive() = runBlocking {
        val repo = LicenseRepository(context)
        repo.activate("ann@shop.my", "Kedai Ann", expiresAtMs = 1_000)
        // activate does not throw here; the licence simply stays in its default state.
        assertEquals(LicenseState(), repo.licenseFlow.value)
    }

    @Test
    fun licenceStateIsStoredEncryptedAndReadBackUntilDeactivated() = runBlocking {
        // addProvider places it after the built-in providers, and lookups by the name
        // AndroidKeyStore find it because no other provider has that name.
        Security.addProvider(SoftwareKeyStore)
        try {
            val repo = LicenseRepository(context)
            repo.activate("ann@shop.my", "Kedai Ann", expiresAtMs = 1_000)
            repo.updateSubscriptionInfo("ACTIVE", "PRO", "Dealer", kioskEnabled = true, hubSeats = 3)
            val stored = LicenseState(isActivated = true, accountEmail = "ann@shop.my", businessName = "Kedai Ann",
                licenseExpiresAtMs = 1_000, subscriptionStatus = "ACTIVE", subscriptionPlan = "PRO",
                dealerName = "Dealer", kioskEnabled = true, hubSeats = 3)
            assertEquals(stored, repo.licenseFlow.value)
            // A second repository reads the same state from the stored preferences, so it was
            // persisted and not only held in memory.
            assertEquals(stored, LicenseRepository(context).licenseFlow.value)
            val onDisk = context.getSharedPreferences("wipos_license_secure", Context.MODE_PRIVATE).all.toString()
            // Neither the email nor a key name appears in the raw file, so both keys and values
            // are stored encrypted.
            assertFalse(onDisk.contains("ann@shop.my") || onDisk.contains("is_activated"))

            repo.deactivate()
            // A fresh repository sees the default state, so deactivate cleared what was stored.
            assertEquals(LicenseState(), LicenseRepository(context).licenseFlow.value)
        } finally {
            // Keys generated during the test stay in secretKeys, since the object lives for the
            // whole run.
            Security.removeProvider(SoftwareKeyStore.name)
        }
    }

    /** Software stand-in for Android's keystore: what MasterKeys and Tink use of it, no more. */
    object SoftwareKeyStore : Provider("AndroidKeyStore", 1.0, "test stand-in") {
        /**
         * Shared by Store and Generator: keys made by Generator are what Store finds by alias.
         */
        private val secretKeys = HashMap<String, SecretKey>()

        init {
            // Providers map service names to class names, and the engine classes are created by
            // reflection through their no-argument constructors.
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", Generator::class.java.name)
        }

        /**
         * Holds secret keys only; it has no certificates, and entries cannot be set or stored from
         * outside, so keys come in only through Generator.
         */
        class Store : KeyStoreSpi() {
            /**
             * Nothing to load, since the keys live in memory.
             */
            override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
            override fun engineContainsAlias(alias: String) = alias in secretKeys
            override fun engineIsKeyEntry(alias: String) = alias in secretKeys
            override fun engineGetKey(alias: String, password: CharArray?): Key? = secretKeys[alias]
            override fun engineDeleteEntry(alias: String) { secretKeys.remove(alias) }
            override fun engineAliases() = Collections.enumeration(secretKeys.keys)
            override fun engineSize() = secretKeys.size
            override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
            override fun engineGetCertificate(alias: String): Certificate? = null
            override fun engineGetCreationDate(alias: String) = null
            override fun engineIsCertificateEntry(alias: String) = false
            override fun engineGetCertificateAlias(cert: Certificate) = null
            /**
             * Setting entries or storing throws, so any attempt to import a key or write the store
             * out fails at once.
             */
            override fun engineSetKeyEntry(a: String, k: Key, p: CharArray?, c: Array<Certificate>?) = unsupported()
            override fun engineSetKeyEntry(a: String, k: ByteArray, c: Array<Certificate>?) = unsupported()
            override fun engineSetCertificateEntry(a: String, c: Certificate) = unsupported()
            override fun engineStore(stream: OutputStream?, password: CharArray?) = unsupported()
        }

        class Generator : KeyGeneratorSpi() {
            private var alias = ""
            /**
             * The alias comes from the KeyGenParameterSpec; any other spec type fails the cast
             * with a ClassCastException.
             */
            override fun engineInit(spec: AlgorithmParameterSpec, random: SecureRandom?) {
                alias = (spec as KeyGenParameterSpec).keystoreAlias
            }
            override fun engineInit(random: SecureRandom?) = unsupported()
            override fun engineInit(keySize: Int, random: SecureRandom?) = unsupported()
            /**
             * getInstance resolves to a provider ahead of this one, since addProvider placed this
             * one last, so the call does not come back here; the new 256-bit key is saved under
             * the alias, replacing any earlier key of that name.
             */
            override fun engineGenerateKey(): SecretKey =
                KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { secretKeys[alias] = it }
        }

        /**
         * Returning Nothing lets one helper serve as the body of overrides with any return type.
         */
        private fun unsupported(): Nothing = throw UnsupportedOperationException()
    }
}
