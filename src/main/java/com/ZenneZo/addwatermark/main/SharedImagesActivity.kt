/*
 * Receives images shared from other apps, stores their URIs in SelectionViewModel and opens the
 * templates screen when limits allow. onCreate sets up the Compose screen, the premium-purchase
 * launcher, premium and daily-limit state and ads, then passes the launch intent to handleIntent;
 * onNewIntent repeats the service check and the intent handling. handleIntent sorts single and
 * multiple shares, processImages applies the premium and daily caps, and isServiceRunning lets a
 * running WatermarkProcessingService block the dialog and the templates launch.
 */
package com.ZenneZo.addwatermark.main

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.core.content.IntentCompat
import com.ZenneZo.addwatermark.R
import com.ZenneZo.addwatermark.utility.DailyLimitUtil
import com.ZenneZo.addwatermark.video_service.WatermarkProcessingService
import com.google.firebase.analytics.FirebaseAnalytics

class SharedImagesActivity : ComponentActivity() {
    /**
     * Stays null when the Application is not an AddWatermarkApplication; premium checks, ad setup
     * and opening templates are then all skipped.
     */
    private var application :AddWatermarkApplication? =null
    private var analytics:FirebaseAnalytics?=null
    private val viewModel:SelectionViewModel by viewModels()

    /**
     * Assigned in onCreate, because activity result launchers have to be registered before the
     * activity is started.
     */
    private lateinit var premiumLauncher: ActivityResultLauncher<Intent>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Scaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.indigo_b2))
                    .windowInsetsPadding(WindowInsets.safeDrawing),
                content = { padding ->
                    MainScreen(
                        viewModel,
                        modifier = Modifier.padding(padding),
                        premiumLauncher = premiumLauncher
                    )

                })        }
                // While WatermarkProcessingService is running, the view model is told to block its
                // dialog.
                if (isServiceRunning(WatermarkProcessingService::class.java)) {
                    viewModel.setDialogBlocked(true)
                } else {
                    viewModel.setDialogBlocked(false)

                }



        premiumLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                onPremiumResult(it)
            }

        if (getApplication() is AddWatermarkApplication) {
            application = getApplication() as AddWatermarkApplication
        }
        analytics = FirebaseAnalytics.getInstance(this)
        if (application != null) {
            val isAvailable = application!!.isPremiumAvailable()
            viewModel.setCanSelect(isAvailable)
        }
        // The remaining daily watermark count is stored as the view model's selected index;
        // processImages reads it again for each share.
        val dailyLimitUtil= DailyLimitUtil(mainActivity = this)
        val dailyWatermarksLimit=dailyLimitUtil.getRemainingCount()
        viewModel.setSelectedIndex(dailyWatermarksLimit)


        // Ads are initialized only for users without premium.
        if (application != null) {
            if (!application!!.isPremiumAvailable()) {

                application!!.ads.initialize(this)
            }
        }
        val intent =getIntent()
        handleIntent(intent)
    }

    /**
     * The activity is reused for a new share, so the service state is checked again before the new
     * intent is handled.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (isServiceRunning(WatermarkProcessingService::class.java)) {
            viewModel.setDialogBlocked(true)
        } else {
            viewModel.setDialogBlocked(false)
        }
        handleIntent(intent)
    }
    /**
     * Only ACTION_SEND and ACTION_SEND_MULTIPLE with a non-null MIME type are handled. A single
     * shared URI goes on without a per-item type check.
     */
    private fun handleIntent(intent: Intent) {
        val action = intent.action
        val type = intent.type
        if (Intent.ACTION_SEND == action && type != null) {
            // From API 33 the typed getParcelableExtra overload is used; below that, the older
            // untyped one.
            val imageUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
            else
                intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)

            Log.d("SharedContent", "Single URI received: ${imageUri ?: "NULL"}")
            imageUri?.let {
                processSingleUri(it)
            }
        } else if (Intent.ACTION_SEND_MULTIPLE == action && type != null) {
            val imageUris: List<Uri>? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    IntentCompat.getParcelableArrayListExtra(
                        intent,
                        Intent.EXTRA_STREAM,
                        Uri::class.java
                    )
                }else
                {
                    intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                }
            imageUris?.let { uris ->
                val validUris = mutableListOf<Uri>()
                var hasNonImage = false
                var nonImageCount=0
                // Filter and validate URIs
                for (uri in uris) {
                    // A URI whose type the resolver cannot report counts as a non-image.
                    val mimeType = contentResolver.getType(uri)
                    val isImage = mimeType?.contains("image/") == true
                    if (!isImage) {
                        hasNonImage = true
                        nonImageCount++
                    }
                    if (isImage) {
                        validUris.add(uri)
                    }
                }
                // Handle non-image files
                if (hasNonImage) {
                    // Setting loading here makes processImages skip opening templates. For
                    // example, a share of three images and one other file adds the three URIs but
                    // does not open the templates screen.
                    viewModel.onLoadingChanged(true)
                }

                // Logged even when no image remains, with the counts of kept and rejected items.
                analytics?.logEvent(
                    "FROM_SHARED", Bundle().apply {
                        putInt("image_count", validUris.size)
                        putInt("non_image_count", nonImageCount)
                    }
                )
                if (validUris.isNotEmpty()) {
                    processImages(validUris)
                }
            }
        }
    }



    private fun processSingleUri(uri: Uri) {
        processImages(listOf(uri))
    }

    /**
     * Adds the URIs to the view model and refreshes the remaining daily count. It then opens
     * templates only if the service is idle, the application is known and nothing is loading.
     * Premium users may share up to 200 images; others may share up to 5 and no more than the
     * remaining count. A free user with 3 left who shares 4 gets no templates screen, though the
     * URIs stay in the view model.
     */
    private fun processImages(list: List<Uri>) {
        viewModel.addUris(list)
        val dailyLimitUtil= DailyLimitUtil(mainActivity = this)
        val dailyWatermarksLimit=dailyLimitUtil.getRemainingCount()
        viewModel.setSelectedIndex(dailyWatermarksLimit)
        val isLoading=viewModel.loadingFlow.value

        if (!isServiceRunning(WatermarkProcessingService::class.java)){
        application?.let { addWatermarkApplication ->
            if (!isLoading) {
                if (addWatermarkApplication.isPremiumAvailable()) {
                    if (list.size <= 200) {
                        openTemplatesActivity(list, this)
                    }
                } else if (list.size <= 5) {
                    if (list.size <= dailyWatermarksLimit) {
                        openTemplatesActivity(list, this)
                    }
                }
            }
        }}

    }

    /**
     * Only a RESULT_OK return whose premium status is confirmed again updates the ads premium flag
     * and enables selection.
     */
    private fun onPremiumResult(result: ActivityResult) {
        if (result.resultCode==RESULT_OK)
        {
            application?.let { addWatermarkApplication ->
                if (addWatermarkApplication.isPremiumAvailable()) {
                    addWatermarkApplication.ads.premiumStatus = addWatermarkApplication.isPremiumAvailable()
                    viewModel.setCanSelect(true)
                }
            }
        }
    }

    /**
     * Scans the running services and matches them by fully qualified class name; Int.MAX_VALUE
     * puts no cap on the list length.
     */
    fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager =
            applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }
}
