/*
 * Renders the bold white label of the pager's forward button, based on the current page of the
 * given PagerState.
 */
package com.ZenneZo.addwatermark.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.ZenneZo.addwatermark.R

class TextButtonLabel(
    private val pagerState: PagerState,
    private val pageCount: Int
) {
    @Composable
    fun buttonLabel(rowScope: RowScope) {
        // The last page, pageCount minus one, shows the finish string; every other page, including
        // one out of range, shows next.
        val title = when(pagerState.currentPage) {
            pageCount - 1 -> {
                stringResource(R.string.finish)
            }

            else -> {
                stringResource(R.string.next)
            }
        }
        Text(
            text = title,
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

}
