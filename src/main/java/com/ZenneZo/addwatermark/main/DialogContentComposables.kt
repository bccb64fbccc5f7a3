/*
 * Provides fixed Compose content blocks that dialog builders can pass as slots: two that emit
 * nothing, a title from a string resource, and a bold white action label.
 */
package com.ZenneZo.addwatermark.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.ZenneZo.addwatermark.R

/** Shared content lambdas for dialogs. */
internal object DialogContentComposables {
    val emptyLambdaA: @Composable () -> Unit = {
    }
    val emptyLambdaB: @Composable () -> Unit = {
    }
    val titleLambda: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.upgrade_to_premium_title))
    }
    /**
     * The RowScope receiver lets this block fill row-typed slots such as Material3 button content.
     */
    val actionLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.upgrade_now_button),
            color = Color.White,
            fontWeight = FontWeight.Bold)
    }
}
