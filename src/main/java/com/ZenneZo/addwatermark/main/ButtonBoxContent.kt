/*
 * Lays out a centred column with a bold heading, a smaller explanatory text and a full-width
 * rounded button box, taking all its text from string resources. The click callback given to the
 * constructor is its only input. It is passed unchanged to the TextButton, so the class keeps no
 * state of its own and every tap goes straight to the caller. composeContent must run in a
 * composable context because it reads resources through stringResource.
 */
package com.ZenneZo.addwatermark.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ZenneZo.addwatermark.R

private class ButtonBoxContent(
    private val onClick: () -> Unit
) {
    @Composable
    fun composeContent() {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Both texts are centred, but only the heading fills the width, so the second text's
            // centring applies only across its own lines.
            Text(
                text = stringResource(R.string.main_what_you_want_to_happen_with_your_watermark_text),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                color = Color(0xff2b3242),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Text(
                text = stringResource(R.string.main_save_pics_to_device_later_tv),
                modifier = Modifier.padding(16.dp),
                color = Color(0xff000000),
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )

            // Padding comes before clip and background, so the 16dp margin stays outside the
            // coloured area. Clip comes before background, so the fill takes the 8dp rounded
            // corners.
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xff293243)),
                contentAlignment = Alignment.TopStart
            ) {
                // The button's height is fixed at 56dp, and TextButtonContent.boldActionLambda
                // supplies its label.
                TextButton(
                    onClick = onClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    content = TextButtonContent.boldActionLambda
                )
            }
        }
    }
}
