/*
 * Builds the Compose screen for picking several images and handing them on to a templates screen.
 * MainScreen collects the view model's UI state and feeds it to a three-column image grid and a
 * bottom bar of chosen thumbnails with a Done button. Taps go back to the view model, and the
 * screen re-renders from the new state. A dialog is shown for whichever UpgradeReason the state
 * names, and some of these dialogs lead into a notification-permission flow that ends with
 * DailyLimitUtil scheduling a notification. Back navigation and some dialog actions return to
 * MainActivity and finish the current activity.
 */
package com.ZenneZo.addwatermark.main

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import ads.AdManager
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ZenneZo.addwatermark.R
import com.ZenneZo.addwatermark.utility.DailyLimitUtil
import com.ZenneZo.addwatermark.video.MainActivity
import parcel.UriListParcel

/**
 * Lays out images in a fixed three-column lazy grid. Each cell works out its own selected flag
 * from selectedImages, and taps pass the tapped item to onImageClick, so the caller decides what
 * selection means.
 */
@Composable
fun ImageGrid(
    images: List<ImageItem>,
    selectedImages: List<ImageItem>,
    onImageClick: (ImageItem) -> Unit
) {
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(8.dp)
    ) {
        // Cells are addressed by position, and each index is read back from images when the cell
        // composes.
        items(images.size) { index ->
            val imageItem = images[index]
            // Membership uses ImageItem equality, so the check mark appears only if the selected
            // list holds an item equal to this grid item.
            val isSelected = selectedImages.contains(imageItem)
            GridImageItem(
                imageUri = imageItem.uri,
                selected = isSelected,
                onItemClick = { onImageClick(imageItem) }
            )
        }
    }
}


/**
 * Draws one square grid cell (aspectRatio 1f) with rounded corners that is clickable over its
 * whole area. Coil loads the URI with a crossfade and crops it to fill the square.
 */
@Composable
fun GridImageItem(
    imageUri: Uri,
    selected: Boolean,
    onItemClick: () -> Unit
) {
    // The request builder needs a Context, taken from the composition so this stays a plain
    // composable.
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .padding(4.dp)
            .aspectRatio(1f)
            .clip(RoundedCornerShape(10.dp))
            .clickable { onItemClick() }
    ) {
        AsyncImage(
            model = ImageRequest.Builder(context).data(imageUri).crossfade(true).build(),
            contentDescription = "Grid Image",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Box children draw in declaration order, so the 50% black scrim darkens the photo and the
        // white check badge drawn after it stays bright.
        if (selected) {
            Box(modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(0.5f)))
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 5.dp, end = 5.dp)
                    .size(24.dp)
                    .background(Color.White, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = "Selected",
                    modifier = Modifier.size(16.dp),
                    tint = Color.Black
                )
            }
        }
    }
}

/**
 * Shows the chosen thumbnails in a surface rounded only at its top corners. The title shows the
 * count against the limit, for example "(3/5)" for a non-premium user with three picks. The
 * LazyRow takes weight(1f), so the Done button keeps its 50dp size at the end however many
 * thumbnails scroll beside it.
 */
@Composable
fun SelectedImagesRow(
    selectedImages: List<ImageItem>,
    maxImages: Int,
    onRemoveImage: (ImageItem) -> Unit,
    onDoneClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        shape = RoundedCornerShape(10.dp, 10.dp, 0.dp, 0.dp),
        color = Color.White,
        shadowElevation = 8.dp
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Title showing count
            Text(
                text = stringResource(R.string.your_selected_images) + " (${selectedImages.size}/$maxImages)",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )

            // Row with horizontal scroll
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Horizontal scrollable list (weight to take available space)
                LazyRow(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each remove callback captures its own ImageItem, so removal passes the item
                    // itself, not a position that could shift.
                    items(selectedImages.size) { index ->
                        val image = selectedImages[index]
                        SelectedImageItem(
                            imageUri = image.uri,
                            onRemove = { onRemoveImage(image) }
                        )
                    }
                }

                // This spacer is always present; with a non-empty selection a second 8dp spacer
                // follows, giving a 16dp gap before the Done button.
                Spacer(modifier = Modifier.width(8.dp))

                // Done button (fixed size)
                if (selectedImages.isNotEmpty()) {
                    Spacer(modifier = Modifier.width(8.dp))

                    // The Done button is composed only when at least one image is selected, so
                    // onDoneClick is never fired from this row with an empty selection.
                    Image(
                        painter = painterResource(id = R.drawable.add_logo_done),
                        contentDescription = "Done",
                        modifier = Modifier
                            .size(50.dp)
                            .clickable { onDoneClick() },
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }
    }
}

