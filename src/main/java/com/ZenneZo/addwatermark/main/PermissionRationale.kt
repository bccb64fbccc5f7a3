/*
 * Shows a permission rationale: a centered column with a title, body text from string resources
 * and two equal-width buttons in a row. The left button calls onDismiss directly. The right button
 * opens this app's system details settings page and then calls onConfirm. The callbacks and the
 * Context are fixed at construction, and renderContent has to be called from composition.
 */
package com.ZenneZo.addwatermark.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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

class PermissionRationale(
    private val onDismiss: () -> Unit,
    private val context: Context,
    private val onConfirm: () -> Unit
) {

    /**
     * Reads string resources, so it can only run inside composition; it keeps no state, so every
     * recomposition rebuilds the layout from the constructor values.
     */
    @Composable
    fun renderContent() {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(id = R.string.storage_permission_rationale_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                color = Color(0xFF2B3242),
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = stringResource(id = R.string.storage_permission_rationale_text),
                color = Color(0xFF000000),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(16.dp)
            )

            // Both buttons take weight(1f) beside a fixed 16 dp spacer, so they split the
            // remaining width equally.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .weight(1f)
                        .height(56.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFFEDEDED)),
                    content = TextButtonContent.blackLabelLambda,
                )
                Spacer(modifier = Modifier.width(16.dp))
                // Wrapped in a lambda so the settings activity starts only when the button is
                // clicked, not during composition.
                TextButton(
                    onClick = { openAppSettings(context, onConfirm) },
                    modifier = Modifier
                        .weight(1f)
                        .height(56.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF293243)),
                    content = TextButtonContent.whiteLabelLambda,
                )
            }
        }
    }

    // Opens the system settings page of this app, then reports confirmation.
    private fun openAppSettings(context: Context, onConfirm: () -> Unit) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The "package" scheme plus this app's package name points the details settings page
            // at this app itself; the fragment is null.
            data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
        // Runs as soon as startActivity returns, so it reports that the settings screen was
        // requested, not that anything was changed there.
        onConfirm()
    }
}
