/*
 * Picks a Material 3 colour scheme from the device's dynamic colours or a fixed dark or light
 * palette, then can rebuild it around one accent colour before handing it, with WiPOSShapes and
 * Typography, to MaterialTheme. Accent handling runs through two helpers. wash lays a translucent
 * accent over each base role. onColorFor chooses the text colour on primary by comparing contrast
 * ratios from contrastRatio, which in turn rests on the sRGB relative luminance from
 * relativeLuminance.
 */
package com.syterix.wipos.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalContext
import kotlin.math.pow

/**
 * With no accent, dark mode uses white primary with black content on it, a monochrome look; error
 * uses statusCriticalDark with black text.
 */
private val DarkColorScheme = darkColorScheme(
    primary = white,
    onPrimary = black,
    primaryContainer = surfaceVariantDark,
    onPrimaryContainer = white,
    inversePrimary = black,

    secondary = outlineDark,
    onSecondary = white,
    secondaryContainer = surfaceVariantDark,
    onSecondaryContainer = white,

    tertiary = onSurfaceVarDark,
    onTertiary = black,
    tertiaryContainer = surfaceVariantDark,
    onTertiaryContainer = white,

    background = backgroundDark,
    onBackground = onSurfaceDark,

    surface = surfaceDark,
    onSurface = onSurfaceDark,
    surfaceVariant = surfaceVariantDark,
    onSurfaceVariant = onSurfaceVarDark,
    surfaceTint = white,
    inverseSurface = inverseSurfaceDark,
    inverseOnSurface = black,

    error = statusCriticalDark,
    onError = black,
    errorContainer = errorContainerDark,
    onErrorContainer = onErrorContainerDark,

    outline = outlineDark,
    outlineVariant = outlineVarDark,
    scrim = black,

    surfaceBright = surfaceBrightDark,
    surfaceDim = surfaceDimDark,
    surfaceContainer = surfaceContainerDark,
    surfaceContainerHigh = surfaceContainerHighDark,
    surfaceContainerHighest = surfaceContainerHighestDark,
    surfaceContainerLow = surfaceContainerLowDark,
    surfaceContainerLowest = surfaceContainerLowestDark
)

/**
 * Mirrors the dark palette: black primary with white content, and error uses statusCritical with
 * white text.
 */
private val LightColorScheme = lightColorScheme(
    primary = black,
    onPrimary = white,
    primaryContainer = surfaceVariantLight,
    onPrimaryContainer = black,
    inversePrimary = white,

    secondary = onSurfaceVarLight,
    onSecondary = white,
    secondaryContainer = surfaceVariantLight,
    onSecondaryContainer = black,

    tertiary = outlineLight,
    onTertiary = black,
    tertiaryContainer = surfaceVariantLight,
    onTertiaryContainer = black,

    background = backgroundLight,
    onBackground = onSurfaceLight,

    surface = surfaceLight,
    onSurface = onSurfaceLight,
    surfaceVariant = surfaceVariantLight,
    onSurfaceVariant = onSurfaceVarLight,
    surfaceTint = black,
    inverseSurface = inverseSurfaceLight,
    inverseOnSurface = white,

    error = statusCritical,
    onError = white,
    errorContainer = errorContainerLight,
    onErrorContainer = onErrorContainerLight,

    outline = outlineLight,
    outlineVariant = outlineVarLight,
    scrim = black,

    surfaceBright = surfaceBrightLight,
    surfaceDim = surfaceDimLight,
    surfaceContainer = surfaceContainerLight,
    surfaceContainerHigh = surfaceContainerHighLight,
    surfaceContainerHighest = surfaceContainerHighestLight,
    surfaceContainerLow = surfaceContainerLowLight,
    surfaceContainerLowest = surfaceContainerLowestLight
)

/**
 * Builds the whole Material colour scheme around one user-chosen accent.
 *
 * The accent becomes primary, secondary and surface tint; containers and surfaces
 * are washed lightly with it and the primary container held closer to full strength,
 * while the text on primary is picked for contrast.
 */