/**
 * Draws a 70dp rounded thumbnail with an 18dp close badge in its top-end corner. Only the badge is
 * clickable; tapping the picture itself does nothing.
 */
@Composable
fun SelectedImageItem(
    imageUri: Uri,
    onRemove: () -> Unit
) {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .size(70.dp)
            .clip(RoundedCornerShape(10.dp))
    ) {
        AsyncImage(
            model = ImageRequest.Builder(context).data(imageUri).crossfade(true).build(),
            contentDescription = "Selected Image",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 5.dp, end = 5.dp)
                .size(18.dp)
                .background(Color.White, CircleShape)
                .clickable { onRemove() },
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "Remove",
                modifier = Modifier.size(12.dp),
                tint = Color.Black
            )
        }
    }
}

/**
 * Builds a bar out of layers in a Box: a back column at the start, a centred title and an action
 * column at the end. The title is padded 64dp on each side so it cannot run under the side
 * controls, and it is cut to one line with an ellipsis. height becomes dp and titleSize becomes
 * sp, and the default title is resolved from a string resource when the bar composes.
 */
@Composable
fun TopBar(
    title: String = stringResource(R.string.permission_required_text),
    onBackClick: () -> Unit,
    onActionClick: () -> Unit = {},
    height: Int = 56,
    titleSize: Int = 18,
    backgroundColor: Color = Color(0xFF2B3242),
    titleFontFamily: FontFamily? = null,
    labelFontFamily: FontFamily? = null
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height.dp)
            .background(backgroundColor)
    ) {
        // Back button
        Column(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 10.dp)
                .clickable { onBackClick() },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_back_button),
                contentDescription = "Back",
                modifier = Modifier.size(24.dp)
            )
            Text(
                text = stringResource(R.string.home),
                color = Color.White,
                fontSize = 12.sp,
                fontFamily = labelFontFamily
            )
        }

        // Centered title
        Text(
            text = title,
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 64.dp),
            color = Color.White,
            fontSize = titleSize.sp,
            fontFamily = titleFontFamily,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // Action button
        Column(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 8.dp)
                .clickable { onActionClick() },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
        }
    }
}

/**
 * Shows a small dialog that back presses and outside taps cannot close. It leaves only through its
 * Allow or Not now text, which call onConfirm or onDismissRequest, and the caller owns the flag
 * that shows it.
 */
@Composable
fun NotificationDialog(
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit
) {
    val context = LocalContext.current

    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = false,      // Prevents dismiss on back button press
            dismissOnClickOutside = false    // Prevents dismiss on outside press
        )
    ) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = Color.White
        ) {
            Column {
                Text(text = "Notifications")
                Row {
                    Text(
                        text = "Allow",
                        modifier = Modifier.clickable { onConfirm() }
                    )
                    Text(
                        text = "Not now",
                        modifier = Modifier.clickable { onDismissRequest() }
                    )
                }
            }
        }
    }
}

/**
 * Puts the selection screen together, with everything drawn from uiState: the ad banner, grid,
 * selected row and dialogs all recompose whenever the view model emits. Tapping Done asks the view
 * model to collect the chosen URIs and hands them to openTemplatesActivity.
 */
