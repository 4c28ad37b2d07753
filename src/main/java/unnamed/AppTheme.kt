/*
 * The app's colours as a Compose local whose default is the light palette, a dark palette to
 * provide in its place, and a plain object that gives code outside composables access to both.
 */
package unnamed

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The app's palette; the default is the light one.
 */
data class AppColors(
    val background: Color = Color.White,
    val text: Color = Color(0xFF1B1B1F),
    val secondaryText: Color = Color(0xFF5F6368),
    val accent: Color = Color(0xFF2E7D32),
    val surface: Color = Color(0xFFF1F3F4),
)

/**
 * A static local recomposes the whole subtree when the provided value changes, which suits a
 * palette that rarely changes.
 */
val LocalAppColors = staticCompositionLocalOf { AppColors() }

fun darkAppColors(): AppColors = AppColors(
    background = Color(0xFF121212),
    text = Color(0xFFECECEC),
    secondaryText = Color(0xFFA0A0A0),
    accent = Color(0xFF81C784),
    surface = Color(0xFF2A2A2A),
)

object AppTheme {
    fun localColors(): ProvidableCompositionLocal<AppColors> = LocalAppColors

    // Builds a new dark palette on every call.
    fun darkColors(): AppColors = darkAppColors()
}
