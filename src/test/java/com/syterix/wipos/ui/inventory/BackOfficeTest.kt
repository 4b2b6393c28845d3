package com.syterix.wipos.ui.inventory

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.syterix.wipos.model.LicenseState
import com.syterix.wipos.repository.LicenseRepository
import com.syterix.wipos.repository.LicenseRepositoryTest.SoftwareKeyStore
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.viewmodel.InventoryFnbBaseTest
import com.syterix.wipos.viewmodel.WiPosViewModelFactory
import java.security.Security
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A back-office screen composed with the real view models over an in-memory database, the cloud
 * stand-in signed in, and the licence as an activation stores it (read back as the shell reads it).
 */
// A tall screen keeps the long forms and dialogs on screen for the clicks.
@Config(qualifiers = "w900dp-h1600dp")
abstract class BackOfficeTest : InventoryFnbBaseTest() {
    // The compose rule starts a bare ComponentActivity, which the app manifest does not declare.
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        override fun before() {
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val compose = createComposeRule()

    val viewModels = ViewModelStore()

    /** A view model as the app's factory builds it; cleared (its work cancelled) before the database closes. */
    inline fun <reified T : ViewModel> vm(): T = ViewModelProvider(viewModels, WiPosViewModelFactory(app, repo))[T::class.java]

    @After
    fun clearViewModels() {
        viewModels.clear()
        Security.removeProvider(SoftwareKeyStore.name)
    }

    /** Writes an activation (premium or free, with the customer add-on or not) and returns the licence. */
    fun activate(premium: Boolean = true, customerEnabled: Boolean = false): LicenseState = runBlocking {
        Security.addProvider(SoftwareKeyStore)
        LicenseRepository(ctx).run {
            activate("owner@shop.test", "Kedai Ali")
            updateSubscriptionInfo(if (premium) "active" else "", "", "", customerEnabled = customerEnabled)
            licenseFlow.value.also { check(it.isActivated) }
        }
    }

    fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    fun type(label: String, text: String) = field(label).performTextReplacement(text)
    fun click(text: String) = compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    /** Ticks the checkbox on the dialog's row that [label] names. */
    fun tick(label: String) {
        val y = compose.onNode(hasText(label) and hasAnyAncestor(isDialog())).fetchSemanticsNode().boundsInRoot.center.y
        compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))
            .filter(SemanticsMatcher("on that row") { kotlin.math.abs(it.boundsInRoot.center.y - y) < 1f }).onFirst().performClick()
    }
    fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    fun <T> db(block: suspend WiPosRepository.() -> T): T = runBlocking { repo.block() }

    /** Runs the UI and the main looper (the view models' work) until [done] holds. */
    fun until(done: () -> Boolean) = await { compose.waitForIdle(); done() }
}