@Composable
fun MainScreen(
    viewModel: SelectionViewModel,
    modifier: Modifier,
    premiumLauncher: ActivityResultLauncher<Intent>
) {
    val uiState by viewModel.uiStateFlow.collectAsState()

    // The dimension resources are read as dp values and cut down to Int. titleFontSize becomes the
    // bar height in dp and labelFontSize the title size in sp; for example, a 20.5dp dimen becomes
    // 20.
    val titleFontSize = dimensionResource(id = R.dimen.title_font_size).value.toInt()
    val labelFontSize = dimensionResource(id = R.dimen.label_font_size).value.toInt()
    // Within this file, the limit only feeds the count label in SelectedImagesRow.
    val maxImages = if (uiState.isNonPremiumUser) 5 else 200

    val context = LocalContext.current
    // Holds whatever loadBannerAd returns, and stays remembered across recompositions.
    val bannerAd = remember { mutableStateOf<Any?>(null) }
    // Created once while MainScreen stays in composition, using the composition's context.
    val dailyLimitUtil = remember { DailyLimitUtil(context) }

    // On a grant the notification is scheduled; on a denial nothing further happens.
    val notificationLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            if (isGranted) {
                dailyLimitUtil.scheduleNotification()
            }
        }
    )
    
    // Catches the system back press, so leaving this screen always goes through MainActivity with
    // the current activity finished, not a plain pop.
    BackHandler {
        navigateToMainAndFinish(context)
    }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Banner ads for non-premium users
        val app = context.applicationContext as? AddWatermarkApplication
        // The banner is composed only for non-premium users and takes its ad manager from the
        // application object.
        if (uiState.isNonPremiumUser) {
            AdBanner(
                modifier = Modifier.fillMaxWidth(),
                ad = app!!.ads,
                bannerAd = bannerAd
            )
        }
        
        // Top Bar using dimensions
        TopBar(
            title = stringResource(R.string.multiple_image_slection),
            onBackClick = { navigateToMainAndFinish(context) },
            height = titleFontSize,
            titleSize = labelFontSize,
            titleFontFamily = null,
            labelFontFamily = null
        )
        
        // Image Grid
        Box(modifier = Modifier.weight(1f)) {
            // Whether a tap adds an image, removes it or raises a limit dialog is decided in
            // toggleImage, not here.
            ImageGrid(
                images = uiState.allImages,
                selectedImages = uiState.selectedImages,
                onImageClick = { viewModel.toggleImage(it) }
            )
        }
        
        // Selected images bar at the bottom
        SelectedImagesRow(
            selectedImages = uiState.selectedImages,
            maxImages = maxImages,
            onRemoveImage = { viewModel.removeImage(it) },
            onDoneClick = {
                viewModel.collectUris { selectedUris -> openTemplatesActivity(selectedUris, context) }
            },
            modifier = Modifier.align(Alignment.CenterHorizontally) // Center horizontally
        )
    }

    // This is local UI state, separate from the view model's showDialog. That lets the permission
    // explainer appear after the premium dialog has been cleared, and it resets if MainScreen
    // leaves composition.
    var showNotificationDialog by remember { mutableStateOf(false) }

    // At most one dialog from this block is shown at a time, picked by uiState.showDialog; null
    // shows none.
    when (uiState.showDialog) {
        // Go Premium starts PremiumActivity through premiumLauncher with showRewardVideoDialog set
        // to false, so its result goes to the launcher's owner. Closing the dialog either way
        // clears the whole selection.
        UpgradeReason.PREMIUM_LIMIT -> { // 1
            PremiumDialog(
                onDismissRequest = { viewModel.clearImages() },
                onGoPremium = {
                    val premiumIntent = Intent(context, PremiumActivity::class.java)
                    premiumIntent.putExtra("showRewardVideoDialog", false)
                    premiumLauncher.launch(premiumIntent)
                },
                onBottomButtonClick = {
                    viewModel.clearImages() // Clear the entire selection on cancel
                },
                showCloseButton = false,
                showDailyLimitMessage = true,
                showMaxImagesMessage = false,
                showNonImageMessage = false
            )
        }
        // After clearing the selection, this branch tries to arrange a reminder. If the permission
        // is held it schedules at once; below Android 13, hasNotificationPermission already
        // returns true. On Android 13 or later without the permission,
        // shouldRequestNotificationPermission reduces to "no rationale": for example, a first
        // request shows the in-app dialog, while after one denial the system prompt is launched
        // directly.
        UpgradeReason.DAILY_LIMIT -> { // 2
            PremiumDialog(
                onDismissRequest = {
                    viewModel.clearImages()
                    if (hasNotificationPermission(context)) {
                        dailyLimitUtil.scheduleNotification()
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (shouldRequestNotificationPermission(context)) {
                            showNotificationDialog = true
                        } else {
                            notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    } else {
                        dailyLimitUtil.scheduleNotification()
                    }
                },
                onGoPremium = {
                    val premiumIntent = Intent(context, PremiumActivity::class.java)
                    premiumIntent.putExtra("showRewardVideoDialog", false)
                    premiumLauncher.launch(premiumIntent)
                },
                onBottomButtonClick = {
                    viewModel.clearImages() // Clear the entire selection on cancel
                    if (hasNotificationPermission(context)) {
                        // Continue follows the same permission routing as dismissal, so both exits
                        // clear the selection and try to schedule the notification.
                        dailyLimitUtil.scheduleNotification()
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (shouldRequestNotificationPermission(context)) {
                            showNotificationDialog = true
                        } else {
                            notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    } else {
                        dailyLimitUtil.scheduleNotification()
                    }
                },
                showCloseButton = false,
                showDailyLimitMessage = true,
                showMaxImagesMessage = false,
                showNonImageMessage = false
            )
        }
        // Both the dismiss path and Continue clear the entire selection, so the user starts
        // picking again from nothing.
        UpgradeReason.MAX_IMAGES_LIMIT -> { // 3
            PremiumDialog(
                onDismissRequest = { viewModel.clearImages() },
                onGoPremium = { },
                onBottomButtonClick = {
                    viewModel.clearImages() // Clear the entire selection on cancel
                },
                showCloseButton = false,
                showDailyLimitMessage = false,
                showMaxImagesMessage = true,
                showNonImageMessage = false
            )
        }
        // Continue clears the selection and also resets the view model's loading flag to false.
        UpgradeReason.NONIMAGE_DIALOG->{
            PremiumDialog(
                onDismissRequest = { navigateToMainAndFinish(context) }, // Go home on back press
                onGoPremium = { /* Empty for Non-Image dialog */ },
                onBottomButtonClick = {
                    viewModel.clearImages() // Clear the entire selection on continue
                    viewModel.onLoadingChanged(false)
                },
                showCloseButton = false,
                showDailyLimitMessage = false,
                showMaxImagesMessage = false,
                showNonImageMessage = true
            )
        }
        // The confirm action leaves for MainActivity and finishes this screen, while dismissal
        // only clears the selection.
        UpgradeReason.MESSAGE_DIALOG -> { // 5
            ConfirmDialog(
                onDismissRequest = { viewModel.clearImages() },
                onConfirm = { navigateToMainAndFinish(context) }
            )
        }
        null -> { /* No dialog */ }
    }

    // Confirming hides the explainer first, then on Android 13 or later asks the system for
    // POST_NOTIFICATIONS, whose result goes to notificationLauncher's callback.
    if (showNotificationDialog) {
        NotificationDialog(
            onDismissRequest = { showNotificationDialog = false },
            onConfirm = {
                showNotificationDialog = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    notificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    dailyLimitUtil.scheduleNotification()
                }
            }
        )
    }
}

