/*
 * Before each test, starts a CloudStub, points SupabaseAuth's base URL at it, signs in and stores
 * the tokens, business id and a verified-device flag, then inserts the business row. After each
 * test, it stops the stub and clears the property. Subclasses inherit both steps, so every test
 * begins with a fresh signed-in session.
 */
package com.syterix.wipos.supabase

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.syterix.wipos.stubs.CloudStub
import org.junit.After
import org.junit.Before

/** Starts the stand-in on a free port, points the client at it and opens a session for business [BIZ]. */
abstract class CloudTest {
    lateinit var stub: CloudStub
    /**
     * Read afresh on each access from the test application.
     */
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startStub() {
        stub = CloudStub().start()
        System.setProperty(SupabaseAuth.BASE_URL_PROPERTY, stub.url)
        // prefs!! throws if still null, so init must run before the writes below.
        SupabaseAuth.init(ctx)
        val (access, refresh) = stub.signIn("owner@shop.test")
        // commit writes synchronously, so the session is stored before the test body runs.
        SupabaseAuth.prefs!!.edit().putString("access_token", access).putString("refresh_token", refresh)
            .putString("business_id", BIZ).putBoolean("device_verified", true).commit()
        stub.insert("businesses", """{"id":"$BIZ","name":"Kedai Ali"}""")
    }

    @After
    fun stopStub() {
        stub.stop()
        // Cleared so that a later test does not pick up this stub's URL.
        System.clearProperty(SupabaseAuth.BASE_URL_PROPERTY)
    }

    fun rows(table: String) = stub.rows(table)

    companion object {
        const val BIZ = "biz-1"
    }
}
