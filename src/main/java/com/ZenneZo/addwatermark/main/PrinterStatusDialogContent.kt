/*
 * Draws the body of a printer status dialog in Jetpack Compose and picks its texts, loading
 * animation and buttons from three flags: finished, failed and warning. The class is built with
 * those flags and three callbacks, and a caller renders it by invoking the instance inside a
 * composable, which runs composeContent. When several flags are true, the header and card message
 * check finished, then failed, then warning, while the bold line and the primary button label
 * check warning first. With no flag set, the dialog shows the in-progress texts, the loading
 * animation and both buttons.
 */
package com.ZenneZo.addwatermark.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.ZenneZo.addwatermark.R

import coil.decode.GifDecoder

/**
 * All fields are read-only, so showing a different status means composing a new instance with
 * other flags.
 */
internal class PrinterStatusDialogContent(
    private val onDismissRequest: () -> Unit,
    private val isFinished: Boolean,
    private val isFailed: Boolean,
    private val isWarning: Boolean,
    private val onSecondaryClick: () -> Unit,
    private val onPrimaryClick: () -> Unit
) {

    /**
     * Builds one full-width column: the close icon, the header, the grey message card, optional
     * lower texts and a button column. Every section reads the same three flags, so the state is
     * their combination. For example, isFailed alone gives the failed header and message, the
     * loading image, no secondary button and a dark OK button.
     */
    @Composable
    private fun composeContent() {
        // These locals shadow the constructor properties of the same names, so every read below
        // goes through them; onDismissRequest is not copied and is read from the property.
        val isFinished = isFinished
        val isFailed = isFailed
        val isWarning = isWarning
        val onSecondaryClick = onSecondaryClick
        val onPrimaryClick = onPrimaryClick
        val horizontalAlignment = Alignment.CenterHorizontally

        Column(
            modifier = Modifier
                .fillMaxWidth(), // Set width to match parent
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = horizontalAlignment
        ) {
            // Because size(30.dp) comes before padding(8.dp), the icon is drawn in the 14dp left
            // after 8dp is taken from each side. align(Alignment.End) pushes it to the right edge
            // of the column.
            Image(
                painter = painterResource(id = R.drawable.ic_cross),
                contentDescription = "Close",
                modifier = Modifier
                    .size(30.dp) // Size of the icon
                    .padding(8.dp) // Add some padding for touch area
                    .align(Alignment.End) // Align the close icon to the right
                    .clickable { onDismissRequest() },
            )

            // The first true flag wins, so with isFinished and isFailed both true the header shows
            // the completed title. The plain printing title appears only when all three flags are
            // false.
            val headerText = when {
                isFinished -> R.string.dialog_title_printing_complete
                isFailed -> R.string.dialog_title_printing_failed
                isWarning -> R.string.dialog_title_warning
                else -> R.string.dialog_title_printing
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = Color(0xFFFFFFFF))
                    .padding(horizontal = 8.dp, vertical = 5.dp),
                contentAlignment = Alignment.Center
            ) {
                // fillMaxWidth on the text lets TextAlign.Center centre wrapped lines across the
                // whole header and not only within the text's own measured width.
                Text(
                    text = stringResource(id = headerText),
                    color = Color(0xFF2B3242),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = AppFonts.primaryFontFamily,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth() // Occupy full width
                )
            }

            // Container with margin and background
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 5.dp)
                    .background(
                        color = Color(0xFFF2F2F2), // #F2F2F2
                        shape = RoundedCornerShape(5.dp)
                    )
                    .clip(RoundedCornerShape(5.dp))
            ) {
                // Padding comes before background in the card's modifier, so the grey rounded fill
                // starts 16dp in from each side and this column sits inside it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = horizontalAlignment
                ) {
                    // The card message uses the same precedence as the header, with the
                    // not-printed message as the fallback.
                    val message = when {
                        isFinished -> R.string.dialog_message_printed
                        isFailed -> R.string.dialog_message_failed
                        isWarning -> R.string.dialog_message_warning
                        else -> R.string.dialog_message_not_printed
                    }

                    // Add Spacer of 14dp between elements
                    Spacer(modifier = Modifier.height(14.dp))

                    Text(
                        text = stringResource(id = message),
                        color = Color(0xFF000000),
                        fontSize = 14.sp,
                        fontFamily = AppFonts.primaryFontFamily,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .padding(horizontal = 31.dp)
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    // Subtext - Only show if not printed
                    if (!isFailed && !isWarning && !isFinished) {
                        // The power subtext appears only when every flag is false, which is the
                        // plain in-progress state.
                        Text(
                            text = stringResource(id = R.string.dialog_subtext_printer_power),
                            color = Color(0xFF12A136),
                            fontSize = 14.sp,
                            fontFamily = AppFonts.primaryFontFamily,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center
                        )
                    }

                    Spacer(modifier = Modifier.height(15.dp))
                    // Loading GIF, shown until printing has finished
                    if (!isFinished) {
                        // Only isFinished hides this branch, so the animation also shows in the
                        // failed and warning states. decoderFactory is called on the same builder
                        // before build(), so the built request carries the GIF decoder and the
                        // bundled drawable plays as an animation.
                        val request = ImageRequest.Builder(LocalContext.current)
                            .data(R.drawable.printer_loading)
                        // Decoder factory for the animated image
                        request.decoderFactory(GifDecoder.Factory())
                        Image(
                            painter = rememberAsyncImagePainter(request.build()),
                            contentDescription = "Printer Loading GIF",
                            modifier = Modifier.size(75.dp)
                        )
                    }
                }
            }
            // Here warning is checked before finished. With both flags true, this bold line shows
            // the paper-jam title, while the header above shows the completed title.
            if (isWarning || isFinished) {
                Text(
                    text = stringResource(id = if (isWarning) R.string.dialog_message_paper_jam_title else R.string.dialog_message_printed_success),
                    color = Color(0xFF000000), // Set text color to black (#000000)
                    fontSize = 16.sp,
                    fontFamily = AppFonts.primaryFontFamily,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .padding(8.dp)
                )

            }
            // Subtext - Only show if neither finished nor failed
            if (!isFailed && !isFinished) {
                // This text shows in the in-progress and warning states. Warning picks the
                // paper-jam explanation; otherwise the power hint is shown.
                Text(
                    text = stringResource(id = if (isWarning) R.string.dialog_message_paper_jam else R.string.dialog_message_paper_power),
                    color = Color(0xFF000000), // Set text color to black (#000000)
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                )
            }
            // Button container with 16dp padding
            Column(
                modifier = Modifier
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = horizontalAlignment
            ) {
                // The secondary button and its 22dp spacer exist only while the print is neither
                // finished nor failed. In those two states the primary button sits alone at the
                // top of the padded column.
                if (!isFailed && !isFinished) {
                    TextButton(
                        onClick = { onSecondaryClick() },
                        contentPadding = PaddingValues(0.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(36.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(Color(0xFF293243)) // fully opaque
                    ) {
                        Text(
                            text = stringResource(id = R.string.dialog_secondary_button_maybe_later),
                            color = Color(0xFFFFFFFF),
                            style = TextStyle(
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = AppFonts.primaryFontFamily,
                            )
                        )
                    }

                    Spacer(modifier = Modifier.height(22.dp))
                }

                // Primary Button
                val primaryText = when {
                    // Warning and failed both map to OK. With isFinished and isWarning both true,
                    // OK is shown here even though the header reports completion.
                    isWarning -> R.string.ok_button
                    isFailed -> R.string.ok_button
                    isFinished -> R.string.dialog_primary_button_finished
                    else -> R.string.dialog_primary_button_print_now
                }
                // The colours invert by state. In progress or warning, the button is light grey
                // with dark text beside the dark secondary button; once finished or failed, it
                // turns dark with white text. clip comes before background, so the fill follows
                // the 4dp rounded corners.
                TextButton(
                    onClick = { onPrimaryClick() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(36.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(if ((!isFailed && !isFinished)) Color(0xFFEDEDED) else Color(0xFF293243))
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = primaryText),
                            color = if ((!isFailed && !isFinished)) Color(0xFF293243) else Color.White,
                            style = TextStyle(
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                                fontFamily = AppFonts.primaryFontFamily,
                            )
                        )
                        // The arrow follows only the finished label, with 4dp between the text and
                        // the icon inside the centred row.
                        if (isFinished) {
                            Spacer(modifier = Modifier.width(4.dp))
                            Image(
                                painter = painterResource(R.drawable.ic_arrow_right),
                                contentDescription = "arrow right",
                                modifier = Modifier.size(14.dp)
                            )
                        }
                    }
                }
            }

        }
    }

    /**
     * A caller can write content() inside a composable to draw the dialog body, while
     * composeContent stays private.
     */
    @Composable
    operator fun invoke() = composeContent()
}
