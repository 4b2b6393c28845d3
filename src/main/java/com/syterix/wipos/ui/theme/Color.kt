package com.syterix.wipos.ui.theme

import androidx.compose.ui.graphics.Color

// ── Base neutrals ────────────────────────────────────────────────────────────
val Black = Color(0xFF000000)
/**
 * Each literal is 0xAARRGGBB with alpha FF, so every color here is fully opaque.
 */
val White = Color(0xFFFFFFFF)

// ── Light ───────────────────────────────────────────────────────────────────
val SurfaceLight = Color(0xFFFFFFFF)
val BackgroundLight = Color(0xFFFAFAF9)
val OnSurfaceLight = Color(0xFF0B0B0B)
val OnSurfaceVarLight = Color(0xFF4A4A48)
val SurfaceVariantLight = Color(0xFFEDEDEA)
val OutlineLight = Color(0xFFB8B7B2)
val OutlineVarLight = Color(0xFFDCDBD6)

/**
 * Same value as SurfaceContainerDark; changing one does not change the other.
 */
val InverseSurfaceLight = Color(0xFF1A1A19)

val SurfaceBrightLight = Color(0xFFFFFFFF)
val SurfaceDimLight = Color(0xFFDDDBD6)
val SurfaceContainerLowestLight = Color(0xFFFFFFFF)
val SurfaceContainerLowLight = Color(0xFFF6F5F1)
val SurfaceContainerLight = Color(0xFFF0EFEB)
val SurfaceContainerHighLight = Color(0xFFE7E6E1)
val SurfaceContainerHighestLight = Color(0xFFE0DFDA)

val ErrorContainerLight = Color(0xFFF7D9D8)
val OnErrorContainerLight = Color(0xFF410E0C)

// ── Dark ────────────────────────────────────────────────────────────────────
val SurfaceDark = Color(0xFF0D0D0D)
val BackgroundDark = Color(0xFF000000)
val OnSurfaceDark = Color(0xFFFFFFFF)
val OnSurfaceVarDark = Color(0xFFC3C2B7)
val SurfaceVariantDark = Color(0xFF1E1E1D)
val OutlineDark = Color(0xFF5C5C59)
val OutlineVarDark = Color(0xFF383835)

val InverseSurfaceDark = Color(0xFFF2F2F0)

val SurfaceBrightDark = Color(0xFF373634)
/**
 * Pure black, same as BackgroundDark and SurfaceContainerLowestDark, so dim surfaces show no
 * contrast against the dark background.
 */
val SurfaceDimDark = Color(0xFF000000)
val SurfaceContainerLowestDark = Color(0xFF000000)
val SurfaceContainerLowDark = Color(0xFF15140F)
val SurfaceContainerDark = Color(0xFF1A1A19)
val SurfaceContainerHighDark = Color(0xFF242422)
val SurfaceContainerHighestDark = Color(0xFF2E2E2C)

val ErrorContainerDark = Color(0xFF8C1D18)
val OnErrorContainerDark = Color(0xFFF9DEDC)

// ── Status ──────────────────────────────────────────────────────────────────
val StatusGood = Color(0xFF0CA30C)
/**
 * Identical to StatusGood, so good status looks the same in both themes.
 */
val StatusGoodDark = Color(0xFF0CA30C)
val StatusWarning = Color(0xFFB8860B)
val StatusWarningDark = Color(0xFFFAB219)
val StatusCritical = Color(0xFFD03B3B)
/**
 * Same value as ChartRedDark.
 */
val StatusCriticalDark = Color(0xFFE66767)
val StatusLowStock = Color(0xFFFFF59D)
val StatusLowStockOn = Color(0xFF6B5900)

// ── Chart palette ────────────────────────────────────────────────────────────
val ChartBlue = Color(0xFF2A78D6)
val ChartAqua = Color(0xFF1BAF7A)
val ChartYellow = Color(0xFFEDA100)
val ChartGreen = Color(0xFF008300)
val ChartViolet = Color(0xFF4A3AA7)
val ChartRed = Color(0xFFE34948)
val ChartMagenta = Color(0xFFE87BA4)
val ChartOrange = Color(0xFFEB6834)

val ChartBlueDark = Color(0xFF3987E5)
val ChartAquaDark = Color(0xFF199E70)
val ChartYellowDark = Color(0xFFC98500)
/**
 * Same as ChartGreen, unlike the other dark chart colors.
 */
val ChartGreenDark = Color(0xFF008300)
val ChartVioletDark = Color(0xFF9085E9)
val ChartRedDark = Color(0xFFE66767)
val ChartMagentaDark = Color(0xFFD55181)
val ChartOrangeDark = Color(0xFFD95926)

val ChartGridline = Color(0xFFE1E0D9)
val ChartGridlineDark = Color(0xFF2C2C2A)
/**
 * ChartAxis reuses OnSurfaceVarDark's value and ChartAxisDark reuses OutlineVarDark's.
 */
val ChartAxis = Color(0xFFC3C2B7)
val ChartAxisDark = Color(0xFF383835)
