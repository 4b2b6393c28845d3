package com.syterix.wipos.ui.inventory

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Two segmented buttons switching the charge between a fixed amount and a percentage.
internal class ChargeTypeButtons(
  private val chargeIsPercent: MutableState<Boolean>,
) : (SingleChoiceSegmentedButtonRowScope, Composer, Int) -> Unit {
  override fun invoke(
    p1: SingleChoiceSegmentedButtonRowScope,
    p2: Composer,
    p3: Int,
  ) {
    val `$this$SingleChoiceSegmentedButtonRow` = p1
    val `$composer`: Composer = p2
    val `$changed`: Int = p3
    sourceInformation(`$composer`, "C192@8625L31,191@8532L27,189@8412L374,199@9026L31,198@8934L26,196@8815L371:AdditionalChargesScreen.kt#u2f1mw")
    var `$dirty` = `$changed`
    // The low bits (mask 14) hold the scope's change status; when they are unset, ask the composer
    // and record 4 for changed or 2 for unchanged.
    if (`$changed` and 14 == 0) {
      `$dirty` = `$dirty` or if (`$composer`.changed(`$this$SingleChoiceSegmentedButtonRow`)) 4 else 2
    }
    // Skipping happens only when the scope is known unchanged (pattern 18) and the composer
    // permits it; otherwise both buttons are emitted again.
    if (`$dirty` and 91 != 18 || !`$composer`.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(1527135077, `$dirty`, -1,
            "com.syterix.wipos.ui.inventory.AdditionalChargesScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AdditionalChargesScreen.kt:189)")
      }
      // The fixed button is selected exactly when percent mode is off, so one of the two buttons
      // is always selected.
      val tmpCondition_0 = !chargeIsPercent.value
      // Index 0 of 2 gives the leading segment's shape; the second button uses index 1 of 2.
      val tmp0_itemShape = SegmentedButtonDefaults.itemShape(0, 2, null, `$composer`, 3126, 4)
      `$composer`.startReplaceGroup(-1636049755)
      sourceInformation(`$composer`, "CC(remember):AdditionalChargesScreen.kt#9igjgp")
      val tmp1_rememberedValue = `$composer`.rememberedValue()
      // The handler is built on the first composition and reused afterwards. This remember has no
      // key, so it is never rebuilt.
      val tmp2_cache = if (tmp1_rememberedValue === Composer.Companion.Empty) {
        val value = SetChargeIsPercentFalse(chargeIsPercent)
        `$composer`.updateRememberedValue(value)
        value
      } else {
        tmp1_rememberedValue as Function0<Unit>
      }
      `$composer`.endReplaceGroup()
      `$this$SingleChoiceSegmentedButtonRow`.SegmentedButton(tmpCondition_0, tmp2_cache, tmp0_itemShape, null, false, null, null, null, `ComposableSingletons$AdditionalChargesScreenKt`.lambda_9, `ComposableSingletons$AdditionalChargesScreenKt`.lambda_10, `$composer`, `$dirty` and 14 or 0x30000180, 6, 248)
      val tmpCondition_1 = chargeIsPercent.value
      val tmp3_itemShape = SegmentedButtonDefaults.itemShape(1, 2, null, `$composer`, 3126, 4)
      `$composer`.startReplaceGroup(-1636036892)
      sourceInformation(`$composer`, "CC(remember):AdditionalChargesScreen.kt#9igjgp")
      val tmp4_rememberedValue = `$composer`.rememberedValue()
      val tmp5_cache = if (tmp4_rememberedValue === Composer.Companion.Empty) {
        val value_0 = SetChargeIsPercentTrue(chargeIsPercent)
        `$composer`.updateRememberedValue(value_0)
        value_0
      } else {
        tmp4_rememberedValue as Function0<Unit>
      }
      `$composer`.endReplaceGroup()
      `$this$SingleChoiceSegmentedButtonRow`.SegmentedButton(tmpCondition_1, tmp5_cache, tmp3_itemShape, null, false, null, null, null, `ComposableSingletons$AdditionalChargesScreenKt`.lambda_11, `ComposableSingletons$AdditionalChargesScreenKt`.lambda_12, `$composer`, `$dirty` and 14 or 0x30000180, 6, 248)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      `$composer`.skipToGroupEnd()
    }
  }
}
