/*
 * Supplies ready-made Compose label blocks for text buttons. Each is typed with a RowScope
 * receiver so it fits button content slots. One combines a premium icon with a label, and the
 * others show a single bold string resource in white or black.
 */
package com.ZenneZo.addwatermark.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ZenneZo.addwatermark.R

/** Shared content lambdas for text buttons. */
internal object TextButtonContent {
    /**
     * Nests its own centered Row so the icon and text stay grouped and vertically centered
     * whatever arrangement the outer row uses.
     */
    val iconTextRowLambda: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
        ) {
            // Padding is applied after size, so it takes space inside the 38dp box: the icon is
            // drawn in a 38 by 32dp area shifted 6dp down, which places it slightly below the
            // text's center.
            Image(
                painter = painterResource(id = R.drawable.premium_dark),
                contentDescription = "Premium Icon",
                modifier = Modifier
                    .size(38.dp)
                    .padding(top=6.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(id = R.string.go_premium_button),
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }
    /**
     * Uses black text, so it reads well only on a light button background.
     */
    val blackLabelLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.proceed_anyway),
            color = Color.Black,
            fontWeight = FontWeight.Bold)
    }
    val whiteLabelLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.go_premium),
            color = Color.White,
            fontWeight = FontWeight.Bold)
    }
    val boldActionLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.go_back),
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }
}
