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
}
