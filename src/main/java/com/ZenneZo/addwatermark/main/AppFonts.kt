/*
 * Defines three Compose font families, each holding one bundled font resource, created once when
 * the object is first accessed.
 */
package com.ZenneZo.addwatermark.main

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.ZenneZo.addwatermark.R

object AppFonts {
    val primaryFontFamily = FontFamily(
        Font(R.font.inter)
    )

    val secondaryFontFamily = FontFamily(
        Font(R.font.manrope)
    )

    val tertiaryFontFamily = FontFamily(
        Font(R.font.inter_italic)
    )
}
