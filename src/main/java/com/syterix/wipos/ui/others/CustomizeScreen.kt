/*
 * Shows a settings screen where the user picks a theme mode and a main colour, with the colour's
 * saturation never allowed above MAX_SATURATION. CustomizeScreen keeps the working choice in local
 * Compose state: the mode, the selected colour and its hue, saturation and value, plus the hex
 * text. Presets, sliders and a valid hex entry all go through applyHsv, which updates those colour
 * fields together. Save hands onSave the colour as an ARGB int, or 0 for none, along with the
 * mode, then navigates back. The toHsv and hsvColor helpers convert colours through
 * android.graphics.Color.
 */
package com.syterix.wipos.ui.others

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.syterix.wipos.ui.components.MinimalHeader

/** Upper bound for the saturation of every selectable main colour. */
internal const val MAX_SATURATION = 0.4f

/**
 * Each preset is rebuilt through hsvColor, so the swatches shown are the listed colours with
 * saturation capped at MAX_SATURATION.
 */
private val PRESET_COLORS = listOf(
  Color(0xFF2563EB),
  Color(0xFF16A34A),
  Color(0xFFDC2626),
  Color(0xFFEA580C),
  Color(0xFFCA8A04),
  Color(0xFF9333EA),
  Color(0xFFDB2777),
  Color(0xFF0D9488),
).map { preset ->
  val hsv = preset.toHsv()
  hsvColor(hsv[0], hsv[1], hsv[2])
}

/**
 * Returns [hue in 0..360, saturation in 0..1, value in 0..1] from the colour's ARGB form; alpha is
 * dropped.
 */
internal fun Color.toHsv(): FloatArray {
  val ft = FloatArray(3)
  android.graphics.Color.colorToHSV(toArgb(), ft)
  return ft
}

/**
 * Builds an opaque colour and clamps saturation only; for example, s = 0.9 becomes 0.4, while hue
 * and value pass through unchanged.
 */
internal fun hsvColor(h: Float, s: Float, v: Float): Color = Color(android.graphics.Color.HSVToColor(floatArrayOf(h, s.coerceAtMost(MAX_SATURATION), v)))

/**
 * Lets the user pick the theme mode and the main colour (from presets, HSV sliders or a hex value).
 * "Save" hands both to [onSave]; "Cancel" just navigates back.
 */