/**
 * Shares one dialog layout across several limit reasons. Each message flag adds its own line, and
 * more than one may be shown at once. Back presses and outside taps are turned off, so Go Premium
 * and Continue are the only actions the user can take.
 */
@Composable
fun PremiumDialog(
    onDismissRequest: () -> Unit,
    onGoPremium: () -> Unit,
    onBottomButtonClick: () -> Unit,
    showCloseButton: Boolean = false,
    showDailyLimitMessage: Boolean = true,
    showMaxImagesMessage: Boolean = false,
    showNonImageMessage: Boolean = false
) {
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Surface(shape = RoundedCornerShape(16.dp), color = Color.White) {
            Column {
                if (showDailyLimitMessage) {
                    Text(text = "Daily limit reached")
                }
                if (showMaxImagesMessage) {
                    Text(text = "Maximum images reached")
                }
                if (showNonImageMessage) {
                    Text(text = "Only images are supported")
                }
                Text(
                    text = "Go Premium",
                    modifier = Modifier.clickable(onClick = onGoPremium)
                )
                Text(
                    text = "Continue",
                    modifier = Modifier.clickable(onClick = onBottomButtonClick)
                )
            }
        }
    }
}

/**
 * Shows a confirmation dialog whose one action is Yes. Back presses and outside taps are turned
 * off, so Yes is the only action the user can take.
 */
