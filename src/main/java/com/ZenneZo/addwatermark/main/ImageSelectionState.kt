package com.ZenneZo.addwatermark.main

import android.net.Uri

/**
 * Defaults start non-premium with dailyLimit 0 and showDialog null.
 */
data class ImageSelectionState(
    val allImages: List<Uri> = emptyList(),
    val selectedImages: List<Uri> = emptyList(),
    val isNonPremiumUser: Boolean = true,
    val dailyLimit: Int = 0,
    val showDialog: Constants.UpgradeReason? = null
)