@Composable
fun CustomizeScreen(currentAccentColor: Int, currentThemeMode: String, onSave: (Int, String) -> Unit, onNavigateBack: () -> Unit) {
  // This and the states below are seeded once from the parameters; later changes to those
  // parameters do not reset them while the screen stays composed.
  var themeMode by remember { mutableStateOf(currentThemeMode) }

  // An accent of 0 means no custom colour, so selected starts null and the preview reads
  // "Default".
  val initialHsv = remember { if (currentAccentColor != 0) Color(currentAccentColor).toHsv() else null }
  // A stored colour is re-run through hsvColor, so a saved value above the cap is shown clamped.
  var selected by remember { mutableStateOf(initialHsv?.let { hsvColor(it[0], it[1], it[2]) }) }
  // With no stored colour, the sliders start at the first preset's hue and value, with saturation
  // at the cap.
  var hue by remember { mutableFloatStateOf(initialHsv?.get(0) ?: PRESET_COLORS.first().toHsv()[0]) }
  var saturation by remember { mutableFloatStateOf((initialHsv?.get(1) ?: MAX_SATURATION).coerceAtMost(MAX_SATURATION)) }
  var value by remember { mutableFloatStateOf(initialHsv?.get(2) ?: PRESET_COLORS.first().toHsv()[2]) }
  // Keyed on selected, so the text is rebuilt whenever the colour changes: alpha is masked off,
  // then the digits are uppercased and left-padded, e.g. 0x0000FF gives "FF" and then "#0000FF".
  // It is empty when nothing is selected.
  var hexText by remember(selected) { mutableStateOf(selected?.let { "#${(it.toArgb() and 0xFFFFFF).toString(16).uppercase().padStart(6, '0')}" } ?: "") }

  // Keeps hue, saturation, value, the selected colour and the hex text consistent; every colour
  // input goes through here.
  fun applyHsv(h: Float, s: Float, v: Float) {
    hue = h; saturation = s.coerceAtMost(MAX_SATURATION); value = v
    selected = hsvColor(h, s, v)
    // The hex text comes from the clamped colour, so a typed or preset value with higher
    // saturation shows its adjusted hex.
    hexText = "#${(selected!!.toArgb() and 0xFFFFFF).toString(16).uppercase().padStart(6, '0')}"
  }

  Scaffold(topBar = { MinimalHeader(onNavigateBack) }) { padding ->
    Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
      Column(Modifier.widthIn(max = 480.dp).fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text("Theme", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text("Applies to this device only.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(12.dp))

        Card(Modifier.fillMaxWidth()) {
          // These strings are passed unchanged to onSave as the theme mode, spelled as MainActivity
          // reads them.
          for (mode in listOf("LIGHT", "DARK", "SYSTEM")) {
            // The whole row is clickable, not just the radio button, and both set the same mode.
            Row(Modifier.fillMaxWidth().clickable { themeMode = mode }.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
              RadioButton(selected = themeMode == mode, onClick = { themeMode = mode })
              Text(ThemeModeLabel(mode))
            }
          }
        }

        Spacer(Modifier.height(28.dp))
        Text("Main colour", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text("Applies to the Pay button, selected tabs, and highlights across the whole POS.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(20.dp))

        // With no colour chosen, the preview circle uses the theme's onSurfaceVariant colour.
        val previewColor = selected ?: MaterialTheme.colorScheme.onSurfaceVariant
        Card(Modifier.fillMaxWidth()) {
          Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(48.dp).clip(CircleShape).background(previewColor))
            Spacer(Modifier.width(16.dp))
            Text(if (selected == null) "Default" else hexText, style = MaterialTheme.typography.titleMedium)
          }
        }

        Spacer(Modifier.height(24.dp))
        Text("Presets", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
          for (preset in PRESET_COLORS) {
            // A swatch is marked active only when its ARGB int equals the selected colour's
            // exactly.
            val active = selected?.toArgb() == preset.toArgb()
            Box(Modifier.size(36.dp).clip(CircleShape).background(preset).clickable {
              val hsv = preset.toHsv()
              applyHsv(hsv[0], hsv[1], hsv[2])
            }, contentAlignment = Alignment.Center) {
              if (active) {
                // Picks black on light swatches (luminance above 0.5) and white otherwise, so the
                // tick stays visible.
                Icon(Icons.Default.Check, null, Modifier.size(18.dp), tint = if (preset.luminance() > 0.5f) Color.Black else Color.White)
              }
            }
          }
        }

        Spacer(Modifier.height(24.dp))
        Text("Custom colour", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(8.dp))
        // The hue track has 13 stops at 0, 30, … 360 degrees at full saturation and value, so it
        // shows full-strength hues even though the chosen colour is capped.
        LabeledSlider("Hue", hue, 0f..360f, Brush.horizontalGradient((0..12).map { Color(android.graphics.Color.HSVToColor(floatArrayOf(it * 30f, 1f, 1f))) }), {
          applyHsv(it, saturation, value)
        })
        // The saturation track runs from grey (s = 0) to 0.4 at the current hue and value; the 0.4
        // matches the slider's upper bound and MAX_SATURATION.
        val secondSat = Color(android.graphics.Color.HSVToColor(floatArrayOf(hue, 0f, value)))
        val secondVal = Color(android.graphics.Color.HSVToColor(floatArrayOf(hue, 0.4f, value)))
        LabeledSlider("Saturation", saturation, 0f..0.4f, Brush.horizontalGradient(listOf(secondSat, secondVal)), {
          applyHsv(hue, it, value)
        })
        // The brightness track runs from black (v = 0) to full value at the current hue and
        // saturation.
        val secAtV = Color(android.graphics.Color.HSVToColor(floatArrayOf(hue, saturation, 0f)))
        val secAtT = Color(android.graphics.Color.HSVToColor(floatArrayOf(hue, saturation, 1f)))
        LabeledSlider("Brightness", value, 0f..1f, Brush.horizontalGradient(listOf(secAtV, secAtT)), {
          applyHsv(hue, saturation, it)
        })
        Spacer(Modifier.height(12.dp))
        // The raw text is kept so partial input stays in the field; the colour changes only once
        // six hex digits parse.
        OutlinedTextField(value = hexText, onValueChange = { text ->
          hexText = text
          // Only a complete #RRGGBB value updates the colour
          val digits = text.removePrefix("#")
          if (digits.length == 6) {
            // toLongOrNull(16) returns null for non-hex input such as "12G456", leaving the colour
            // unchanged.
            digits.toLongOrNull(16)?.let { rgb ->
              val hsv = Color(0xFF000000 or rgb).toHsv()
              applyHsv(hsv[0], hsv[1], hsv[2])
            }
          }
        }, singleLine = true, label = { Text("Hex") }, placeholder = { Text("#RRGGBB") }, modifier = Modifier.fillMaxWidth())

        Spacer(Modifier.height(28.dp))
        // Sends 0 when no colour is selected, matching the 0 check used when the screen is seeded.
        Button(onClick = {
          onSave(selected?.toArgb() ?: 0, themeMode)
          onNavigateBack()
        }, modifier = Modifier.fillMaxWidth().height(48.dp)) {
          Text("Save")
        }
        Spacer(Modifier.height(8.dp))
        // Cancel leaves without calling onSave, so all local choices are dropped.
        TextButton(onNavigateBack, modifier = Modifier.fillMaxWidth()) {
          Text("Cancel")
        }
      }
    }
  }
}

/**
 * Draws a gradient bar with a Slider below it whose tracks are transparent, so the bar serves as
 * the visual track; the value and range come from the caller and each change goes straight to
 * onChange.
 */
@Composable
private fun LabeledSlider(label: String, value: Float, range: ClosedFloatingPointRange<Float>, gradient: Brush, onChange: (Float) -> Unit) {
  Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Box(Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)).background(gradient))
    Slider(value = value, onValueChange = onChange, valueRange = range, colors = SliderDefaults.colors(activeTrackColor = Color.Transparent, inactiveTrackColor = Color.Transparent))
  }
}