@Composable
fun ConfirmDialog(
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit
) {
    val context = LocalContext.current

    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = Color.White
        ) {
            Column {
                Text(text = "Confirm")
                Row {
                    Text(
                        text = "Yes",
                        modifier = Modifier.clickable { onConfirm() }
                    )
                }
            }
        }
    }
}

/**
 * With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the activities above it
 * removed and gets the intent through onNewIntent rather than being recreated. The current
 * activity is then finished only when the context really is an Activity.
 */
private fun navigateToMainAndFinish(context: Context) {
    val intent = Intent(context, MainActivity::class.java)
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    context.startActivity(intent)
    (context as? Activity)?.finish()
}

/**
 * Hosts a full-width FrameLayout through AndroidView and loads a banner into it. The local loaded
 * flag makes loadBannerAd run only once for as long as this composable stays in composition.
 */
@Composable
fun AdBanner(
    modifier: Modifier = Modifier,
    ad: AdManager,
    bannerAd: MutableState<Any?>
) {
    val bannerAdLoaded = remember { mutableStateOf(false) }
    
    AndroidView(
        factory = { context ->
            FrameLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            }
        },
        modifier = modifier,
        update = { layoutView ->
            if (!bannerAdLoaded.value) {
                // AndroidView reruns update when state it read changes, so setting the flag below
                // triggers one more run, which then skips the load.
                val loadedAd = ad.loadBannerAd(layoutView, 1, true)
                bannerAd.value = loadedAd
                bannerAdLoaded.value = true
            }
        }
    )
}

/**
 * Returns true only on Android 13 or later, for a ComponentActivity, when the permission is not
 * granted and no rationale is due. For example, a first request has no rationale and returns true,
 * after one denial the rationale makes it false, and a non-activity context returns false.
 */
private fun shouldRequestNotificationPermission(context: Context): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
    val activity = context as? ComponentActivity ?: return false
    val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)
    val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    return !shouldShowRationale && !hasPermission
}

/**
 * POST_NOTIFICATIONS is a runtime permission only from Android 13, so older versions count as
 * granted.
 */
private fun hasNotificationPermission(context: Context): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    } else true
}

/**
 * Copies the URIs into an ArrayList wrapped in UriListParcel and sends them under the
 * "ParcelableUri" key, which the receiving screen must read back under that same key. No new-task
 * flag is added, so the context must be an Activity; the current screen is not finished, so back
 * returns to the selection.
 */
internal fun openTemplatesActivity(finalUri: List<Uri>, context: Context) {
    val arrayList = ArrayList<Uri>().apply { addAll(finalUri) }
    val wrapper = UriListParcel(arrayList)
    val intent = Intent(context, TemplatesActivity::class.java)
    intent.putExtra("ParcelableUri", wrapper)
    context.startActivity(intent)
}
