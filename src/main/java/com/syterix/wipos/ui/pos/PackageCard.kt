/*
 * Draws one package as a fixed 120 dp clickable card for the point-of-sale UI, and tapping it
 * calls the supplied onClick. A local image file is looked up only when the package has an image
 * URL, and whether that file exists decides the layout. With an image, the photo fills the card, a
 * dark gradient sits at the bottom, and the text is white. Without one, theme-colored text sits on
 * a plain or error-tinted surface. Unavailable packages get an error tint and an "Unavailable"
 * badge in either layout.
 */
package com.syterix.wipos.ui.pos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.syterix.wipos.model.UiPackage
import com.syterix.wipos.util.ProductImageHelper

@Composable
fun PackageCard(
    pkg: UiPackage,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The URL is never loaded itself; it only gates the lookup, and the file is found by
    // packageId, so a null imageUrl means no image even if a file exists for that id.
    val imageFile = pkg.imageUrl?.let {
        ProductImageHelper.getLocalImageFile(context, pkg.packageId)
    }
    // A missing file, or no lookup at all, gives false here, so the card falls back to the
    // text-only layout instead of an empty image slot.
    val hasImage = imageFile?.exists() == true
    val available = pkg.isAvailable
    Card(
        onClick = onClick,
        modifier = modifier.height(120.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = when {
                // With a photo, the unavailable tint is drawn as an overlay above the image
                // further down, since a tinted container would be hidden behind the cropped photo.
                hasImage -> MaterialTheme.colorScheme.surface
                !available -> MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.35f)
                else -> MaterialTheme.colorScheme.surface
            }
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            if (hasImage) {
                // Crop fills the whole card and trims the edges of images whose aspect ratio
                // differs from the card's.
                AsyncImage(
                    model = imageFile,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Uses the same 0.35 alpha tint as the container case, so unavailable cards look
                // alike with or without a photo.
                if (!available) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.35f))
                    )
                }
                // Darkens the bottom 60 dp where the name and price sit, keeping the white text
                // readable on bright photos.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .align(Alignment.BottomStart)
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    Color.Black.copy(alpha = 0.80f)
                                )
                            )
                        )
                )
            }
            // Declared last in the Box, so it draws above the image, tint and gradient; the 10 dp
            // padding keeps the badge and text off the card edges.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                if (!available) {
                    // Over a photo the badge switches to translucent black with white text,
                    // because the error-container colors could blend into the image.
                    Surface(
                        modifier = Modifier.align(Alignment.TopEnd),
                        color = if (hasImage) Color.Black.copy(alpha = 0.55f) else MaterialTheme.colorScheme.errorContainer,
                        shape = RoundedCornerShape(4.dp)
                    ) {
                        Text(
                            text = "Unavailable",
                            style = MaterialTheme.typography.labelSmall,
                            color = if (hasImage) Color.White else MaterialTheme.colorScheme.onErrorContainer,
                            modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp)
                        )
                    }
                }
                // Anchored bottom-start so the name and price land on the gradient area.
                Column(
                    modifier = Modifier.align(Alignment.BottomStart),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = pkg.name,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold,
                        color = when {
                            // The image check comes first, so text over a photo is white whether
                            // or not the package is available.
                            hasImage -> Color.White
                            available -> MaterialTheme.colorScheme.onSurface
                            else -> MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    Spacer(Modifier.height(2.dp))
                    // With more than one option a count replaces the price, so three options show
                    // "3 options". With one or zero options, priceLabel is shown as is.
                    Text(
                        text = if (pkg.options.size > 1) "${pkg.options.size} options" else pkg.priceLabel,
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = when {
                            hasImage -> Color.White
                            available -> MaterialTheme.colorScheme.onSurface
                            else -> MaterialTheme.colorScheme.onSurfaceVariant
                        }
                    )
                }
            }
        }
    }
}
