/*
 * Shows a DuitNow-branded QR panel: a logo on top, then a bordered square holding the given
 * bitmap, or a spinner while the bitmap is null. No state is kept here, so the spinner is replaced
 * only when the caller recomposes with a non-null bitmap.
 */
package com.syterix.wipos.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.syterix.wipos.R

@Composable
fun DuitNowQrCard(
    qrBitmap: Bitmap?,
    modifier: Modifier = Modifier,
    qrSize: Dp = 200.dp
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Logo scaled via height; width follows the image's aspect ratio.
        Image(
            painter = painterResource(R.drawable.duitnow_logo),
            contentDescription = "DuitNow QR",
            modifier = Modifier.height(36.dp),
            contentScale = ContentScale.Fit,
        )
        Spacer(Modifier.height(12.dp))
        // Border adds no layout space and is drawn inside the bounds, so with the default 200 dp
        // qrSize the box is 208 dp wide and the 5 dp stroke covers the 4 dp padding plus 1 dp of
        // the content edge.
        Box(
            modifier = Modifier
                .border(5.dp, MaterialTheme.colorScheme.outline)
                .padding(4.dp)
                .size(qrSize),
            contentAlignment = Alignment.Center
        ) {
            // A null bitmap is treated as pending, so the spinner holds the slot until a bitmap
            // arrives.
            if (qrBitmap != null) {
                // The image fills the qrSize area, and the default Fit scaling keeps its aspect
                // ratio.
                Image(
                    bitmap = qrBitmap.asImageBitmap(),
                    contentDescription = "QR Code",
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 3.dp
                )
            }
        }
    }
}
