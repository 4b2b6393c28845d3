package com.syterix.wipos.ui

import android.app.Presentation
import android.os.Bundle
import android.view.Display
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import androidx.savedstate.ViewTreeSavedStateRegistryOwner

/**
 * Compose-based customer-display Presentation.
 */
class CustomerDisplayPresentation(
    private val activity: ComponentActivity,
    display: Display,
) : Presentation(activity, display) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Wire ViewTreeOwners on the decorView.
        window?.decorView?.let { decor ->
            ViewTreeLifecycleOwner.set(decor, activity)
            // The Presentation window has no owners of its own. Compose reads them from the view
            // tree, so it borrows the activity's lifecycle, view models and saved state.
            ViewTreeViewModelStoreOwner.set(decor, activity)
            ViewTreeSavedStateRegistryOwner.set(decor, activity)
        }
        val composeView = ComposeView(context).apply {
            // The composition is disposed when the presentation's window detaches.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow,
            )
            setContent { CustomerDisplayScreen() }
        }
        setContentView(composeView)
    }
}