@Composable
fun WiPOSTheme(
    darkTheme: Boolean = false,
    dynamicColor: Boolean = false,
    accentColor: Color? = null,
    content: @Composable() () -> Unit
) {

    // The base scheme is settled first, so a given accent overrides even dynamic colours.
    val baseScheme = when {
        // Dynamic colour needs Android 12 (API level S); on older devices the dynamicColor flag is
        // ignored and the fixed palettes apply.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        // darkTheme defaults to false, so callers must pass the system setting themselves to get
        // the dark palette.
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    // Roles left out of copy keep the base values, among them tertiary, the error roles and every
    // on-colour except onPrimary.
    val colorScheme = if (accentColor != null) {
        val accent = accentColor
        // onPrimary is recomputed because the base palette's onPrimary was only chosen for its own
        // black or white primary.
        val accentOn = onColorFor(accent)
        // Alpha climbs with container level, from 0.03 at surfaceContainerLowest to 0.22 at
        // surfaceContainerHighest, so higher containers carry more of the accent.
        baseScheme.copy(
            primary = accent,
            onPrimary = accentOn,
            // Primary container stays closer to the accent than the other containers.
            primaryContainer = wash(accent, baseScheme.primaryContainer, 0.35f),
            surfaceTint = accent,
            secondary = accent,
            secondaryContainer = wash(accent, baseScheme.secondaryContainer, 0.30f),
            tertiaryContainer = wash(accent, baseScheme.tertiaryContainer, 0.25f),
            // Surfaces get only a light tint.
            background = wash(accent, baseScheme.background, 0.05f),
            surface = wash(accent, baseScheme.surface, 0.05f),
            surfaceVariant = wash(accent, baseScheme.surfaceVariant, 0.18f),
            surfaceContainerLowest = wash(accent, baseScheme.surfaceContainerLowest, 0.03f),
            surfaceContainerLow = wash(accent, baseScheme.surfaceContainerLow, 0.08f),
            surfaceContainer = wash(accent, baseScheme.surfaceContainer, 0.12f),
            surfaceContainerHigh = wash(accent, baseScheme.surfaceContainerHigh, 0.16f),
            surfaceContainerHighest = wash(accent, baseScheme.surfaceContainerHighest, 0.22f),
            surfaceBright = wash(accent, baseScheme.surfaceBright, 0.10f),
            surfaceDim = wash(accent, baseScheme.surfaceDim, 0.10f),
            outline = wash(accent, baseScheme.outline, 0.35f),
            outlineVariant = wash(accent, baseScheme.outlineVariant, 0.25f),
        )
    } else {
        // Without an accent the base scheme passes through untouched, dynamic colours included.
        baseScheme
    }

    // Shapes and typography are fixed; only the colour scheme varies with the parameters.
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = WiPOSShapes,
        typography = Typography,
        content = content
    )
}

/**
 * Blends [base] with [accent] at a small [alpha] so the chosen colour colours an area
 * without overpowering the surface underneath.
 */
private fun wash(accent: Color, base: Color, alpha: Float): Color =
    accent.copy(alpha = alpha).compositeOver(base)

/**
 * Picks black or white for text drawn on [accent] — whichever pairs with the most
 * contrast — so the label on a user-chosen accent stays legible at any hue.
 */
private fun onColorFor(accent: Color): Color {
    val contrastBlack = contrastRatio(accent, black)
    val contrastWhite = contrastRatio(accent, white)
    // The >= sends exact ties to black.
    return if (contrastBlack >= contrastWhite) black else white
}

/**
 * The +0.05 offsets keep the ratio finite against pure black, and dividing the larger by the
 * smaller makes it symmetric, so the result runs from 1 to 21. Example: pure red (luminance
 * 0.2126) against pure black gives 0.2626 / 0.05 = 5.25. Against pure white it gives 1.05 / 0.2626
 * ≈ 4.0.
 */
private fun contrastRatio(a: Color, b: Color): Float {
    val l1 = relativeLuminance(a) + 0.05f
    val l2 = relativeLuminance(b) + 0.05f
    return if (l1 > l2) l1 / l2 else l2 / l1
}

private fun relativeLuminance(color: Color): Float {
    // Undoes sRGB gamma for one channel in 0..1. At or below 0.03928 the curve is linear, so the
    // value is divided by 12.92; above it the exponent 2.4 applies, so 0.5 becomes about 0.214.
    fun channel(c: Float): Float =
        if (c <= 0.03928f) c / 12.92f else ((c + 0.055f) / 1.055f).pow(2.4f)
    // The weights sum to 1, so pure white gives 1 and pure black 0, and a grey with all channels
    // 0.5 gives about 0.214. Green dominates, so a pure green accent reads far brighter than a
    // pure blue one.
    return 0.2126f * channel(color.red) + 0.7152f * channel(color.green) + 0.0722f * channel(color.blue)
}
