/*
 * Draws a bold button label from a string resource, using white text when either selected or
 * active is true and opaque black otherwise.
 */
package com.ZenneZo.addwatermark.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

private class TextButtonRowContent(
    private val textResId: Int,
    private val selected: Boolean,
    private val active: Boolean
) {
    @Composable
    fun RowScope.composeButtonText() {
        Text(
            text = stringResource(textResId),
            color = if (selected || active) Color.White else Color(0xff000000),
            fontWeight = FontWeight.Bold
        )
    }
}
