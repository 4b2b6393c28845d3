package com.syterix.wipos.ui.theme

import androidx.compose.ui.graphics.Color

// ── Base neutrals ────────────────────────────────────────────────────────────
val black = Color(0xFF000000)
/**
 * Each literal is 0xAARRGGBB with alpha FF, so every color here is fully opaque.
 */
val white = Color(0xFFFFFFFF)

// ── Light ───────────────────────────────────────────────────────────────────
val surfaceLight = Color(0xFFFFFFFF)
val backgroundLight = Color(0xFFFAFAF9)
val onSurfaceLight = Color(0xFF0B0B0B)
val onSurfaceVarLight = Color(0xFF4A4A48)
val surfaceVariantLight = Color(0xFFEDEDEA)
val outlineLight = Color(0xFFB8B7B2)
val outlineVarLight = Color(0xFFDCDBD6)

/**
 * Same value as surfaceContainerDark; changing one does not change the other.
 */
val inverseSurfaceLight = Color(0xFF1A1A19)

val surfaceBrightLight = Color(0xFFFFFFFF)
val surfaceDimLight = Color(0xFFDDDBD6)
val surfaceContainerLowestLight = Color(0xFFFFFFFF)
val surfaceContainerLowLight = Color(0xFFF6F5F1)
val surfaceContainerLight = Color(0xFFF0EFEB)
val surfaceContainerHighLight = Color(0xFFE7E6E1)
val surfaceContainerHighestLight = Color(0xFFE0DFDA)

val errorContainerLight = Color(0xFFF7D9D8)
val onErrorContainerLight = Color(0xFF410E0C)

// ── Dark ────────────────────────────────────────────────────────────────────
val surfaceDark = Color(0xFF0D0D0D)
val backgroundDark = Color(0xFF000000)
val onSurfaceDark = Color(0xFFFFFFFF)
val onSurfaceVarDark = Color(0xFFC3C2B7)
val surfaceVariantDark = Color(0xFF1E1E1D)
val outlineDark = Color(0xFF5C5C59)
val outlineVarDark = Color(0xFF383835)

val inverseSurfaceDark = Color(0xFFF2F2F0)

val surfaceBrightDark = Color(0xFF373634)
/**
 * Pure black, same as backgroundDark and surfaceContainerLowestDark, so dim surfaces show no
 * contrast against the dark background.
 */
val surfaceDimDark = Color(0xFF000000)
val surfaceContainerLowestDark = Color(0xFF000000)
val surfaceContainerLowDark = Color(0xFF15140F)
val surfaceContainerDark = Color(0xFF1A1A19)
val surfaceContainerHighDark = Color(0xFF242422)
val surfaceContainerHighestDark = Color(0xFF2E2E2C)

val errorContainerDark = Color(0xFF8C1D18)
val onErrorContainerDark = Color(0xFFF9DEDC)

// ── Status ──────────────────────────────────────────────────────────────────
val statusGood = Color(0xFF0CA30C)
/**
 * Identical to statusGood, so good status looks the same in both themes.
 */
val statusGoodDark = Color(0xFF0CA30C)
val statusWarning = Color(0xFFB8860B)
val statusWarningDark = Color(0xFFFAB219)
val statusCritical = Color(0xFFD03B3B)
/**
 * Same value as chartRedDark.
 */
val statusCriticalDark = Color(0xFFE66767)
val statusLowStock = Color(0xFFFFF59D)
val statusLowStockOn = Color(0xFF6B5900)

// ── Chart palette ────────────────────────────────────────────────────────────
val chartBlue = Color(0xFF2A78D6)
val chartAqua = Color(0xFF1BAF7A)
val chartYellow = Color(0xFFEDA100)
val chartGreen = Color(0xFF008300)
val chartViolet = Color(0xFF4A3AA7)
val chartRed = Color(0xFFE34948)
val chartMagenta = Color(0xFFE87BA4)
val chartOrange = Color(0xFFEB6834)

val chartBlueDark = Color(0xFF3987E5)
val chartAquaDark = Color(0xFF199E70)
val chartYellowDark = Color(0xFFC98500)
/**
 * Same as chartGreen, unlike the other dark chart colors.
 */
val chartGreenDark = Color(0xFF008300)
val chartVioletDark = Color(0xFF9085E9)
val chartRedDark = Color(0xFFE66767)
val chartMagentaDark = Color(0xFFD55181)
val chartOrangeDark = Color(0xFFD95926)

val chartGridline = Color(0xFFE1E0D9)
val chartGridlineDark = Color(0xFF2C2C2A)
/**
 * chartAxis reuses onSurfaceVarDark's value and chartAxisDark reuses outlineVarDark's.
 */
val chartAxis = Color(0xFFC3C2B7)
val chartAxisDark = Color(0xFF383835)
