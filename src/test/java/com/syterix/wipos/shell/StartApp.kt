package com.syterix.wipos.shell

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import com.syterix.wipos.MainActivity
import com.syterix.wipos.stubs.CloudStub
import com.syterix.wipos.stubs.HitPayStub
import com.syterix.wipos.supabase.SupabaseAuth
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The README's start command (`./build.sh -Dtest=StartApp`): starts the cloud and payment
 * stand-ins on 127.0.0.1, launches MainActivity under Robolectric and writes what the screen shows
 * as a UI tree to target/start/screen.txt. Not part of the test suite (its name ends in no "Test").
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestWiPosApplication::class)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val cloud = CloudStub().start()
        val payments = HitPayStub().start()
        System.setProperty(SupabaseAuth.BASE_URL_PROPERTY, cloud.url)
        System.setProperty("wipos.hitpay.url", payments.url)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("Sign in")).fetchSemanticsNodes().isNotEmpty() }
            // The main window and any dialog over it (the update console opens at start).
            val tree = compose.onAllNodes(isRoot(), useUnmergedTree = true).printToString(maxDepth = Int.MAX_VALUE)
            File("target/start").mkdirs()
            File("target/start/screen.txt").writeText(tree + "\n")
            println(tree)
        }
        payments.stop()
        cloud.stop()
    }
}
